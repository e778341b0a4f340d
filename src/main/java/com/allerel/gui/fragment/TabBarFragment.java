/*
 * Base for tab screens whose footer is a BarView. On each resume it sets the bar's badges to zero
 * when logged out; otherwise it fetches the cart and profile counts into them and passes the
 * response to onDataLoaded. Nothing happens when there is no content view or the footer is not a
 * BarView.
 */
package com.allerel.gui.fragment;

import com.base.framework.gui.widget.BarView;
import com.base.framework.net.ObjectContainer;
import com.allerel.callback.SessionCallback;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.OrderCountManager;
import com.allerel.manager.UserManager;
import com.allerel.obj.BaseNetResult;

public abstract class TabBarFragment extends BaseFragment {

	/**
	 * The value passed to sendOrderCount; subclasses can override it to send a different one.
	 */
	protected int openNetSettings() {
		return 16385;
	}
	@Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if (contentView != null && contentView.getFooterView() != null && (contentView.getFooterView() instanceof BarView)) {
            final TabBarClickListener impl = (TabBarClickListener) ((BarView) contentView.getFooterView()).getClickListener();
            if (!UserManager.getInstance().isLoggedIn()) impl.setBadgeCounts(0, 0);
            else {
                // Cached badges are refreshed only when the inherited visible flag is false, but
                // the count request runs on every logged-in resume.
                if (!visible) impl.refreshBadges();
                OrderCountManager.sendOrderCount(new SessionCallback() {
                    @Override
                    protected void onSuccess(ObjectContainer objectContainer) {
                        impl.setBadgeCounts(((BaseNetResult) objectContainer.getResult()).cartCount, ((BaseNetResult) objectContainer.getResult()).profileCount);
                        onDataLoaded(objectContainer);
                    }
                }, openNetSettings());
            }

        }
    }
    /**
     * Hook that does nothing by default. It runs only after a successful count response.
     */
    public void onDataLoaded(ObjectContainer result){}
}
