/*
 * Builds the app's confirmation, cancel-order and list dialogs from one shared instance.
 * setContext must run before any create method, because every builder reads the stored context.
 * Each create method stores its dialog in one of four package-visible fields. The matching
 * listener class reads that field when its cancel button is clicked, so a later create of the same
 * kind replaces the dialog that listener dismisses. Message dialogs come from build, which hooks
 * View listeners onto their buttons once the dialog shows.
 */
package com.allerel.gui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile DialogManager instance;
    /**
     * Set by setContext; every builder reads it, so it must be set before the first create call.
     */
    private Context context;

    /**
     * Package-visible so the listener classes can read the dialog when their button is clicked.
     */
    AlertDialog firstDialog;

    AlertDialog secondDialog;

    AlertDialog thirdDialog;

    AlertDialog fourthDialog;


    public static DialogManager getInstance(){
        if (instance == null){
            synchronized (DialogManager.class){
                if (instance == null){
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A message dialog whose buttons take View listeners once it shows: sure runs the caller's
     * action (which dismisses it itself), cancel is one of the package's dismissing listeners.
     */
    private AlertDialog build(String message, final View.OnClickListener sure, final View.OnClickListener cancel) {
        // Buttons start with null listeners because getButton only returns them once the dialog
        // has been created and shown. The View listeners set in onShow replace the built-in
        // handling, so the dialog stays open until a listener dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(sure);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancel);
            }
        });
        return dialog;
    }

    public AlertDialog create(String message, View.OnClickListener sure) {
        firstDialog = build(message, sure, new FirstDialogClickListener(this));
        return firstDialog;
    }

    public AlertDialog createConfirmDialog(View.OnClickListener sure) {
        return create("确定执行此操作？", sure);
    }

    public AlertDialog getDialog() {
        return firstDialog;
    }

    /**
     * The ids are string resources for the title, the message and the sure button; 0 keeps the
     * default.
     */
    public AlertDialog createConfirmDialog(int titleId, int messageId, int sureId, View.OnClickListener sure) {
        // A messageId of 0 falls back to the default question. The cancel listener dismisses
        // whatever secondDialog holds at click time.
        secondDialog = build(messageId == 0 ? "确定执行此操作？" : context.getString(messageId), sure, new SecondDialogClickListener(this));
        if (titleId != 0) {
            secondDialog.setTitle(titleId);
        }
        if (sureId != 0) {
            // Only relabels the positive button before showing; its click still comes from the
            // View listener that build sets in onShow.
            secondDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(sureId), (DialogInterface.OnClickListener) null);
        }
        return secondDialog;
    }

    public AlertDialog getConfirmDialog() {
        return secondDialog;
    }

    public AlertDialog createCancelOrderDialog(View.OnClickListener sure) {
        thirdDialog = build("确定取消订单？", sure, new ThirdDialogClickListener(this));
        return thirdDialog;
    }

    public AlertDialog getCancelOrderDialog() {
        return thirdDialog;
    }

    /**
     * Picking an item runs listener and closes the list; the cancel button closes it too.
     */
    public AlertDialog createListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        // The cancel button's null listener is swapped in onShow for FourthDialogClickListener,
        // which dismisses whatever fourthDialog holds at click time.
        fourthDialog = new AlertDialog.Builder(context).setTitle(title).setItems(items, listener)
                .setNegativeButton("取消", null).create();
        fourthDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                fourthDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new FourthDialogClickListener(DialogManager.this));
            }
        });
        return fourthDialog;
    }

}
