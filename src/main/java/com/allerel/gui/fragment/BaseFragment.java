/*
 * Base for the app's screens: it gives each fragment a reusable loading dialog, an empty-state
 * view placed inside its content view, analytics page tracking, image-tag cleanup and a reload
 * when data under the "login" key changes. Subclasses supply postLazyLoad, which starts their
 * requests. lazyLoad runs it and may show the dialog, and the two inner callback classes close the
 * loop once a response arrives: they dismiss the dialog, reset the pull header and show or hide
 * the empty view. showEmpty and those callbacks treat getContentView() as a RefreshLoadLayout, so
 * a subclass content view must be one. refreshLayout is set in onViewCreated and is read by the
 * callbacks without a null check.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.fragment.AbsFragment;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.gui.widget.DialogManager;
import com.allerel.gui.widget.dialog.LoadingDialog;
import com.allerel.manager.DataLoaderManager;
import com.allerel.manager.UserManager;
import com.allerel.manager.WeixinManager;
import com.allerel.callback.SessionCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragment extends AbsFragment implements ApiUrls {
    /**
     * Static, so a single observer is shared by every BaseFragment instance; setFragmentLife
     * replaces it, and null turns the view-created notification off.
     */
    private static FragmentLife fragmentLife;
    protected DialogManager barViewManager;
    protected View emptyView;
    protected RefreshLoadLayout refreshLayout;
    protected WeixinManager shareManager;
    protected UserManager userManager;
    private LoadingDialog loadingDialog;
    /**
     * Set when a login update arrives while the fragment is inactive; onFragmentResumed clears it
     * and reloads exactly once, however many updates arrived in between.
     */
    private boolean needsRefresh = false;
    /**
     * Taken from the "isShowBarView" argument in onAttach, defaulting to true when there are no
     * arguments or no such key.
     */
    protected boolean showBarView = true;
    /**
     * Message what 1 means "dismiss the loading dialog"; scheduleDismissLoading posts it with a
     * delay. The no-argument Handler binds to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                BaseFragment.this.dismissLoadingDialog();
            }
        }
    };
    /**
     * Registered with addContentUpdate in onAttach; isActive always returns true, so updates are
     * always delivered to this observer.
     */
    private DataObserver loginListener = new DataObserver() {
        @Override
        public String getKey() {
            return "login";
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void onContentUpdated(List<Object[]> list) {
            if (BaseFragment.this.active) {
                // A null list, an empty list or a null first entry all go to the isObscured hook;
                // for example, an update carrying [null] counts as "no login data" and does not
                // trigger a reload.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    BaseFragment.this.isObscured();
                } else {
                    BaseFragment.this.dispatchActive();
                }
            } else {
                // refresh once the fragment is resumed again
                BaseFragment.this.needsRefresh = true;
            }
        }
    };
    private Logger loginStatus = LoggerImpl.getInstance();

    /**
     * Dismisses only a dialog that exists and is showing; any exception from dismiss is printed
     * and swallowed, so callers never see it.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        }
    }

    public static void setFragmentLife(FragmentLife fragmentLife) {
        BaseFragment.fragmentLife = fragmentLife;
    }

    /**
     * Opens NetWorkFragment the same way startFragment opens any class, with no arguments.
     */
    private void openNetSettings() {
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(NetWorkFragment.class, null, true), 300L);
    }

    /**
     * Wraps view under a title built by createTitleView; the three trailing null arguments are
     * passed to RefreshLoadLayout unchanged.
     */
    protected RefreshLoadLayout createRefreshLayout(String text, View view) {
        return new RefreshLoadLayout(hostActivity, createTitleView(text), view, null, null, null);
    }

    /**
     * Hook run after the empty view is shown or hidden; from hideEmptyView it can receive null if
     * the empty view was never inflated.
     */
    protected void onEmptyViewChanged(View view) {
    }

    public void startFragment(Class class1, Bundle args) {
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(class1, args, true), 300L);
    }

    /**
     * Shorthand with isNeedSetting false, which leaves the retry text and network-settings link as
     * they are.
     */
    public void showEmpty(boolean needsRefresh, int emptyImgId, String text) {
        showEmpty(needsRefresh, emptyImgId, text, false);
    }

    /**
     * Passes null text2 and listener, so with isNeedSetting true the network-settings link is
     * shown instead of a custom action.
     */
    public void showEmpty(final boolean needsRefresh, int emptyImgId, String text, boolean isNeedSetting) {
        showEmpty(needsRefresh, emptyImgId, text, isNeedSetting, null, null);

    }

    /**
     * Gated by dispatchBackground; a subclass returning false suppresses the empty view entirely.
     * Fields are only changed here, never reset, so hideEmptyView is what restores the default
     * layout between uses.
     */
    public void showEmpty(final boolean needsRefresh, int emptyImgId, String text, boolean isNeedSetting, String text2, View.OnClickListener listener) {
        if (!dispatchBackground()) {
            return;
        }
        // The content view holds the empty view (onViewCreated may call this before
        // onCreateAnimation assigns refreshLayout). The net-settings click listener is attached
        // once, at inflation.
        if (emptyView == null) {
            // Inflated with no parent and attached through addContentView on the content view,
            // which must be a RefreshLoadLayout or the cast fails.
            emptyView = layoutInflater.inflate(R.layout.layout_empty, null);
            ((RefreshLoadLayout) getContentView()).addContentView(emptyView);
            emptyView.findViewById(R.id.toNetSetting).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    BaseFragment.this.openNetSettings();
                }
            });
        }
        // The second label first gets the fixed default text and loses any old listener. A caller
        // listener then replaces both the text and the click action; without one, the
        // network-settings link is shown instead.
        if (isNeedSetting) {
            TextView textView = (TextView) emptyView.findViewById(R.id.text2);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(null);
            textView.setText("重新加载");
            if (listener != null) {
                textView.setText(text2);
                textView.setOnClickListener(listener);
            } else {
                emptyView.findViewById(R.id.toNetSetting).setVisibility(View.VISIBLE);
            }

        }
        TextView textView2 = (TextView) emptyView.findViewById(R.id.text1);
        // TextUtils.isEmpty is true for both null and "", so the cases are split: non-empty text
        // is shown as given, "" hides the label, and null picks a default message that depends on
        // needsRefresh.
        if (!TextUtils.isEmpty(text)) {
            textView2.setText(text);
        } else if ("".equals(text)) {
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setText(needsRefresh ? "没有数据,点击刷新" : "没有数据");
        }
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.img);
        // -1 hides the image, 0 shows the default one
        if (emptyImgId == -1) {
            imageView.setVisibility(View.GONE);
        } else if (emptyImgId != 0) {
            imageView.setImageResource(emptyImgId);
        } else {
            imageView.setImageResource(R.mipmap.icon_empty_data);
        }

        // The whole empty view becomes a tap target that calls postLazyLoad directly, so a
        // tap-to-retry reload shows no loading dialog, unlike lazyLoad.
        if (needsRefresh) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    BaseFragment.this.postLazyLoad();
                }
            });
        }

        emptyView.setVisibility(View.VISIBLE);
        onEmptyViewChanged(emptyView);
    }

    /**
     * Title bar with a right button and a left arrow image; createRefreshLayout uses it, and
     * subclasses can override it.
     */
    protected TitleView createTitleView(String text) {
        return new TitleViewBuilder(getHostActivity()).title(text).showRightButton().leftImage(R.mipmap.icon_arrow_left).getTitleView();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();
    }

    /**
     * Image id 0 and null text select the default image and the default message for needsRefresh.
     */
    public void showEmptyState(boolean needsRefresh) {
        showEmpty(needsRefresh, 0, null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Paired with onPageEnd in onPause; both use the concrete subclass name, so each screen is
        // tracked separately.
        MobclickAgent.onPageStart(this.getClass().getName());
        if (!isHidden()) {
            // Keyed by toString(), the same key onAttach used to obtain the tag and onDestroy uses
            // to remove it.
            UrlImageView.clearTagImages(toString());
        }
        // Runs the reload deferred by loginListener; the flag is cleared first, so a reload that
        // triggers another update does not loop through this branch.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            dispatchActive();
        }
    }

    /**
     * The pull header and load-complete state are reset even when the dialog is not shown. The
     * dialog is created once on first use and reused after that.
     */
    public void showLoadingDialog(boolean cancelable) {
        if (this.refreshLayout != null) {
            refreshLayout.resetHeader();
            refreshLayout.setOnLoadComplete(false);
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(hostContext);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }

        // Shown only while the fragment is resumed and not already showing, so a call made before
        // resume shows nothing and the dialog is not retried later.
        if (!this.loadingDialog.isShowing() && isResumed()) {
            try {
                this.loadingDialog.setCancelable(cancelable);
                this.loadingDialog.show();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * With false, the dialog is dismissed at once. With true, any pending dismiss is replaced by a
     * new one 100 ms out; for example, two hideLoading calls 50 ms apart dismiss the dialog 100 ms
     * after the second call.
     */
    public void scheduleDismissLoading(boolean whether) {
        if (!whether) {
            dismissLoadingDialog();
        } else {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void lazyLoad() {
        // The dialog appears only when postLazyLoad reports that it started work; a subclass
        // returning false, such as a form with nothing to fetch, never shows it.
        if (postLazyLoad()) showLoading();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on every attach, so login updates reach the fragment even while it is not
        // active; the listener defers them in that case.
        addContentUpdate(loginListener);
        userManager = UserManager.getInstance();
        shareManager = WeixinManager.getInstance();
        // The key passed to init is the value DeviceUtils.getMetaData reads from the host activity
        // under "WEIXIN_APP_KEY".
        shareManager.init(hostContext, DeviceUtils.getMetaData(activity, "WEIXIN_APP_KEY"));
        barViewManager = DialogManager.getInstance();
        barViewManager.setContext(hostContext);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showBarView = bundle.getBoolean("isShowBarView", true);
        }
        // The tag is obtained under this fragment's toString() key, and its images are released
        // one second later on the main handler.
        final UrlImageView.Tag tag = UrlImageView.obtainTag(toString());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UrlImageView.releaseTagImages(tag);
            }
        }, 1000);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Reads the content view again at animation time, so refreshLayout points at the current
        // content view.
        refreshLayout = (RefreshLoadLayout) getContentView();
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UrlImageView.removeTag(toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Schedules the dialog dismissal (100 ms delay) rather than dismissing it at once; a
        // paused fragment would not redisplay it, because showLoadingDialog requires isResumed.
        hideLoading();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The support library calls onViewCreated before onCreateAnimation, and subclasses use
        // refreshLayout here.
        refreshLayout = (RefreshLoadLayout) getContentView();
        // Observers are told about the view only when a static FragmentLife is installed and the
        // subclass has not opted out through shouldNotifyViewCreate.
        if (fragmentLife != null && this.shouldNotifyViewCreate()) {
            fragmentLife.onViewCreate(this, view);
        }

    }

    /**
     * Starts the subclass's loading and returns true when lazyLoad should show the loading dialog.
     * The empty view's tap-to-retry also calls it directly.
     */
    protected abstract boolean postLazyLoad();

    /**
     * Called when a login update carries data and when a deferred refresh runs on resume; the
     * default reload is lazyLoad, so the dialog rules of postLazyLoad apply.
     */
    protected void dispatchActive() {
        lazyLoad();
    }

    /**
     * Called instead of dispatchActive when an active fragment receives a login update with no
     * data; it does nothing by default.
     */
    protected void isObscured() {
    }

    /**
     * Returning false makes every showEmpty call, and so showDefaultEmpty and showEmptyState too,
     * a no-op.
     */
    protected boolean dispatchBackground() {
        return true;
    }

    public void showDefaultEmpty() {
        showEmptyState(false);
    }

    /**
     * Puts every child back to its default visibility, so flags set by an earlier showEmpty
     * (settings link, second label, hidden image or title) do not carry over to the next one.
     */
    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyView.findViewById(R.id.toNetSetting).setVisibility(View.GONE);
            emptyView.findViewById(R.id.text2).setVisibility(View.GONE);
            emptyView.findViewById(R.id.img).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.text1).setVisibility(View.VISIBLE);
        }
        onEmptyViewChanged(emptyView);
    }

    public void showLoading() {
        showLoadingDialog(true);
    }

    /**
     * 隐藏数据加载 动画
     */
    public void hideLoading() {
        scheduleDismissLoading(true);
    }

    protected boolean shouldNotifyViewCreate() {
        return true;
    }

    public void popCurrentFragment() {
        FragmentManager.getInstance().popTopFragment();
    }

    /**
     * Each callback first checks that the fragment still has a context and a content view; if
     * either is gone, the result is dropped without touching views.
     */
    public abstract class LoaderManagerCallbackImpl implements
            DataLoaderManager.LoaderManagerCallback {


        @Override
        public void loadFailure(HttpException httpException, String errtype,
                                String errmsg) {
            // A support Fragment returns null from getContext once detached, so a late network
            // result skips the view work here.
            if (BaseFragment.this.getContext() != null
                    && BaseFragment.this.getContentView() != null) {
                hideLoading();
                this.onLoadFailure(httpException, errtype, errmsg);
                refreshLayout.resetHeader();
                refreshLayout.setOnLoadComplete(false);
            }
        }

        @Override
        public Filterable loadFinished(Loader<Cursor> loader, Cursor cursor) {
            Filterable filterable;
            if (BaseFragment.this.getContext() != null
                    && BaseFragment.this.getContentView() != null) {
                // A null or empty cursor shows the default empty state before the subclass hook
                // runs; any other cursor hides it.
                if (cursor == null || cursor.getCount() == 0) {
                    BaseFragment.this.showDefaultEmpty();
                } else {
                    BaseFragment.this.hideEmptyView();
                }
                filterable = this.onLoadFinished(loader, cursor);
            } else {
                filterable = null;
            }
            // Null when the fragment was gone, otherwise whatever the subclass hook returned.
            return filterable;
        }

        protected abstract void onLoadFailure(HttpException httpException,
                                              String errtype, String errmsg);

        protected abstract Filterable onLoadFinished(Loader<Cursor> loader,
                                                     Cursor cursor);

        @Override
        public void onSuccess(ObjectContainer objectContainer) {
            if (BaseFragment.this.getContext() != null
                    && BaseFragment.this.getContentView() != null) {
                hideLoading();
                refreshLayout.resetHeader();
                refreshLayout.setOnLoadComplete(false);
                // A null container or a count of 0 shows the default empty state; this class has
                // no success hook for subclasses to override.
                if (objectContainer == null || objectContainer.getCount() == 0) {
                    BaseFragment.this.showDefaultEmpty();
                } else {
                    BaseFragment.this.hideEmptyView();
                }
            }
        }
    }

    /**
     * Every outcome, while the fragment still has a context and content view, stops the loading
     * dialog and resets the pull header before the subclass hook runs. Managers built on
     * DataLoaderManager take it as their LoaderManagerCallback.
     */
    public abstract class FragmentNetRequestCallback extends SessionCallback implements DataLoaderManager.LoaderManagerCallback {

        protected void hideEmpty() {
            BaseFragment.this.hideEmptyView();
        }

        protected abstract void onFailed(HttpException httpException,
                                         String errtype, String errmsg);

        /**
         * The inherited SessionCallback handling runs first, then the dialog and header are reset,
         * and the subclass receives "-1" as errtype because this path has no server error code.
         */
        @Override
        public void onFailure(HttpException httpException, String errmsg) {
            if (BaseFragment.this.getContext() != null
                    && BaseFragment.this.getContentView() != null) {
                super.onFailure(httpException, errmsg);
                hideLoading();
                refreshLayout.resetHeader();
                refreshLayout.setOnLoadComplete(false);
                this.onFailed(httpException, "-1", errmsg);
            }
        }

        /**
         * A server-reported error: the subclass receives a null exception with the server's
         * errtype and errmsg.
         */
        @Override
        protected void onResError(String errtype, String errmsg) {
            if (BaseFragment.this.getContext() != null
                    && BaseFragment.this.getContentView() != null) {
                super.onResError(errtype, errmsg);
                hideLoading();
                refreshLayout.resetHeader();
                refreshLayout.setOnLoadComplete(false);
                this.onFailed(null, errtype, errmsg);
            }
        }

        protected abstract void onSucceeded(ObjectContainer container);

        /**
         * The empty view is hidden before onSucceeded runs, so a subclass that finds no data can
         * still call showEmpty and its view wins.
         */
        @Override
        public void onSuccess(ObjectContainer objectContainer) {
            if (BaseFragment.this.getContext() != null
                    && BaseFragment.this.getContentView() != null) {
                hideLoading();
                hideEmpty();
                refreshLayout.resetHeader();
                refreshLayout.setOnLoadComplete(false);
                this.onSucceeded(objectContainer);
            }
        }

        @Override
        public Filterable loadFinished(Loader<Cursor> loader, Cursor c) {
            // Cursor results are ignored here; only the onSuccess and failure paths carry data to
            // subclasses.
            return null;
        }

        /**
         * A failure with a cause goes to onFailure, any other to onResError.
         */
        @Override
        public void loadFailure(HttpException cause, String code, String msg) {
            // For example, loadFailure(null, "x", "m") becomes onResError("x", "m"), and so
            // reaches onFailed(null, "x", "m").
            if (cause != null) onFailure(cause, msg);
            else onResError(code, msg);
        }
    }

    /**
     * Notified from onViewCreated for every BaseFragment that allows it, with the fragment and its
     * root view.
     */
    public interface FragmentLife {

        void onViewCreate(BaseFragment fragment, View view);

    }

}
