/*
 * Keeps one process-wide wrapper around a support-library fragment manager that opens AbsFragment
 * screens from Intents, names each one with a generated tag, and handles back navigation. init
 * must run first to supply the underlying manager and context. startFragment builds a fragment
 * from the intent's component class name, adds it over android.R.id.content, and records its tag
 * in both mFragmentTags and mTagStack. openFragments rebuilds the screen set from a list of
 * intents and reuses fragments already tagged for the same class. handleBack, popTopFragment,
 * trimBackStack, hasFragmentOnStack and isAtRoot all pop through the same path, and intent extras
 * steer hiding, animation and back-stack use.
 */
package com.base.framework.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentHelper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragmentManager {
    /**
     * Scans from the oldest record and returns the tag of the first one whose component class name
     * matches, or null if none does; TextUtils.equals also treats two nulls as equal.
     */
    private String getTagByComponent(String componentName) {
        for (int i = 0; i < mFragmentTags.size(); i++) {
            if (TextUtils.equals(mFragmentTags.get(i).mComponentName, componentName)) {
                return mFragmentTags.get(i).mTagName;
            }
        }
        return null;
    }

    /**
     * Record pairing a fragment's component class name with its unique tag of the form
     * "className@hash", its switch flag, and the transaction that added it.
     */
    public static class FragmentTag {
        public final String mComponentName;

        public final String mTagName;
        public final boolean mAllowedSwitch;
        public final FragmentTransaction transaction;

        public FragmentTag(String componentName, String tagName, boolean allowedSwitch, FragmentTransaction transaction) {
            mComponentName = componentName;
            mTagName = tagName;
            mAllowedSwitch = allowedSwitch;
            this.transaction = transaction;
        }

        /**
         * Equality depends only on tag names, and a record whose tag is null never equals any
         * record.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof FragmentTag) && (((FragmentTag)o).mTagName != null) && ((FragmentTag) o).mTagName
                    .equals(mTagName);
        }

        /**
         * Hashing by component name is consistent with equals: records with the same tag come from
         * the same class, so they share a hash, while records of one class with different tags are
         * unequal but collide.
         */
        @Override
        public int hashCode() {
            // Falls back to the identity hash when the component name is null or empty.
            if (!TextUtils.isEmpty(mComponentName)) {
                return mComponentName.hashCode();
            }

            return super.hashCode();
        }
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FragmentManager sInstance;

    private android.support.v4.app.FragmentManager fragmentManager;

    private OnBackListener mOnBackListener;

    private Logger mLogger;

    /**
     * Wall-clock milliseconds of the last start that got past the throttle check.
     */
    private long mLastStartTime;

    private List<Intent> mPendingIntents = null;

    /**
     * Set at the end of openFragments so that the next startFragment bypasses the throttle;
     * cleared after each successful start.
     */
    private volatile boolean mSkipThrottle = false;

    /**
     * Set by handleBack when it refuses a back press because the top fragment blocks transitions
     * or allows switching; read by isAtRoot.
     */
    private boolean mBackInterrupted;

    private Context mContext;

    /**
     * Tags in display order, with the current fragment on top; each tag appears at most once
     * because pushes are preceded by a removal.
     */
    private final Stack<String> mTagStack = new Stack<String>();
    private final Stack<String> mTagHistory = new Stack<String>();

    /**
     * Records in insertion order, oldest first.
     */
    private final List<FragmentTag> mFragmentTags = new ArrayList<FragmentTag>();

    /**
     * Only the first caller that finds no instance inside the lock creates one; later calls return
     * it without locking.
     */
    public static FragmentManager getInstance() {
        if (sInstance == null) {
            synchronized (FragmentManager.class) {
                if (sInstance == null) sInstance = new FragmentManager();
            }
        }

        return sInstance;
    }

    /**
     * Must be called before any other instance method, because those methods dereference
     * fragmentManager, mContext and mLogger; it also hands the manager to FragmentHelper.
     */
    public void init(android.support.v4.app.FragmentManager fm, Context context) {
        fragmentManager = fm;
        mContext = context;
        mLogger = LoggerImpl.getInstance();
        FragmentHelper.getInstance().setImpl(fragmentManager);
    }

    /**
     * Walks the records backwards so that removing by index does not skip entries. The live
     * fragment is detached and removed only if it can still be found by tag, but the matching
     * record and stack tag are dropped either way.
     */
    public void removeFragment(AbsFragment fragment) {

        if(TextUtils.isEmpty(fragment.getFragmentTag())){
            return;
        }

        for (int i = mFragmentTags.size() - 1 ; i >= 0; i--) {
            FragmentTag tag = mFragmentTags.get(i);
            if (fragment.getFragmentTag().equals(tag.mTagName)) {
				Fragment fragment1 = fragmentManager.findFragmentByTag(tag.mTagName);
                if (fragment1 != null) {
                    fragmentManager.beginTransaction()
                                   .detach(fragment1)
                                   .remove(fragment1)
                                   .commitAllowingStateLoss();
                    FragmentHelper.getInstance().remove(((AbsFragment) fragment1).mainHandler, fragment1, tag);
                }

                mFragmentTags.remove(i);
                mTagStack.remove(tag.mTagName);
            }
        }
    }

    /**
     * Matches on the exact class name, so subclasses are not removed. Every match must extend
     * AbsFragment for the cast in the call to succeed, and removal proceeds from the newest
     * fragment to the oldest.
     */
    public void removeFragmentsByClass(Class clazz) {
        if(clazz == null){
            return;
        }

        String className = clazz.getName();
        int numFragments = fragmentManager.getFragments().size();
        List<Fragment> all = fragmentManager.getFragments();
        for (int j = numFragments - 1; j >= 0; j--) {
            if (all.get(j) != null) {
                if (className.equals(all.get(j).getClass().getName())) {
                    removeFragment((AbsFragment)all.get(j));
                }
            }
        }
    }

    /**
     * Hides nothing itself: each other visible fragment is flagged for a visibility check and has
     * onPause called directly.
     */
    private void hideOtherFragments(Fragment current) {
        List<Fragment> all = fragmentManager.getFragments();
        if (all != null) {
            for (int i = 0; i < all.size(); i++) {
                Fragment fragment = all.get(i);
                if (fragment != null && fragment != current && fragment.isVisible()) {
                    ((AbsFragment) fragment).setNeedsVisibilityCheck(true);
                    fragment.onPause();
                }
            }
        }
    }

    /**
     * After this the next getInstance builds a fresh instance, which needs init again.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    /**
     * True only when the extras hold "allowed_switch" set to true; a missing key or missing extras
     * gives false.
     */
    private boolean isAllowedSwitch(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getBoolean("allowed_switch")) {
            return true;
        }

        return false;
    }

    /**
     * Stops at the first record with this fragment's tag. Returns true only if that record was
     * created switchable and the fragment also reports shouldDeferLoad; no matching record gives
     * false.
     */
    private boolean isSwitchAllowed(AbsFragment fragment) {
        String tag = fragment.getFragmentTag();
        boolean allow = false;

        for (int i = 0; i < mFragmentTags.size(); i++) {
            if (TextUtils.equals(mFragmentTags.get(i).mTagName, tag)) {
                if (mFragmentTags.get(i).mAllowedSwitch && fragment.shouldDeferLoad()) {
                    allow = true;
                }
                break;
            }
        }

        return allow;
    }

    /**
     * min is the throttle window in milliseconds. For example, with the last start at 1000 and min
     * 500, a call at 1300 sees 300 < 500 and returns false unless mSkipThrottle is set.
     */
    public boolean startFragment(Intent intent, long min) {
        try {
            boolean start = false;
            // Throttle repeated starts unless the throttle is explicitly skipped
            long now = System.currentTimeMillis();
            if (now - mLastStartTime >= min || mSkipThrottle) {
                start = true;
            }

            if (!start) {
                return false;
            }

            // Refuses to start while FragmentHelper reports the manager's state as saved.
            if (FragmentHelper.isSaved(fragmentManager)) {
                return false;
            }

            boolean hideOtherFragments = false;
            if (!(intent == null || intent.getExtras() == null)) {
                hideOtherFragments = intent.getExtras().getBoolean("only_hide_other_fragment", false);
            }

            // Hide mode hides every existing fragment, each in its own transaction, instead of
            // removing any.
            if (hideOtherFragments) {
                List<Fragment> all = fragmentManager.getFragments();
                if (all != null) {
                    for (int i = 0; i < all.size(); i++) {
                        Fragment fragment = all.get(i);
                        if (fragment != null) {
                            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                        }
                    }
                }
            }
            // Recorded before the new fragment is built, so a failure after this point still
            // throttles the next call.
            mLastStartTime = System.currentTimeMillis();
            String className = intent.getComponent().getClassName();

            // Walking newest-first, the newest existing instance of this class is kept and older
            // ones that are not switchable are removed. For example, records A1, A2, A3 give
            // counts 3, 2, 1, so A1 and A2 go, A3 stays, and the new one is added beside it.
            int size = mFragmentTags.size();
            int count = 0;
            for (int i = size-1; i >= 0; i--) {
                FragmentTag tag = mFragmentTags.get(i);
                if (className.equals(tag.mComponentName)) {
                    count++;
                    if (count >= 2) {
                        Fragment fragment = fragmentManager.findFragmentByTag(tag.mTagName);
                        if (fragment != null) {
                            if (!isSwitchAllowed((AbsFragment)fragment)) {
                                fragmentManager.beginTransaction()
                                               .detach(fragment)
                                               .remove(fragment)
                                               .commitAllowingStateLoss();
                                mFragmentTags.remove(tag);
                                mTagStack.remove(tag.mTagName);
                                FragmentHelper.getInstance().remove(((AbsFragment) fragment).mainHandler, fragment, tag);
                            }
                        }
                    }
                }
            }
            // The component class must extend AbsFragment; a failed instantiation or cast lands in
            // the catch below and returns false.
            AbsFragment target = (AbsFragment) Fragment.instantiate(mContext, className);
            target.setArguments(intent.getExtras());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag appends the new instance's hash code to the class name, which is what
            // containsFragment later splits on "@".
            FragmentTag tag = new FragmentTag(className, className + "@" + target.hashCode(), isAllowedSwitch(intent), transaction);
            target.setFragmentTag(tag.mTagName);
            // Animation stays on when there are no extras; when extras exist but lack
            // "enable_fragment_animation", getBoolean returns false and animation is turned off.
            boolean enableFragmentAnimation = true;
            if (intent.getExtras() != null && !intent.getExtras().getBoolean("enable_fragment_animation")) {
                enableFragmentAnimation = false;
            }
            if (enableFragmentAnimation) {
                transaction.setCustomAnimations(target.getEnterAnim(), target.getExitAnim(),
                        target.getPopEnterAnim(), target.getPopExitAnim());
            }
            // A back-stack entry is added only for animated non-switchable fragments or in hide
            // mode, so handleBack can pop only those.
            if ((enableFragmentAnimation && !tag.mAllowedSwitch) || hideOtherFragments) {
                transaction.addToBackStack(null);
            }

            transaction.add(android.R.id.content, target, tag.mTagName);
            // Removing before pushing keeps each tag at most once on the stack.
            mTagStack.remove(tag.mTagName);
            mTagStack.push(tag.mTagName);
            transaction.commitAllowingStateLoss();

            // The record is stored after the commit, and the other visible fragments are then
            // paused.
            mFragmentTags.add(tag);
            hideOtherFragments(target);

            mSkipThrottle = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pops the whole back stack, then removes each existing non-switchable fragment with its tags
     * and hides each switchable one. Each intent then either reuses a live fragment of its class,
     * brought to the front and resumed, or starts a new one.
     */
    public boolean openFragments(List<Intent> intents) {
        if (intents == null) {
            return false;
        }

        try {
            mPendingIntents = intents;
            List<Fragment> all = fragmentManager.getFragments();

            if (all != null) {
                if (all.size() > 0) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
                    fragmentManager.popBackStack((String) null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                for (int i = 0; i < all.size(); i++) {
                    Fragment fragment = all.get(i);
                    if (fragment != null) {
                        if (!isSwitchAllowed((AbsFragment) fragment)) {
                            mLogger.debugFormat("FragmentManager", "fragment to remove: %s", fragment);
                            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                            removeFragmentTag((AbsFragment)fragment);
                        } else {
                            mLogger.debugFormat("FragmentManager", "fragment to hide: %s", fragment);
                            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                        }
                    }
                }
            }
            AbsFragment currentFragment = null;
            for (int i = 0; i < intents.size(); i++) {
                String tagName = getTagByComponent(intents.get(i).getComponent().getClassName());
                AbsFragment fragment = (AbsFragment) fragmentManager.findFragmentByTag(tagName);
                // A fragment already being removed is not reused, so a new instance is started for
                // it.
                if (fragment != null && !fragment.isRemoving()) {
                    mTagStack.remove(tagName);
                    mTagStack.push(tagName);
                    fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
                    fragment.contentView.bringToFront();
                    fragment.setNeedsVisibilityCheck(true);
                    fragment.onResume();
                    fragment.onPreInit();
                } else {
                    Bundle bundle = intents.get(i).getExtras();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // A throwaway instance is built by reflection only to read isFullScreen, so
                    // the class needs a public no-argument constructor; full-screen screens
                    // animate.
                    bundle.putBoolean("enable_fragment_animation", ((AbsFragment) Class.forName(intents.get(i)
                                                                                                               .getComponent()
                                                                                                               .getClassName()).newInstance()).isFullScreen());
                    // Marks the new fragment switchable, so a later openFragments hides it instead
                    // of removing it whenever shouldDeferLoad also holds.
                    bundle.putBoolean("allowed_switch", true);
                    bundle.putBoolean("hide_footer_view", false);

                    intents.get(i).putExtras(bundle);
                    // A window of 0 passes the throttle check as long as the clock has not moved
                    // backwards.
                    startFragment(intents.get(i), 0);
                    continue;
                }

                // Only reused fragments are tracked here, so this ends as the last reused one and
                // never as a newly started one.
                currentFragment = fragment;
            }
            mSkipThrottle = true;

            if(currentFragment!=null){
                hideOtherFragments(currentFragment);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when the back press is consumed. A registered listener gets first refusal, then
     * the top tagged fragment is popped if the back stack has entries; false means nothing was
     * popped.
     */
    public boolean handleBack(boolean checkTransition) {
        try {
            if (mOnBackListener != null && mOnBackListener.back()) {
                return true;
            }

            int entryCount = 0;
            boolean handle = false;
            AbsFragment fragment = null;
            String tag = null;
            mBackInterrupted = false;
            entryCount = fragmentManager.getBackStackEntryCount();
            if (entryCount > 0) {
                handle = true;
            }
            if (!mTagStack.isEmpty()) {
                tag = mTagStack.peek();
            } else {
                // With an empty tag stack, a fixed tag is looked up in place of the top tag.
                tag = "fragment_null";
            }

            fragment = (AbsFragment) fragmentManager.findFragmentByTag(tag);
            // With checkTransition, a top fragment that disables transitions blocks the back
            // press.
            if (fragment != null && checkTransition && !fragment.isTransitionEnabled()) {
                mBackInterrupted = true;
                return false;
            }

            if (handle) {
                // Nothing is popped yet at this point. Returning false here leaves
                // mTagStack and mFragmentTags unchanged.
                if (fragment != null && isSwitchAllowed(fragment)) {
                    mBackInterrupted = true;
                    return false;
                }

                try {
                    // popBackStack only enqueues the pop, so the bookkeeping below runs before the
                    // pop is applied; a failure here returns false before any tag is touched.
                    fragmentManager.popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                boolean onlyHideOther = false;
                if (fragment != null && fragment.getArguments() != null) {
                    onlyHideOther = fragment.getArguments().getBoolean("only_hide_other_fragment");
                }

                // If the popped fragment had been opened in hide mode, stacked fragments are shown
                // again from the top down, stopping after the first switchable one.
                if (onlyHideOther) {
                    for (int i = mTagStack.size() - 1; i >= 0; i--) {
                        AbsFragment shown = (AbsFragment) fragmentManager.findFragmentByTag(mTagStack.get(i));
                        if (shown != null) {
                            mLogger.debugFormat("FragmentManager", "back, fragmentName: %s", mTagStack.get(i));
                            if (isSwitchAllowed(shown)) {
                                fragmentManager.beginTransaction().show(shown).commitAllowingStateLoss();
                                break;
                            }
                            fragmentManager.beginTransaction().show(shown).commitAllowingStateLoss();
                        }
                    }
                }

                // The popped fragment's tag leaves the stack and the new top is flagged for a
                // visibility check and resumed directly.
                if (entryCount >= 1) {
                    if (!mTagStack.isEmpty()) {
                        mTagStack.pop();
                    }
                    if (!mTagStack.isEmpty()) {
                        String backTag = mTagStack.peek();
                        mLogger.debugFormat("FragmentManager", "tag = %s", backTag);
                        AbsFragment backFragment = (AbsFragment) fragmentManager.findFragmentByTag(backTag);
                        if (backFragment != null) {
                            backFragment.setNeedsVisibilityCheck(true);
                            backFragment.onResume();
                        }
                    }
                }

                // The record for the popped tag is dropped and its removal is handed to
                // FragmentHelper with a 2000 ms delay.
                if (tag != null && !mFragmentTags.isEmpty()) {
                    for (int i = mFragmentTags.size() - 1; i >= 0; i--) {
                        FragmentTag fragmentTag = mFragmentTags.get(i);
                        if (tag.equals(fragmentTag.mTagName)) {
                            mFragmentTags.remove(fragmentTag);
                            FragmentHelper.getInstance().removeDelay(fragment.mainHandler, fragment, fragmentTag, 2000);
                        }
                    }
                }
            }

            return handle;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * this instance; message 11 trims the stack.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    trimBackStack();
                    break;
            }
        }
    };

    /**
     * Defers the trim by 10 ms.
     */
    public void scheduleTrim() {
        mHandler.sendEmptyMessageDelayed(11, 10);
    }

    /**
     * Pops until one tag is left or a pop is refused. For example, four tags with every pop
     * succeeding give three pops.
     */
    private void trimBackStack() {
        while (mTagStack.size() >= 2) {
            if (!popTopFragment()) {
                break;
            }
        }
    }

    /**
     * Pops fragments off the top until one of the given exact class is on top or a pop is refused,
     * so the fragments above a match are gone afterwards.
     */
    public boolean hasFragmentOnStack(Class clazz) {
        boolean has = false;
        do {
            AbsFragment fragment = getTopFragment();
            if (fragment == null) {
                break;
            }

            if (fragment.getClass().getName().equals(clazz.getName())) {
                has = true;
                break;
            }

        } while (popTopFragment());

        return has;
    }

    /**
     * Tries a pop first, so a successful call removes the top fragment. Returns true only when the
     * pop was refused without interruption and the back stack is empty.
     */
    public boolean isAtRoot() {
        return !(popTopFragment() || mBackInterrupted || fragmentManager.getBackStackEntryCount() != 0);
    }

    /**
     * Acts only on tags still on mTagStack; for each one it drops the stack entry and matching
     * records and schedules delayed removal after 2000 ms.
     */
    private void removeFragmentTag(AbsFragment fragment) {
        for (int i = mTagStack.size() - 1 ; i >= 0; i--) {
            if (mTagStack.get(i).equals(fragment.getFragmentTag())) {
                String tag = mTagStack.remove(i);
                for(int j = mFragmentTags.size() - 1; j>= 0; j--){
                    if(tag.equals(mFragmentTags.get(j).mTagName)){
                        FragmentTag fragmentTag = mFragmentTags.remove(j);
                        mTagStack.remove(fragmentTag.mTagName);
                        FragmentHelper.getInstance().removeDelay(fragment.mainHandler, fragment, fragmentTag, 2000);
                    }
                }
            }
        }
    }

    /**
     * Compares the text before the first "@" in each stacked tag with the class name, which relies
     * on the tag format built in startFragment.
     */
    public boolean containsFragment(Class<?> clazz) {
        String name = clazz.getName();
        int size = mTagStack.size();
        for (int i = size - 1; i >= 0; i--) {
            String tag = mTagStack.get(i);
            if (TextUtils.equals(tag.split("@")[0], name)) {
                return true;
            }
        }
        return false;
    }

    public boolean popTopFragment() {
        return handleBack(true);
    }

    /**
     * Returns null when the stack is empty or the top tag no longer finds a fragment.
     */
    public AbsFragment getTopFragment() {
        AbsFragment fragment = null;
        if (!mTagStack.isEmpty()) {
            String tag = mTagStack.peek();
            fragment = (AbsFragment) fragmentManager.findFragmentByTag(tag);
        }
        return fragment;
    }

    /**
     * Returning true from back consumes the press before handleBack touches any stack.
     */
    public interface OnBackListener {
        public boolean back();
    }
}
