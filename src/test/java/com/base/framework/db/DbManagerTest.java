/*
 * Saves goods rows and their detail rows through the DbManager singleton and reads them back. The
 * check is that each goods row finds only the details sharing its goodsId, and that saving a goods
 * row again replaces it.
 */
package com.base.framework.db;

import com.allerel.obj.CartObj;
import com.allerel.obj.CartObjListCartDetial;
import com.base.common.gui.activity.BaseApplicaton;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The local cart as the cart screens keep it: goods rows with their @Finder detail rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicaton.class)
public class DbManagerTest {

    /**
     * Builds one detail per specialId, each carrying the goods' goodsId, which is what links it to
     * its goods row. All other detail fields are the same fixed values.
     */
    private static CartObj cart(long goodsId, String name, long... specialIds) {
        CartObjListCartDetial[] details = new CartObjListCartDetial[specialIds.length];
        for (int i = 0; i < specialIds.length; i++) {
            details[i] = new CartObjListCartDetial(0, "red", "", 0, 0, goodsId, "M", 5, 1, 0, specialIds[i]);
        }
        CartObj cart = new CartObj();
        cart.setGoodsId(goodsId);
        cart.setGoodsName(name);
        cart.setListCartDetial(Arrays.asList(details));
        return cart;
    }

    @Test
    public void savedGoodsReadBackWithTheirOwnDetailRows() {
        DbManager db = DbManager.getInstance();
        db.init(RuntimeEnvironment.getApplication(), "cart.db", "1.0", 1, null);
        // Each goods row's details are stored before the goods row itself.
        for (CartObj cart : Arrays.asList(cart(7, "Coat", 31, 32), cart(8, "Hat", 41))) {
            db.saveOrUpdateAll(cart.getListCartDetial());
            db.saveOrUpdate(cart);
        }
        // Only the goods row is saved again here. Details 31 and 32 remain from the first save.
        db.saveOrUpdate(cart(7, "Coat 2", 31, 32));

        List<CartObj> carts = (List<CartObj>) db.findAll(CartObj.class);
        // Two rows, not three: resaving goodsId 7 replaced the row instead of adding one.
        assertEquals(2, carts.size());
        // goodsId is the key here: 7L finds the renamed coat, which lists its two details.
        CartObj coat = db.findById(CartObj.class, 7L);
        assertEquals("Coat 2", coat.getGoodsName());
        assertEquals(2, coat.getListCartDetial().size());
        assertEquals(41, db.findById(CartObj.class, 8L).getListCartDetial().get(0).getSpecialId());
        assertEquals(1, db.findAll(Selector.from(CartObjListCartDetial.class).where("goodsId", "=", 8L)).size());

        // With detail 31 deleted, goods 7 reads back only detail 32 as its first detail.
        db.deleteById(CartObjListCartDetial.class, 31L);
        assertEquals(32, db.findById(CartObj.class, 7L).getListCartDetial().get(0).getSpecialId());
    }
}
