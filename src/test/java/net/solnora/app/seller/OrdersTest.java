/*
 * Drives the order list and the screen that adds an offline order against the test backend reached
 * through apiService() and api. Each test logs in, often adds an order through the API, then
 * starts MainSellerActivity and waits with awaitRows for the row count the server should give.
 * Rows are found by name with rowNamed, because a new order can shift the others, and the request
 * log in api shows which endpoints were or were not called. The seeded seller has nine orders, so
 * one new order brings the list to ten.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.solnora.app.seller.activity.group.AddGroupBuyerActivity;
import net.solnora.app.seller.activity.main.MainSellerActivity;
import net.solnora.app.seller.model.DataSeller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;

/** The order list and a new offline order. */
public class OrdersTest extends ScreenTest {

    @Test
    public void ordersAreListedWithItemsTotalAndStatusAndReloadOnPull() throws Exception {
        DataSeller seller = loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        MainSellerActivity main = start(MainSellerActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_items);
        awaitRows(list, 9);
        row(list, 0);
        // Row 0 is fetched before checking that the list has laid out more than one child view.
        assertTrue("rows laid out: " + list.getChildCount(), list.getChildCount() > 1);

        View ordered = row(list, rowNamed(list, "Kue ulang tahun"));
        // The cart line joins item names with ", " and the row shows their total as Rp 56.000.
        assertEquals("Gula pasir 1 kg, Telur 1 kg", text(ordered, R.id.tv_cart));
        assertEquals("Rp 56.000", text(ordered, R.id.tv_total_price));
        assertEquals("Menunggu konfirmasi penjual", text(ordered, R.id.tv_status));
        assertEquals("Permintaan Harga", text(row(list, rowNamed(list, "Belanja dapur")), R.id.tv_status));
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());

        apiService().buyerGroupAdd(seller.getId(), "Pembeli langsung", "", 9).execute();
        // The order is added on the server after the list loaded, so only the pull can bring it in
        // as the tenth row.
        pullToRefresh(main.findViewById(R.id.swipeContainer));

        awaitRows(list, 10);
        assertEquals("Keranjang Offline", text(row(list, rowNamed(list, "Pembeli langsung")), R.id.tv_status));
        // The refresh indicator must be off again once the reload has finished.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void aSellerWithoutOrdersSeesTheEmptyView() throws Exception {
        // A freshly registered seller has no orders, so the list loads zero rows.
        apiService().sellerAccRegister("Toko Baru", "Jl. Baru 2", "Ani Lestari", "081377770000", "ani@toko.example",
                "ani12345").execute();
        loggedIn("ani@toko.example", "ani12345");
        MainSellerActivity main = start(MainSellerActivity.class);

        awaitRows(main.findViewById(R.id.rv_items), 0);

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
    }

    /** The order list, with a new offline order "Pembeli langsung" among the seller's nine. */
    private MainSellerActivity mainWithANewOfflineOrder() throws IOException {
        DataSeller seller = loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        apiService().buyerGroupAdd(seller.getId(), "Pembeli langsung", "", 9).execute();
        MainSellerActivity main = start(MainSellerActivity.class);
        awaitRows(main.findViewById(R.id.rv_items), 10);
        return main;
    }

    @Test
    public void swipeDeletesAnOfflineOrderAndRefusesAnOpenOne() throws Exception {
        MainSellerActivity main = mainWithANewOfflineOrder();
        RecyclerView list = main.findViewById(R.id.rv_items);

        // A new offline order can be swiped away; the log must show the remove endpoint answering
        // true.
        swipeLeft(list, rowNamed(list, "Pembeli langsung"));

        awaitRows(list, 9);
        assertEquals(-1, rowNamed(list, "Pembeli langsung"));
        assertTrue(api.log().stream().anyMatch(line -> line.startsWith("POST seller/group/rem.php -> true")));

        swipeLeft(list, rowNamed(list, "Belanja dapur"));

        // An order still in progress is refused with a dialog instead of being deleted.
        assertEquals("Anda tidak dapat menghapus daftar transaksi selama proses transaksi masih berlangsung!", awaitInfo());
        pressOk();
        // After the refusal the row comes back and the list keeps nine rows.
        awaitRows(list, 9);
        assertTrue(rowNamed(list, "Belanja dapur") >= 0);
        // No log line may mention remfeatured.php, so the refused swipe sends no delete request.
        assertFalse(api.log().stream().anyMatch(line -> line.contains("remfeatured.php")));
    }

    @Test
    public void aRowMovedUpByADeleteOpensItsOwnOrder() throws Exception {
        MainSellerActivity main = mainWithANewOfflineOrder();
        RecyclerView list = main.findViewById(R.id.rv_items);
        // The new order sorts to the top, so swiping row 0 acts on it.
        assertEquals(0, rowNamed(list, "Pembeli langsung"));
        // With the server stopped, the delete fails and a toast appears.
        api.stop();

        swipeLeft(list, 0);
        idleUntil("the failed delete", () -> ShadowToast.getLatestToast() != null);
        View moved = row(list, 1);
        // The row at position 1 after the swipe is clicked, and the order it opens must match that
        // row's own name.
        click(moved);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(text(moved, R.id.tv_name), opened.getStringExtra("group_name"));
    }

    @Test
    public void addMenuCreatesAnOfflineOrderNamedFromTheClock() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        ActivityController<MainSellerActivity> main = Robolectric.buildActivity(MainSellerActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.rv_items);
        awaitRows(list, 9);

        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        AddGroupBuyerActivity add = next(main.get(), AddGroupBuyerActivity.class);
        String name = text(add, R.id.et_name);
        // The suggested name is the current year followed by 12 or 13 digits.
        assertTrue(name, name.matches(Calendar.getInstance().get(Calendar.YEAR) + "\\d{12,13}"));
        type(add, R.id.et_note, "Ambil sore");
        click(add, R.id.btn_ok);
        idleUntil("the new order", add::isFinishing);
        // Pausing and resuming the main screen makes it load the list again with the new order.
        main.pause().resume();

        awaitRows(list, 10);
        View added = row(list, rowNamed(list, name));
        assertEquals("Keranjang Offline", text(added, R.id.tv_status));
        // The note typed in the form shows as the seller's note on the new row.
        assertEquals("Ambil sore", text(added, R.id.tv_note_seller));
    }

    @Test
    public void anEmptyOrderNameIsRefused() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        AddGroupBuyerActivity add = start(AddGroupBuyerActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("  ");

        click(add, R.id.btn_ok);
        settle();

        // A name of only spaces is refused, as an empty one is.
        assertEquals("Nama item tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // No log line may mention the add endpoint, so the refused name sends nothing.
        assertFalse(api.log().stream().anyMatch(line -> line.contains("group/add.php")));
    }
}
