/*
 * Robolectric tests of handling a buyer's order. open logs in, picks the order by name from the
 * main list and opens its ItemSellerActivity. price fills in one item through PriceItemActivity,
 * and submit runs StatusActivity and hands its result back. statusOf reads an order's status
 * straight from the API, so each check sees what was saved rather than what a screen shows.
 * Opening an order again starts from a fresh login and main screen.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.solnora.app.seller.activity.group.ImageViewActivity;
import net.solnora.app.seller.activity.group.ItemSellerActivity;
import net.solnora.app.seller.activity.group.StatusActivity;
import net.solnora.app.seller.activity.item.PriceItemActivity;
import net.solnora.app.seller.activity.main.MainSellerActivity;
import net.solnora.app.seller.model.DataSeller;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A buyer's order. */
public class BuyerOrderTest extends ScreenTest {

    /**
     * Set by open, since statusOf needs the seller's id.
     */
    private DataSeller seller;

    /** Taps the order named name in the order list, which opens ItemSellerActivity. */
    private ActivityController<ItemSellerActivity> open(String name) throws Exception {
        seller = loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        MainSellerActivity main = start(MainSellerActivity.class);
        RecyclerView orders = main.findViewById(R.id.rv_items);
        // Waits for the main list to hold 9 orders before picking one by name.
        awaitRows(orders, 9);
        click(row(orders, rowNamed(orders, name)));
        // Built from the intent the row tap started, as a controller so tests can pause and resume
        // it.
        ActivityController<ItemSellerActivity> order = Robolectric.buildActivity(ItemSellerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The order counts as open once rv_items has an adapter.
        idleUntil("the items", () -> ((RecyclerView) order.get().findViewById(R.id.rv_items)).getAdapter() != null);
        return order;
    }

    private int statusOf(String name) throws Exception {
        // A synchronous Retrofit call through execute; the group whose name matches gives its
        // status.
        JSONArray groups = apiService().sellerGroupList(seller.getId()).execute().body().getDatas();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (name.equals(group.getString("name"))) return group.getInt("status");
        }
        throw new AssertionError("no order " + name);
    }

    /** Submits the order: StatusActivity opens, sends the new status, and hands its result back. */
    private void submit(ItemSellerActivity order, boolean cancel) {
        click(order, R.id.btn_submit);
        // The submit button starts StatusActivity for a result. Robolectric runs no activity
        // stack, so the test starts it from that intent and later delivers its result by hand.
        Intent intent = shadowOf(order).getNextStartedActivityForResult().intent;
        StatusActivity status = start(StatusActivity.class, intent);
        if (cancel) click(status, R.id.rb_cancel);
        click(status, R.id.btn_update);
        idleUntil("the new status", status::isFinishing);
        // The order screen must finish once it receives the result.
        shadowOf(order).receiveResult(intent, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertTrue(order.isFinishing());
    }

    /**
     * Taps the item row at position, types a price and a note, marks the item ready or not, and
     * waits for the item screen to close.
     */
    private static void price(ItemSellerActivity order, int position, String price, String note, boolean ready) {
        click(row(order.findViewById(R.id.rv_items), position));
        PriceItemActivity item = next(order, PriceItemActivity.class);
        type(item, R.id.et_price, price);
        type(item, R.id.et_note, note);
        click(item, ready ? R.id.rb_ready : R.id.rb_not_ready);
        click(item, R.id.btn_update);
        idleUntil("the price", item::isFinishing);
    }

    @Test
    public void pricesAreSentAndTheRequestAnswered() throws Exception {
        ActivityController<ItemSellerActivity> order = open("Belanja dapur");
        RecyclerView items = order.get().findViewById(R.id.rv_items);
        awaitRows(items, 2);
        assertEquals("Siti Aminah", text(order.get(), R.id.tv_contact_name));
        assertEquals("Jl. Melati 5, Bandung", text(order.get(), R.id.tv_contact_address));
        assertEquals(View.GONE, order.get().findViewById(R.id.ll_payment).getVisibility());
        click(order.get(), R.id.btn_submit);
        // Submitting before every item has a price is refused.
        assertEquals("Anda belum selesai memasukkan harga!", awaitInfo());
        pressOk();

        price(order.get(), 0, "65000", "Beras pandan wangi", true);
        price(order.get(), 1, "32000", "Sedang kosong", false);
        order.pause().resume();
        // The wait covers both the reload after the resume and the first row's new price.
        idleUntil("the prices", () -> items.getAdapter().getItemCount() == 2
                && "Rp 65.000".equals(text(row(items, 0), R.id.tv_price)));
        assertEquals("Beras pandan wangi", text(row(items, 0), R.id.tv_note));
        assertEquals("ada", text(row(items, 0), R.id.tv_status));
        assertEquals("kosong", text(row(items, 1), R.id.tv_status));
        // Only the ready item counts toward the total: 65000 is ready and 32000 is not, so the
        // total is Rp 65.000 rather than Rp 97.000.
        assertEquals("Rp 65.000", text(order.get(), R.id.tv_total_price));

        submit(order.get(), false);

        assertEquals(2, statusOf("Belanja dapur"));
    }

    @Test
    public void anOrderMovesOnOrIsCancelledAndItsPaymentAndAddressCanBeSeen() throws Exception {
        ActivityController<ItemSellerActivity> order = open("Kue ulang tahun");
        // This order shows its payment block once loaded, unlike the first test's order, whose
        // block stays GONE.
        idleUntil("the payment", () -> order.get().findViewById(R.id.ll_payment).getVisibility() == View.VISIBLE);
        assertEquals("Rp 56.000", text(order.get(), R.id.tv_nominal));

        click(order.get(), R.id.ibtn_copy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // ibtn_copy puts the buyer's address on the clipboard.
        assertEquals("Jl. Melati 5, Bandung", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(order.get(), R.id.ibtn_url);
        ImageViewActivity proof = next(order.get(), ImageViewActivity.class);
        ImageView image = (ImageView) ((android.view.ViewGroup) proof.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil("the proof image", () -> image.getDrawable() != null);
        // A bitmap 64 pixels wide shows that the proof image was fetched and decoded.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Two submits in a row move this order from 4 to 5, and a cancel puts Stok warung at 6.
        submit(order.get(), false);
        assertEquals(4, statusOf("Kue ulang tahun"));
        // Each further submit needs a freshly opened order, since the previous order screen has
        // finished.
        submit(open("Kue ulang tahun").get(), false);
        assertEquals(5, statusOf("Kue ulang tahun"));
        submit(open("Stok warung").get(), true);
        assertEquals(6, statusOf("Stok warung"));
    }
}
