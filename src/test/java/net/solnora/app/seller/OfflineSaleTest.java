/*
 * Walks an offline sale through its screens: the item list of an order, the stock picker with its
 * filter, the add-item form, and the checkout with its change. Both tests first call offlineOrder,
 * which logs in, creates a buyer group by API and keeps the seller for later API calls. Items are
 * added through the screens or straight through the API, and totals are read back as formatted
 * text after ItemActivity is paused and resumed so that it reloads. The checkout test also checks
 * that a refused payment sends no status request and that a paid order shows as finished in the
 * order list.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.solnora.app.seller.activity.main.MainSellerActivity;
import net.solnora.app.seller.activity.offline.AddItemActivity;
import net.solnora.app.seller.activity.offline.AddItemMainBuyerActivity;
import net.solnora.app.seller.activity.offline.ConfirmActivity;
import net.solnora.app.seller.activity.offline.ItemActivity;
import net.solnora.app.seller.model.DataSeller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Offline sale items and the offline checkout. */
public class OfflineSaleTest extends ScreenTest {

    /**
     * Set by offlineOrder, so every test must call that first before it uses the seller's id.
     */
    private DataSeller seller;

    private String offlineOrder() throws Exception {
        seller = loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        // The new group id comes from the data of the reply, so the screens under test can be
        // opened on exactly this order.
        return apiService().buyerGroupAdd(seller.getId(), "Pembeli langsung", "", 9).execute().body().getData()
                .getString("group_id");
    }

    /** Types as a person does, one key at a time. */
    private static void typeKeys(AddItemMainBuyerActivity screen, String keys) {
        EditText filter = screen.findViewById(R.id.et_filter);
        for (char key : keys.toCharArray()) {
            // Appending one character at a time, with a pause after each, lets the screen filter
            // after every key as it would for a real person.
            filter.append(String.valueOf(key));
            settleBriefly();
        }
    }

