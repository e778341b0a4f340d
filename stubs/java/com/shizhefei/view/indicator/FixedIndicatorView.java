/** Stand-in for the shizhefei ViewPagerIndicator library: a row of tab views, one per page; the current one is selected. */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout {

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    public void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    /** Rebuilds the tabs from the adapter, reusing the old tab views, and selects the pager's page. */
    void setTabs(IndicatorViewPager.IndicatorViewPagerAdapter adapter, final IndicatorViewPager pager) {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, i < old.length ? old[i] : null, this);
            final int index = i;
            if (pager.clickable) {
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.viewPager.setCurrentItem(index);
                    }
                });
            }
            addView(tab);
        }
        setCurrentItem(pager.viewPager.getCurrentItem());
    }
}
