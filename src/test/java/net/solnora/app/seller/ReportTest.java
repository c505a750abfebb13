/*
 * Walks the sales reports from year to month to day to the items of one order, and checks that the
 * year popup changes the year. chooseYear and findList open the popup and click an entry by its
 * title. Each deeper screen is reached by clicking a row and taking the next started activity, and
 * the totals carried through the levels must agree. The last test points ApiClient at a local
 * socket that never answers, so it can close the screen while a request is still open.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import net.solnora.app.seller.activity.main.MainSellerActivity;
import net.solnora.app.seller.activity.report.TrxActivity;
import net.solnora.app.seller.activity.report.TrxDSActivity;
import net.solnora.app.seller.activity.report.TrxItemActivity;
import net.solnora.app.seller.activity.report.TrxMSActivity;
import net.solnora.app.seller.api.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Sales reports. */
public class ReportTest extends ScreenTest {

    /** Taps the year, then the entry of the popup menu that shows. */
    private static void chooseYear(TrxActivity reports, String year) {
        // Tapping the year opens a popup; the latest popup window is its content.
        click(reports, R.id.tv_year);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list may be nested inside the popup's content, so it is found by searching the view
        // tree.
        ListView entries = findList(popup.getContentView());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are matched by title, so a missing year fails with the name of that year.
            if (year.equals(((MenuItem) entries.getAdapter().getItem(i)).getTitle().toString())) {
                entries.performItemClick(null, i, entries.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no entry " + year);
    }

    private static ListView findList(View view) {
        // A depth-first search returns the first ListView found, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void reportsGoFromYearToMonthToDayToOrderItems() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        MainSellerActivity main = start(MainSellerActivity.class);
        click(main, R.id.ibtn_report);
        TrxActivity reports = next(main, TrxActivity.class);
        // The screen opens on 2022, the year that holds the seeded sales.
        assertEquals("2022", text(reports, R.id.tv_year));
        RecyclerView months = reports.findViewById(R.id.rv_home_promo);
        awaitRows(months, 2);
        assertEquals("Februari 2022", text(row(months, 0), R.id.tv_month));
        View august = row(months, 1);
        assertEquals("Agustus 2022", text(august, R.id.tv_month));
        assertEquals("2", text(august, R.id.tv_trx));
        // August has two transactions totalling Rp 101.000.
        assertEquals("Rp 101.000", text(august, R.id.tv_total));

        click(august);
        TrxMSActivity month = next(reports, TrxMSActivity.class);
        assertEquals("Rp 101.000", text(month, R.id.tv_total));
        RecyclerView days = month.findViewById(R.id.rv_home_promo);
        awaitRows(days, 1);
        assertEquals("17 Agustus 2022", text(row(days, 0), R.id.tv_month));
        // Both August transactions fall on one day, so the month shows a single row.
        assertEquals("2", text(row(days, 0), R.id.tv_trx));

        click(row(days, 0));
        TrxDSActivity day = next(month, TrxDSActivity.class);
        RecyclerView orders = day.findViewById(R.id.rv_home_promo);
        awaitRows(orders, 2);
        assertEquals("2", text(day, R.id.tv_trx));
        assertEquals("Rp 101.000", text(day, R.id.tv_total));
        View morning = row(orders, 0);
        assertEquals("Siti Aminah (Belanja pagi)", text(morning, R.id.tv_name));
        assertEquals("Beras 5 kg, Garam, Cabai", text(morning, R.id.tv_items));
        // The first order is Rp 71.000, so the second must be 101.000 − 71.000 = 30.000.
        assertEquals("Rp 71.000", text(morning, R.id.tv_total));

        click(morning);
        TrxItemActivity items = next(day, TrxItemActivity.class);
        RecyclerView rows = items.findViewById(R.id.rv_home_promo);
        awaitRows(rows, 3);
        // The order has three items; the first is Rp 65.000, so the other two add up to 6.000.
        assertEquals("3", text(items, R.id.tv_trx));
        assertEquals("Rp 71.000", text(items, R.id.tv_total));
        assertEquals("Beras 5 kg", text(row(rows, 0), R.id.tv_name));
        assertEquals("Rp 65.000", text(row(rows, 0), R.id.tv_total));
    }

    @Test
    public void theYearPopupChangesTheYearAndAYearWithoutOrdersShowsTheEmptyText() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        TrxActivity reports = start(TrxActivity.class);
        RecyclerView months = reports.findViewById(R.id.rv_home_promo);
        awaitRows(months, 2);

        chooseYear(reports, "2019");

        // 2019 has no sales, so the list is hidden and the empty text is shown.
        awaitRows(months, 0);
        assertEquals("2019", text(reports, R.id.tv_year));
        assertEquals(View.VISIBLE, reports.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, months.getVisibility());

        chooseYear(reports, "2018");

        // Choosing 2018 shows its single month and hides the empty text again.
        awaitRows(months, 1);
        assertEquals("Maret 2018", text(row(months, 0), R.id.tv_month));
        assertEquals("Rp 14.000", text(row(months, 0), R.id.tv_total));
        assertEquals(View.GONE, reports.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void leavingTheReportsBeforeTheServerAnswersIsNoCrash() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        // An ephemeral loopback port with a backlog of 1 accepts the connection but never replies.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Setting the property sends the app's API calls to the silent socket.
            System.setProperty(ApiClient.API_URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<TrxActivity> reports = Robolectric.buildActivity(TrxActivity.class).setup();
            // accept blocks until the screen's report request has connected.
            Socket request = silent.accept();
            // The screen is destroyed first, so closing the socket afterwards makes the request
            // fail after the screen has gone.
            reports.pause().stop().destroy();
            request.close();
        }

        settle();

        // The failure that arrives late must not show a toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
