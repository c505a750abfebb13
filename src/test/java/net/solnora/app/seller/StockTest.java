package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import net.solnora.app.seller.activity.stock.StockActivity;
import net.solnora.app.seller.activity.stock.StockAddActivity;
import net.solnora.app.seller.activity.stock.StockEditActivity;
import net.solnora.app.seller.model.DataSeller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Stock. */
public class StockTest extends ScreenTest {

    @Test
    public void stockIsAddedListedWithItsValueFilteredAndEdited() throws Exception {
        DataSeller seller = loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        apiService().stockAdd(seller.getId(), "Teh celup", 6000, 20).execute();
        ActivityController<StockActivity> stock = Robolectric.buildActivity(StockActivity.class).setup();
        RecyclerView rows = stock.get().findViewById(R.id.rv_home_promo);
        awaitRows(rows, 1);
        // 20 × Rp 6,000 = Rp 120,000, shown with dots as thousands separators.
        assertEquals("Rp 120.000", text(stock.get(), R.id.tv_total_harga));

        shadowOf(stock.get()).clickMenuItem(R.id.action_add);
        StockAddActivity add = next(stock.get(), StockAddActivity.class);
        type(add, R.id.et_qty, "10");
        type(add, R.id.et_price, "14000");
        click(add, R.id.btn_create);
        assertEquals("Nama item tidak boleh kosong!", awaitInfo());
        pressOk();
        type(add, R.id.et_name, "Gula pasir");
        type(add, R.id.et_price, "14,000");
        click(add, R.id.btn_create);
        assertEquals("Input parameter tidak valid!", awaitInfo());
        pressOk();
        // The one add request logged is the direct call above, so the app stopped both rejected
        // entries itself, without a request reaching the server.
        assertEquals(1, api.log().stream().filter(line -> line.contains("stock/add.php")).count());
        type(add, R.id.et_price, "14000");
        click(add, R.id.btn_create);
        assertEquals("Stok berhasil ditambahkan.", awaitInfo());
        pressOk();

        // Pausing and resuming is what makes the screen load the list again, which the test relies
        // on to see the new row.
        stock.pause().resume();
        awaitRows(rows, 2);
        // 120,000 + 10 × 14,000 = 260,000.
        idleUntil("the total value", () -> "Rp 260.000".equals(text(stock.get(), R.id.tv_total_harga)));
        type(stock.get(), R.id.et_filter, "gula");
        idleUntil("the filter", () -> rows.getAdapter().getItemCount() == 1);
        // The row shows the name in lower case, unlike the name typed and the edit screen's field.
        assertEquals("gula pasir", text(row(rows, 0), R.id.tv_stock));

        click(row(rows, 0));
        StockEditActivity edit = next(stock.get(), StockEditActivity.class);
        assertEquals("Gula pasir", text(edit, R.id.et_name));
        assertEquals("14000", text(edit, R.id.et_price));
        // The price becomes 15,000 and the quantity 10 + 5 = 15; the second edit takes 3 off,
        // leaving 12.
        type(edit, R.id.et_price, "15000");
        ((RadioButton) edit.findViewById(R.id.rb_plus)).setChecked(true);
        type(edit, R.id.et_qty, "5");
        click(edit, R.id.btn_create);
        assertEquals("Stok berhasil diubah.", awaitInfo());
        pressOk();
        ((RadioButton) edit.findViewById(R.id.rb_min)).setChecked(true);
        type(edit, R.id.et_qty, "3");
        click(edit, R.id.btn_create);
        assertEquals("Stok berhasil diubah.", awaitInfo());

        stock.pause().resume();
        // 20 × 6,000 + 12 × 15,000 = 120,000 + 180,000 = 300,000.
        idleUntil("the new value", () -> "Rp 300.000".equals(text(stock.get(), R.id.tv_total_harga)));
        // The filter is cleared and typed again so that it is applied to the reloaded rows.
        type(stock.get(), R.id.et_filter, "");
        type(stock.get(), R.id.et_filter, "gula");
        idleUntil("the edited row", () -> rows.getAdapter().getItemCount() == 1
                && "12".equals(text(row(rows, 0), R.id.tv_total)));
    }
}
