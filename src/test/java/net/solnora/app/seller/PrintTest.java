/*
 * Prints a receipt from an offline order's item screen over a Bluetooth socket supplied by
 * Robolectric and ShadowPrinterDevice. saleWithItems logs in, creates an order with three items
 * through the API and opens ItemActivity on it. The print menu needs Bluetooth on, then a printer
 * picked in DeviceListActivity whose result is passed back to ItemActivity, then an open link;
 * only after that does a second print write bytes to the socket. Each test reads the socket's
 * output sink to check what was sent, and one of them changes the default time zone, which the
 * @After method restores.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import net.solnora.app.seller.activity.offline.ItemActivity;
import net.solnora.app.seller.activity.printer.DeviceListActivity;
import net.solnora.app.seller.model.DataSeller;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/** Printing a receipt. */
@Config(shadows = ShadowPrinterDevice.class)
public class PrintTest extends ScreenTest {

    /**
     * The printer's address; it is also the key from which the test gets the same device and
     * socket that the app uses.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    /**
     * The UUID the test passes when it creates the socket it watches for the link and the receipt
     * bytes.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Taken when the test object is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private ItemActivity saleWithItems() throws Exception {
        DataSeller seller = loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        String groupId = apiService().buyerGroupAdd(seller.getId(), "Pembeli langsung", "", 9).execute().body().getData()
                .getString("group_id");
        apiService().sellerItemAdd("", groupId, seller.getId(), "", "Gula pasir", 3, 14000, 1).execute();
        // Telur is added with 0 as its last argument where the other two have 1, and neither the
        // receipt nor the total counts it.
        apiService().sellerItemAdd("", groupId, seller.getId(), "", "Telur", 2, 25000, 0).execute();
        apiService().sellerItemAdd("", groupId, seller.getId(), "", "Teh celup", 1, 6000, 1).execute();
        ItemActivity items = start(ItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra("group_id", groupId));
        // Three rows show, Telur included, though only two of them are printed.
        awaitRows(items.findViewById(R.id.rv_items), 3);
        return items;
    }

    @After
    public void restoreTimeZone() {
        // setDefault changes the zone for the whole JVM, so it has to be put back for the tests
        // that follow.
        TimeZone.setDefault(zone);
    }

    @Test
    public void aReceiptIsPrintedOnThePairedPrinterPickedFromTheList() throws Exception {
        // The offset is chosen so that (now + offset) mod one day is 16:00; for example, at 10:30
        // UTC, 16h − 10.5h + 12h = 17.5h, and 17.5h − 12h gives +05:30, which makes it 16:00 local
        // time.
        long dayMillis = 24 * 3600_000L, now = System.currentTimeMillis();
        // A zone where it is 16:00 now, so a 12-hour clock would print 04.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(16 * 3600_000L - now + 12 * 3600_000L, dayMillis)
                - 12 * 3600_000L), "afternoon"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("Printer 58mm");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        ItemActivity items = saleWithItems();

        // The first print finds no connected printer, so it shows a dialog and, once OK is
        // pressed, starts the device list for a result.
        shadowOf(items).clickMenuItem(R.id.action_print);
        awaitInfo();
        AlertDialog notConnected = (AlertDialog) infoDialog();
        assertEquals("Anda belum terhubung dengan printer!", shadowOf(notConnected).getTitle().toString());
        pressOk();
        ShadowActivity.IntentForResult search = shadowOf(items).getNextStartedActivityForResult();
        DeviceListActivity devices = start(DeviceListActivity.class, search.intent);
        ListView list = (ListView) ((android.view.ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        // Each entry in the list is the device name and address on two lines.
        assertEquals("Printer 58mm\n" + PRINTER, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        // Robolectric does not deliver the result by itself, so the device list's result is handed
        // to ItemActivity by hand.
        shadowOf(items).receiveResult(search.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // This socket is the one the app connects to, which is why waiting on its link works.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
        idleUntil("the printer's link", socket::isConnected);
        settle();

        shadowOf(items).clickMenuItem(R.id.action_print);
        // Bytes written by the app to the socket can be read back from this stream.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        idleUntil("the receipt", () -> {
            try {
                return sink.available() > 0;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        settle();
        // All available bytes are read at once, and the read must return exactly that count.
        byte[] bytes = new byte[sink.available()];
        assertEquals(bytes.length, sink.read(bytes));
        String[] receipt = new String(bytes, StandardCharsets.UTF_8).split("\n");

        // Each receipt line is 32 characters wide; the shop name is centred.
        assertEquals("           Toko Budi            ", receipt[0]);
        assertEquals("--------------------------------", receipt[1]);
        // The time is printed on a 24-hour clock, so 16 shows here and not 04.
        assertTrue(receipt[2], receipt[2].startsWith(new SimpleDateFormat("yyyy-MM-dd              16:").format(new Date())));
        assertEquals("Gula pasir", receipt[4]);
        // Quantity, unit price and line total: 3 × 14000 = 42.000.
        assertEquals("   x3    14000            42.000", receipt[5]);
        assertEquals("Teh celup", receipt[6]);
        assertEquals("   x1     6000             6.000", receipt[7]);
        assertEquals("--------------------------------", receipt[8]);
        // Only the two printed items are summed: 42.000 + 6.000 = 48.000, which matches the
        // screen's total.
        assertEquals("   Total harga            48.000", receipt[9]);
        assertEquals("Rp 48.000", text(items, R.id.tv_total_harga));
        assertNull(infoDialog());

        service.onDestroy();
        // Destroying the service must close the printer link.
        idleUntil("the printer's link to close", () -> !socket.isConnected());
    }

    @Test
    public void aPrinterThatCannotBeReachedLeavesPrintAskingForOne() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.close();
        // Every connect on this socket fails, so picking the printer never opens a link.
        shadowOf(socket).setConnectException(new IOException("printer off"));
        ItemActivity items = saleWithItems();
        shadowOf(items).clickMenuItem(R.id.action_print);
        awaitInfo();
        pressOk();
        ShadowActivity.IntentForResult search = shadowOf(items).getNextStartedActivityForResult();
        Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PRINTER);
        // The device list's result is faked with the printer's address instead of starting that
        // screen.
        shadowOf(items).receiveResult(search.intent, Activity.RESULT_OK, picked);
        settle();

        shadowOf(items).clickMenuItem(R.id.action_print);

        awaitInfo();
        assertEquals("Anda belum terhubung dengan printer!", shadowOf((AlertDialog) infoDialog()).getTitle().toString());
        // The second print asks for a printer again and writes nothing to the socket.
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
    }

    @Test
    public void withBluetoothOffPrintAsksToTurnItOnAndSendsNothing() throws Exception {
        // Bluetooth is off by default here, because the adapter is never enabled.
        ItemActivity items = saleWithItems();

        shadowOf(items).clickMenuItem(R.id.action_print);
        settle();

        Intent asked = shadowOf(items).getNextStartedActivityForResult().intent;
        // Printing asks the system to turn Bluetooth on instead of showing the printer dialog.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        assertNull(infoDialog());
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(SERIAL_PORT)).getOutputStreamSink().available());
    }
}
