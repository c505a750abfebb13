/*
 * Builds a list of the phone's paired Bluetooth devices, each row showing the name above the
 * address. The screen finishes with the tapped device as its result.
 */
package net.solnora.app.seller.activity.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with the device's address in
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pilih printer");
        // Set first, so that leaving with back, or with no device to tap, returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // devices and names are filled in the same order, so a row's position also indexes its
        // device.
        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, or no bonded set, both lists stay empty and the screen shows
        // no rows.
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A tap replaces the cancelled result with RESULT_OK and closes the screen at once.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        setContentView(listView);
    }
}
