package net.solnora.app.seller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * The paired printer, as the host's Bluetooth gives it: Robolectric models only the secure RFCOMM
 * socket of a device, and this printer takes the insecure connection QService asks for on that
 * same socket.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice {

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return createRfcommSocketToServiceRecord(uuid);
    }
}
