package com.base.framework.gui.widget;

import android.widget.ArrayAdapter;

import com.base.common.gui.activity.BaseApplicaton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The pull-to-refresh grid under the goods grids: its "no more" footer and its top check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicaton.class)
public class AbsPullToRefreshGridViewTest {

    private static AbsPullToRefreshGridView grid() {
        AbsPullToRefreshGridView grid = new AbsPullToRefreshGridView(RuntimeEnvironment.getApplication());
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"a"}));
        return grid;
    }

    /** The footer shown, hidden and shown again stays one footer row. */
    @Test
    public void footerHiddenThenShownAgainIsOneRow() {
        AbsPullToRefreshGridView grid = grid();
        int without = grid.getAdapter().getCount();
        grid.showMore(true);
        int with = grid.getAdapter().getCount();
        grid.showMore(false);
        assertEquals(without, grid.getAdapter().getCount());
        grid.showMore(true);
        assertEquals(with, grid.getAdapter().getCount());
    }

    /** Before the grid has laid out its cells, the top check answers instead of failing. */
    @Test
    public void topCheckBeforeLayoutAnswers() {
        assertFalse(grid().cantMoveDown());
    }
}
