/*
 * Edge cases of browsing: a search with no results falls back to recommendations, and collecting
 * while signed out stores nothing and leaves the button as it was.
 */
package com.allerel.jobs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Uses the same tall screen as BrowseJobsTest, so its list helpers find the same rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class BrowseRulesTest {
    /** A search that finds nothing shows the server's recommendations instead of results. */
    @Test
    public void searchWithoutResultsRecommends() {
        BrowseJobsTest.home().getView().findViewById(R.id.parSearch).performClick();
        AppHost.advance(1500);
        Fragment search = AppHost.top();
        EditText edit = (EditText) search.getView().findViewById(R.id.search1).findViewById(R.id.editSearch);
        edit.setText("羽绒服");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHost.advance(1500);
        // With no hit, the result grid is GONE and gridNoGoods holds the recommendations, which
        // listTexts reads.
        assertEquals(View.GONE, search.getView().findViewById(R.id.gridView).getVisibility());
        AbsListView recommend = (AbsListView) search.getView().findViewById(R.id.gridNoGoods);
        assertTrue(BrowseJobsTest.listTexts(recommend).contains("纯棉圆领T恤"));
    }

    /** Collecting needs a session: signed out, the server refuses and nothing is stored. */
    @Test
    public void collectSignedOutIsRefused() {
        // home() never signs in, so the detail screen is opened without a session.
        AbsListView list = (AbsListView) BrowseJobsTest.home().getView().findViewById(R.id.list);
        BrowseJobsTest.listTexts(list);
        BrowseJobsTest.tap(list, "碎花雪纺连衣裙");
        Fragment detail = AppHost.top();
        BrowseJobsTest.tap(detail.getView(), "收藏");
        // The seeded user's collects stay empty, and the button keeps "收藏" rather than "已收藏".
        assertTrue(AppHost.server().shop().users.get("13800138000").collects.isEmpty());
        assertEquals("收藏", ((android.widget.TextView) detail.getView().findViewById(R.id.tvShou)).getText().toString());
    }
}
