/*
 * Reaches into the support library's FragmentManagerImpl to strip one fragment and its transaction
 * out of the manager's internal lists, either at once or after a delay on a Handler. Declaring it
 * in android.support.v4.app lets it read the package-private fields of FragmentManagerImpl and
 * BackStackRecord. A caller first gets the shared instance and gives it a manager through setImpl.
 * remove and removeDelay then act on whichever manager is stored, and do nothing while none is.
 * isSaved is a standalone static check on any manager.
 */
package android.support.v4.app;

import android.os.Handler;

public class FragmentHelper {

    /**
     * Created by the first getInstance call and never reset in this class.
     */
    private static FragmentHelper instance;

    /**
     * Manager that the removals act on; stays null until setImpl receives a FragmentManagerImpl,
     * and each later one replaces it.
     */
    private FragmentManagerImpl impl;

    private FragmentHelper() {
    }

    public static FragmentHelper getInstance() {
        if (instance == null) {
            instance = new FragmentHelper();
        }
        return instance;
    }

    public void setImpl(FragmentManager fragmentManager) {
        // Null or any other FragmentManager subclass is ignored, and the previously stored manager
        // stays in place.
        if (fragmentManager instanceof FragmentManagerImpl) {
            impl = (FragmentManagerImpl) fragmentManager;
        }
    }

    public static boolean isSaved(FragmentManager fragmentManager) {
        // Returns the manager's mStateSaved flag; null or any other FragmentManager subclass
        // yields false.
        if (fragmentManager == null) {
            return false;
        }
        if (fragmentManager instanceof FragmentManagerImpl) {
            return ((FragmentManagerImpl) fragmentManager).mStateSaved;
        }
        return false;
    }

    public void remove(Handler handler, Fragment mission, com.base.framework.gui.fragment.FragmentManager.FragmentTag tag) {
        // Nothing is touched unless a manager is stored and the tag carries a BackStackRecord
        // transaction.
        if (impl == null || tag == null || tag.transaction == null || !(tag.transaction instanceof BackStackRecord)) {
            return;
        }

        if (impl.mBackStack != null) {
            // Removed by equality, so later back stack records shift down one place.
            impl.mBackStack.remove(tag.transaction);
        }
        if (impl.mBackStackIndices != null) {
            // The slot is set to null rather than removed, so the positions of the other entries
            // stay the same; indexOf returning -1 leaves the list alone.
            int pos = impl.mBackStackIndices.indexOf(tag.transaction);
            if (pos >= 0) {
                impl.mBackStackIndices.set(pos, null);
            }
        }
        if (impl.mActive != null) {
            int pos = impl.mActive.indexOf(mission);
            if (pos >= 0) {
                impl.mActive.set(pos, null);
            }
        }
        if (impl.mAdded != null) {
            // Unlike the indexed lists, mAdded loses the entry outright and shrinks.
            impl.mAdded.remove(mission);
        }

        if (impl.mCreatedMenus != null) {
            int pos = impl.mCreatedMenus.indexOf(mission);
            if (pos >= 0) {
                impl.mCreatedMenus.set(pos, null);
            }
        }
    }

    public void removeDelay(Handler handler, final Fragment mission, final com.base.framework.gui.fragment.FragmentManager.FragmentTag tag, long delay) {
        // Runs the same clean-up as remove, but on the handler's thread after delay milliseconds.
        // impl is read when the runnable runs, not when it is posted, so a setImpl call in between
        // changes which manager is cleaned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (impl == null || tag == null || tag.transaction == null || !(tag.transaction instanceof BackStackRecord)) {
                        return;
                    }

                    if (impl.mBackStack != null) {
                        int pos = impl.mBackStack.indexOf(tag.transaction);
                        if (pos >= 0) {
                            impl.mBackStack.remove(pos);
                        }

                    }
                    if (impl.mBackStackIndices != null) {
                        int pos = impl.mBackStackIndices.indexOf(tag.transaction);
                        if (pos >= 0) {
                            impl.mBackStackIndices.set(pos, null);
                        }

                    }
                    if (impl.mActive != null) {
                        int pos = impl.mActive.indexOf(mission);
                        if (pos >= 0) {
                            impl.mActive.set(pos, null);
                        }
                    }
                    if (impl.mAdded != null) {
                        int pos = impl.mAdded.indexOf(mission);
                        if (pos >= 0) {
                            impl.mAdded.remove(pos);
                        }
                    }
                    if (impl.mCreatedMenus != null) {
                        int pos = impl.mCreatedMenus.indexOf(mission);
                        if (pos >= 0) {
                            impl.mCreatedMenus.set(pos, null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception raised by the clean-up is printed and swallowed, so none
                    // escapes from run().
                    e.printStackTrace();
                }
            }
        }, delay);
    }
}
