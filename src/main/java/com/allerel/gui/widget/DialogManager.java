package com.allerel.gui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Holds four dialogs that the package's click listeners dismiss by field, created on first
 * getInstance.
 */
public class DialogManager {

    private static DialogManager instance;
    private Context context;

    AlertDialog firstDialog;

    AlertDialog secondDialog;

    AlertDialog thirdDialog;

    AlertDialog fourthDialog;


    public static DialogManager getInstance(){
        if (instance == null){
            synchronized (DialogManager.class){
                instance = new DialogManager();
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
