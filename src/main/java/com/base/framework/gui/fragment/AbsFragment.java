/*
 * Base fragment that adds a page lifecycle on top of the support Fragment. onAttach stores the
 * host and fetches the shared singletons, onCreateView asks the subclass for its content layout,
 * and the first enter animation, or its absence, posts lazyLoad to the main thread. onResume and
 * onPause forward only when the view is not covered or a forced check is pending. Activation also
 * requires this fragment to be top of the fragment stack; it then replays updates cached by its
 * DataObservers and reports FOREGROUND to visual-change listeners, while dispatchBackground
 * reports BACKGROUND once. Observers are registered through ContentUpdateManager and all
 * unregistered in onDetach.
 */
package com.base.framework.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.base.framework.R;
import com.base.framework.db.DbManager;
import com.base.framework.gui.update.ContentUpdateManager;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.listener.OnViewVisualChangedListener;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment的基类，同Activity一样，我们需要统一制定一下Fragment的处理方法
 */
@Instrumented
public abstract class AbsFragment extends Fragment {
    protected FragmentActivity hostActivity;
    protected Context hostContext;

    protected ContentUpdateManager contentUpdateManager;
    protected FragmentManager fragmentStack;
    protected IntentHelper intentHelper;

    protected AbsRefreshLoadLayout contentView;
    protected Logger logger;
    protected LayoutInflater layoutInflater;

    protected Handler mainHandler;
    protected DbManager databaseManager;
    private String fragmentTag;

    /**
     * 是否隐藏底部页脚
     */
    private boolean hideFooterView = false;

    /**
     * 当前Fragment是否位于FragmentStack中的顶端显示
     */
    protected boolean active = true;

    protected boolean visible = true;

    private List<DataObserver> contentUpdates = new ArrayList<>();

    /**
     * Set when the first enter transition triggers lazyLoad and never reset, so that path posts
     * lazyLoad at most once per instance.
     */
    private volatile boolean enterAnimationDone = false;
    /**
     * Held weakly; a cleared reference is skipped while dispatching but stays in the list.
     */
    private List<WeakReference<OnViewVisualChangedListener>> visualChangeListeners =
            new ArrayList<>();
    private volatile boolean pendingPop = false;

    //	为true时，下一次onResume/onPause即使页面被遮挡也会照常分发
    private boolean needsVisibilityCheck = true;

