/*
 * Drives the page stack FragmentManager on a Robolectric BaseActivity. A fresh singleton is set up
 * per test and bound to the activity's support FragmentManager. Pages are started through
 * IntentHelper intents, and the main looper is idled after each start or pop so the fragment
 * transaction has run before the checks. The first test covers start, the minimum-interval
 * refusal, and back pops down to an empty stack. The second removes a middle page through
 * FragmentHelper and checks that the support back stack still pops cleanly.
 */
package com.base.framework.gui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentHelper;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.activity.BaseActivity;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page stack every screen change goes through: start on top, throttle, back pops to the one below. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicaton.class)
public class FragmentManagerTest {

    /**
     * A minimal page with no content view and no lazy loading, so only stack behaviour is
     * exercised. PageB and PageC differ from it only by class.
     */
    public static class PageA extends AbsFragment {
        @Override
        protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            return null;
        }

        @Override
        protected void lazyLoad() {
        }
    }

    public static class PageB extends PageA {
    }

    public static class PageC extends PageA {
    }

    private static FragmentManager stack(BaseActivity activity) {
        // IntentHelper is given the activity before the intent is created in start.
        IntentHelper.getInstance().setContext(activity);
        // Clears the singleton so a stack left by an earlier test cannot leak into this one.
        FragmentManager.clearInstance();
        FragmentManager stack = FragmentManager.getInstance();
        stack.init(activity.getSupportFragmentManager(), activity);
        return stack;
    }

    /**
     * min is the interval startFragment is given. A start within it is refused and returns false.
     */
    private static boolean start(FragmentManager stack, Class<?> page, long min) {
        boolean started = stack.startFragment(IntentHelper.getInstance().createSingleIntent(page, null, true), min);
        // Lets the committed transaction run before the caller reads the top page.
        ShadowLooper.idleMainLooper();
        return started;
    }

    @Test
    public void startPutsOnTopAndBackPopsToThePageBelow() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        FragmentManager stack = stack(activity);

        assertTrue(start(stack, PageA.class, 0));
        assertTrue(stack.getTopFragment() instanceof PageA);
        // Comes right after PageA started, so a 60000 ms interval refuses PageB. Passing 0 on the
        // next call lets it through.
        assertFalse("a second tap within the interval is ignored", start(stack, PageB.class, 60000));
        assertTrue(start(stack, PageB.class, 0));
        assertTrue(stack.getTopFragment() instanceof PageB);
        assertTrue(stack.containsFragment(PageA.class));

        // Pops PageB. After idling, PageA is on top again and PageB is no longer in the stack.
        assertTrue(stack.popTopFragment());
        ShadowLooper.idleMainLooper();
        assertTrue(stack.getTopFragment() instanceof PageA);
        assertFalse(stack.containsFragment(PageB.class));

        // Popping the last page leaves no top fragment at all.
        assertTrue(stack.popTopFragment());
        ShadowLooper.idleMainLooper();
        assertNull(stack.getTopFragment());
    }

    /** A page taken out of the middle of the stack after its delay leaves no empty entry: back pops the pages that remain. */
    @Test
    public void delayedRemovalFromTheMiddleLeavesNoEmptyEntry() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        FragmentManager stack = stack(activity);
        android.support.v4.app.FragmentManager pages = activity.getSupportFragmentManager();
        start(stack, PageA.class, 0);
        start(stack, PageB.class, 0);
        AbsFragment middle = stack.getTopFragment();
        // Keeps PageB's back-stack record; this record is what the FragmentTag passed to
        // removeDelay holds.
        FragmentTransaction record = (FragmentTransaction) pages.getBackStackEntryAt(pages.getBackStackEntryCount() - 1);
        start(stack, PageC.class, 0);
        int count = pages.getBackStackEntryCount();

        // A delay of 0 with a new Handler schedules the removal on the main looper, and the idle
        // below runs it.
        FragmentHelper.getInstance().removeDelay(new Handler(), middle, new FragmentManager.FragmentTag(PageB.class.getName(), middle.getTag(), false, record), 0);
        ShadowLooper.idleMainLooper();
        // The middle entry is gone, one fewer than before. The two pops that follow, for PageC and
        // then PageA, both succeed, so no empty entry was left behind.
        assertEquals(count - 1, pages.getBackStackEntryCount());
        assertTrue(pages.popBackStackImmediate());
        assertTrue(pages.popBackStackImmediate());
    }
}