    private static void settleBriefly() {
        // The wait is real wall-clock time, about 100 ms, during which idleUntil keeps running the
        // main looper.
        long end = System.currentTimeMillis() + 100;
        idleUntil("the filter", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void stockAndManualItemsAreAddedListedAndSwipedAway() throws Exception {
        String groupId = offlineOrder();
        apiService().stockAdd(seller.getId(), "Gula pasir", 14000, 10).execute();
        apiService().stockAdd(seller.getId(), "Teh celup", 6000, 20).execute();
        MainSellerActivity main = start(MainSellerActivity.class);
        RecyclerView orders = main.findViewById(R.id.rv_items);
        // Ten rows: the seller's nine seeded orders plus the one just added.
        awaitRows(orders, 10);
        click(row(orders, rowNamed(orders, "Pembeli langsung")));
        ActivityController<ItemActivity> items = Robolectric.buildActivity(ItemActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
        idleUntil("the ITEM button", () -> items.get().findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);

        click(items.get(), R.id.btn_add);
        AddItemMainBuyerActivity picker = next(items.get(), AddItemMainBuyerActivity.class);
        RecyclerView stock = picker.findViewById(R.id.rv_home_promo);
        // Both stock items show until the filter is typed; "gula" leaves only one of them.
        awaitRows(stock, 2);
        typeKeys(picker, "gula");
        awaitRows(stock, 1);
        click(row(stock, 0));
        AddItemActivity add = next(picker, AddItemActivity.class);
        assertEquals("Gula pasir", text(add, R.id.et_name));
        assertFalse(add.findViewById(R.id.et_name).isEnabled());
        // A stock item's name and price come from stock and cannot be edited; the price 14000
        // shows formatted as "Rp 14.000".
        assertEquals("Rp 14.000", text(add, R.id.et_price));
        assertFalse(add.findViewById(R.id.et_price).isEnabled());
        type(add, R.id.et_qty, "0");
        click(add, R.id.btn_ok);
        assertEquals("Qty tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        // The toast is reset, so the next assertion sees a fresh toast for "." rather than the one
        // left from "0".
        ShadowToast.reset();
        type(add, R.id.et_qty, ".");
        click(add, R.id.btn_ok);
        assertEquals("Qty tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_qty, "2");
        click(add, R.id.btn_ok);
        idleUntil("the item", add::isFinishing);

        // Pausing and resuming makes ItemActivity load its items again; 2 × 14000 gives the total
        // of Rp 28.000.
        items.pause().resume();
        RecyclerView list = items.get().findViewById(R.id.rv_items);
        awaitRows(list, 1);
        assertEquals("Rp 28.000", text(items.get(), R.id.tv_total_harga));

        click(items.get(), R.id.btn_add);
        picker = next(items.get(), AddItemMainBuyerActivity.class);
        awaitRows(picker.findViewById(R.id.rv_home_promo), 2);
        typeKeys(picker, "roti");
        // "roti" matches no stock, so the manual-item row appears and its button opens the form
        // with the typed text as the name.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_manual).getVisibility());
        click(picker, R.id.btn_add);
        add = next(picker, AddItemActivity.class);
        assertEquals("roti", text(add, R.id.et_name));
        type(add, R.id.et_name, "Roti tawar");
        type(add, R.id.et_price, "15000");
        type(add, R.id.et_qty, "1");
        click(add, R.id.btn_ok);
        idleUntil("the manual item", add::isFinishing);

        items.pause().resume();
        // Rp 28.000 for the sugar plus 15000 × 1 for the bread gives Rp 43.000.
        idleUntil("2 rows", () -> list.getAdapter().getItemCount() == 2
                && "Rp 43.000".equals(text(items.get(), R.id.tv_total_harga)));

        // Swiping row 0 removes the sugar, the first item added, and leaves Rp 15.000.
        swipeLeft(list, 0);

        idleUntil("the total after the swipe", () -> "Rp 15.000".equals(text(items.get(), R.id.tv_total_harga)));
        awaitRows(list, 1);
        assertEquals("Roti tawar", text(row(list, 0), R.id.tv_name));
        // The server also holds a single item now, so the swipe deleted on the server and not only
        // in the list.
        assertEquals(1, apiService().sellerItemList(groupId, seller.getId()).execute().body().getDatas().length());
    }

    @Test
    public void checkoutComputesChangeRefusesShortPaymentAndFinishesTheOrder() throws Exception {
        String groupId = offlineOrder();
        // One item worth 2 × 14000 = 28000 is added by API, so the checkout starts from Rp 28.000.
        apiService().sellerItemAdd("", groupId, seller.getId(), "", "Gula pasir", 2, 14000, 1).execute();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra("group_id", groupId);
        ActivityController<ItemActivity> items = Robolectric.buildActivity(ItemActivity.class, open).setup();
        idleUntil("the ORDER button", () -> items.get().findViewById(R.id.btn_update).getVisibility() == View.VISIBLE
                && "Rp 28.000".equals(text(items.get(), R.id.tv_total_harga)));

        click(items.get(), R.id.btn_update);
        ConfirmActivity confirm = next(items.get(), ConfirmActivity.class);
        assertEquals("28.000", text(confirm, R.id.tv_total));
        type(confirm, R.id.et_jumlah, "0");
        // A payment of zero is cleared from the field, and so is 90000001, so neither value is
        // accepted.
        assertEquals("", text(confirm, R.id.et_jumlah));
        type(confirm, R.id.et_jumlah, "90000001");
        assertEquals("", text(confirm, R.id.et_jumlah));
        type(confirm, R.id.et_jumlah, "20000");
        // Change is payment minus total: 20000 − 28000 shows as -8.000.
        assertEquals("-8.000", text(confirm, R.id.tv_kembalian));
        click(confirm, R.id.btn_buy);
        assertEquals("Uang pembayaran kurang!", awaitInfo());
        pressOk();
        // A press of the call key also runs the payment check: the screen stays open and shows the
        // same refusal again.
        confirm.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        assertFalse(confirm.isFinishing());
        assertEquals("Uang pembayaran kurang!", awaitInfo());
        pressOk();
        // No order status request is sent while the payment is short.
        assertFalse(api.log().stream().anyMatch(line -> line.contains("group/status.php")));

        type(confirm, R.id.et_jumlah, "30000");
        // 30000 − 28000 gives a change of 2.000.
        assertEquals("2.000", text(confirm, R.id.tv_kembalian));
        click(confirm, R.id.btn_buy);

        assertEquals("Order telah berhasil.\nUang kembalian sebesar:\nRp 2.000", awaitInfo());
        items.pause().resume();
        idleUntil("paid and change", () -> "Rp 30.000".equals(text(items.get(), R.id.tv_total_bayar))
                && "Rp 2.000".equals(text(items.get(), R.id.tv_total_kembalian)));
        // Once paid, the order button is hidden, so the order cannot be checked out a second time.
        assertEquals(View.GONE, items.get().findViewById(R.id.btn_update).getVisibility());
        MainSellerActivity main = start(MainSellerActivity.class);
        RecyclerView orders = main.findViewById(R.id.rv_items);
        awaitRows(orders, 10);
        // In the order list, the paid offline order now carries the finished offline status.
        assertEquals("Selesai Offline", text(row(orders, rowNamed(orders, "Pembeli langsung")), R.id.tv_status));
    }
}