    /**
     * 发送一个任务到主线程，执行lazy load
     */
    private void postLazyLoad() {
        // Posting defers lazyLoad to a later main-loop pass, after the animation callback or
        // onCreateAnimation has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lazyLoad();
            }
        });
    }

    private void dispatchActive() {
        // Only the top of the fragment stack becomes active; otherwise neither active nor the
        // listeners change.
        if (fragmentStack.getTopFragment() == this) {
            active = true;

            logger.debugFormat("AbsFragment", "%s: onFragmentActive: mIsActive=%b, mOnContentUpdateListeners.size: %d",
                    this.getClass().getSimpleName(),
                    active, contentUpdates.size());
            for (DataObserver listener : contentUpdates) {
                // Observers that received updates while this fragment was inactive get them
                // replayed now, then their cache is cleared so nothing is delivered twice.
                if (listener.isUpdateHappened()) {
                    listener.onContentUpdated(listener.getCachedObjects());
                    listener.clearCache();
                }
            }
            for (WeakReference<OnViewVisualChangedListener> ref : visualChangeListeners) {
                if (ref != null && ref.get() != null)
                    ref.get().onViewVisualChanged(OnViewVisualChangedListener.ViewVisualState.FOREGROUND);
            }
        }
    }

    private boolean isObscured() {
        boolean obscured = isHidden();
        if (!obscured) {
            // super.getView is used because getView is overridden below to return contentView.
            if (super.getView() != null
                    && super.getView().getParent() != null) {
                View view = super.getView();
                ViewGroup groupView = (ViewGroup) super.getView().getParent();
                // The view counts as covered unless it is the last, top-drawn child of its parent.
                // Example: a parent with three children and this view at index 1 gives true.
                obscured = groupView.indexOfChild(view) != groupView.getChildCount() - 1;
            }
        }
        return obscured;
    }

    private void dispatchBackground() {
        // The guard makes BACKGROUND fire once per active period, and only after dispatchActive
        // has set active.
        if (active) {
            active = false;

            logger.debugFormat("AbsFragment", "%s: onFragmentDeActive: mIsActive=%b, mOnContentUpdateListeners.size: %d",
                    this.getClass().getSimpleName(),
                    active, contentUpdates.size());
            for (WeakReference<OnViewVisualChangedListener> ref : visualChangeListeners) {
                if (ref != null && ref.get() != null)
                    ref.get().onViewVisualChanged(OnViewVisualChangedListener.ViewVisualState.BACKGROUND);
            }
        }
    }

    public int getColor(int colorId) {
        // Needs onAttach to have run, since getContext returns the host context stored there.
        return getContext().getResources().getColor(colorId);
    }

    /**
     * 返回内容View
     */
    @Nullable
    public AbsRefreshLoadLayout getContentView() {
        return contentView;
    }
    /*
     * Lifecycle callbacks
     */

    protected abstract AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    /**
     * @param dataObserver 传进来的数据变换观察者
     */
    protected void addContentUpdate(DataObserver dataObserver) {
        // Only observers the manager accepted are stored, so a duplicate is neither kept twice nor
        // unregistered twice in onDetach.
        if (contentUpdateManager.register(dataObserver)) {
            contentUpdates.add(dataObserver);
        }
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    /**
     * 设置下一次onResume/onPause是否跳过遮挡检查
     */
    public void setNeedsVisibilityCheck(boolean needsVisibilityCheck) {
        this.needsVisibilityCheck = needsVisibilityCheck;
    }

    protected void onEnterComplete() {
    }

    /**
     * 当前Fragment在顶层显示时回调
     */
    public void onFragmentResumed() {
    }

    /**
     * 当前Fragment退到后台时回调
     */
    public void onFragmentPaused() {
    }

    protected abstract void lazyLoad();

    /**
     * @return 是否延迟加载，默认false
     */
    protected boolean shouldDeferLoad() {
        return false;
    }

    public int getEnterAnim() {
        return R.anim.right_in;
    }

    @Override
    public Context getContext() {
        // Returns the context stored in onAttach instead of the framework's, so it is null before
        // attach.
        return this.hostContext;
    }

    @Nullable
    @Override
    public View getView() {
        return getContentView();
    }

    public int getExitAnim() {
        return R.anim.right_out;
    }

    public int getPopEnterAnim() {
        return R.anim.right_in;
    }

    public int getPopExitAnim() {
        return R.anim.right_out;
    }

    void onPreInit() {
    }

    public boolean isTransitionEnabled() {
        return true;
    }

    public FragmentActivity getHostActivity() {
        return this.hostActivity;
    }

    /**
     * 判断当前Fragment是否是全屏的
     */
    public boolean isFullScreen() {
        return false;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so getContext already works during the superclass call.
        this.hostContext = activity;

        super.onAttach(getActivity());

        if (getArguments() != null) {
            hideFooterView = getArguments().getBoolean("hide_footer_view");
        }

        // The singletons and logger are set here, so onCreate and later callbacks that log or use
        // the managers depend on onAttach running first.
        databaseManager = DbManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        fragmentStack = FragmentManager.getInstance();
        intentHelper = IntentHelper.getInstance();
        contentUpdateManager = ContentUpdateManager.getInstance();
        logger = LoggerImpl.getInstance();
        logger.debugFormat("AbsFragment", "%s : onAttach", getClass().getSimpleName());

        // The cast throws if the host is not a FragmentActivity.
        hostActivity = (FragmentActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debugFormat("AbsFragment", "%s : onCreate", getClass().getSimpleName());

    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A positive value is an animation resource id, and lazy loading then waits for that
        // animation to end.
        if (nextAnim > 0) {
            Animation animation = AnimationUtils.loadAnimation(hostContext, nextAnim);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Exit animations never trigger loading, and the flag keeps a later enter
                    // animation from loading again.
                    if (enter && !enterAnimationDone) {
                        //	在入场动画播放后,通知列表数据进行加载数据
                        postLazyLoad();
                        onEnterComplete();

                        enterAnimationDone = true;
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            return animation;
        } else {
            // With no animation resource, the enter is treated as complete at once.
            if (enter && !enterAnimationDone) {
                postLazyLoad();
                onEnterComplete();
                enterAnimationDone = true;
            }
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Deprecated
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Stored so the overridden getView returns the subclass's layout.
        contentView = createContentView(inflater, container, savedInstanceState);
        if (hideFooterView) {
        }
        logger.debugFormat("AbsFragment", "%s : onInitView", getClass().getSimpleName());

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters everything this fragment registered, so the manager drops its references
        // once the fragment leaves its host.
        for (DataObserver listener : contentUpdates) {
            contentUpdateManager.unregister(listener);
        }

        contentUpdates.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();

        // Either path clears needsVisibilityCheck, so a forced dispatch covers one callback; its
        // initial true value lets the first callback dispatch even when covered.
        if (!isObscured() || needsVisibilityCheck) {
            needsVisibilityCheck = false;
            logger.debugFormat("AbsFragment", "%s : onPause", getClass().getSimpleName());

            visible = false;
            dispatchBackground();
            onFragmentPaused();
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();

        // Same gate as onPause; dispatchActive then adds the top-of-stack check.
        if (!isObscured() || needsVisibilityCheck) {
            needsVisibilityCheck = false;
            logger.debugFormat("AbsFragment", "%s : onResume", getClass().getSimpleName());

            if (pendingPop && fragmentStack.getTopFragment() == this) {
                pendingPop = false;
                fragmentStack.popTopFragment();
            }

            dispatchActive();
            onFragmentResumed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Clearing without calling super leaves no fragment state to restore.
            outState.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
