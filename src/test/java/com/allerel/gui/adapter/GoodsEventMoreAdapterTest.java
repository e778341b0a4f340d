/*
 * Checks that the more-activities adapter builds an activity row from the database. It stores one
 * activity and one day group that share the day string "03-01", then queries the day table and
 * asks the adapter for that day's child cursor. It then builds and binds a child row and reads the
 * title the row shows.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.obj.GoodsEventMore;
import com.allerel.obj.GoodsEventMoreList;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.db.DbManager;
import com.base.framework.net.AbstractBaseObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The more-activities list: a day's group and the activity rows stored under that day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicaton.class)
public class GoodsEventMoreAdapterTest {

    @Test
    public void childRowShowsItsActivity() {
        Context context = RuntimeEnvironment.getApplication();
        DbManager db = DbManager.getInstance();
        // The database is opened before anything is saved, since saveOrUpdateAll and getDatabase
        // below work on this instance.
        db.init(context, "events.db", "1.0", 1, null);
        // The last argument, "03-01", is the same string as the day group's key saved next, which
        // is what links this activity to that day.
        GoodsEventMoreList item = new GoodsEventMoreList(7, "春季上新", "", "http://shop.test/spring.png", "", "", "1", "", 0, 1, "03-01");
        db.saveOrUpdateAll(Collections.singletonList(item));
        db.saveOrUpdateAll(Collections.singletonList(new GoodsEventMore("03-01", null)));

        GoodsEventMoreAdapter adapter = new GoodsEventMoreAdapter();
        // Both cursors start before their first row, so each is moved to its first row before the
        // adapter reads it.
        Cursor days = db.getDatabase().query("GoodsEventMore", AbstractBaseObj.reflect(GoodsEventMore.class), null, null, null, null, null);
        days.moveToFirst();
        Cursor rows = adapter.getChildrenCursor(days);
        rows.moveToFirst();
        // The group view is built before the child, as an expandable list builds it; its result is
        // not checked.
        adapter.newGroupView(context, days, true, null);
        View row = adapter.newChildView(context, rows, true, null);
        // Binding fills the row from the child cursor's current row, the one activity stored
        // above.
        adapter.bindChildView(row, context, rows, true);
        assertEquals("春季上新", ((TextView) row.findViewById(R.id.adapter_goods_event_list_text)).getText().toString());
    }
}
