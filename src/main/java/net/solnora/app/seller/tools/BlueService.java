/*
 * Keeps one RFCOMM link to a printer using two threads. connect() cancels whatever runs and starts
 * a ConnectThread; on success that thread hands its socket to connected(), which starts a
 * ConnectedThread that reads until the link breaks. Every state change and event is posted to the
 * handler. The service's lock guards state and both thread fields, and each thread checks that it
 * is still the current one before reporting, so an attempt or link that was replaced or stopped
 * stays silent.
 */
package net.solnora.app.seller.tools;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * QService's Bluetooth link to the printer: one RFCOMM (serial port profile) connection at a time.
 * It reports to the handler it is given: MESSAGE_STATE_CHANGE (arg1 the new state),
 * MESSAGE_DEVICE_NAME, MESSAGE_READ, MESSAGE_WRITE and MESSAGE_TOAST when a link fails or is lost.
 */
public class BlueService {

    /** The state numbers, as QService compares them. */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * The standard Serial Port Profile service UUID, used by both the secure and the insecure
     * socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * One of the STATE_ values, read and written only under the lock.
     */
    private int state;

    public BlueService(Context context, Handler handler) {
        this.handler = handler;
        this.state = STATE_NONE;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Every change is also posted as MESSAGE_STATE_CHANGE, with the new state in arg1 and -1 in
     * arg2.
     */
    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(Static.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /**
     * Drops any link or attempt and connects to the device on a thread of its own.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Cancelling first keeps one connection at a time, and the old threads stop being current,
        // so their later failures report nothing.
        cancelThreads();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called by ConnectThread with the lock held; the device name goes out before the
     * STATE_CONNECTED change.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(Static.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Static.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Writes to the printer; nothing happens without a link.
     */
    public void write(byte[] out) {
        // The thread is taken under the lock but written to outside it, so a slow write does not
        // hold up connect or stop.
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Closing each socket is what unblocks a thread stuck in connect or read; every caller already
     * holds the lock.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * The toast message goes out first, then the state drops to STATE_NONE.
     */
    private void failed(String message) {
        Message msg = handler.obtainMessage(Static.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Static.TOAST, message);
        msg.setData(bundle);
        handler.sendMessage(msg);
        synchronized (this) {
            cancelThreads();
            setState(STATE_NONE);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final boolean secure;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            this.secure = secure;
        }

        @Override
        public void run() {
            try {
                socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException | SecurityException e) {
                // Closes the half-made socket; if connect or stop has already replaced this
                // attempt, it returns without a toast.
                cancel();
                synchronized (BlueService.this) {
                    if (connectThread != this) return;
                }
                failed("Unable to connect device");
                return;
            }
            // Checked and handed over under one lock, so a stop cannot slip in between.
            synchronized (BlueService.this) {
                if (connectThread != this) return;
                connected(socket, device);
            }
        }

        void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = in.read(buffer);
                    // read returns -1 at end of stream, which is treated as a lost link.
                    if (bytes < 0) throw new IOException("closed");
                    // buffer is reused for every read, so each message carries a full 1024-byte
                    // copy with the valid count in arg1; for example, 20 bytes read arrive with
                    // arg1 20.
                    handler.obtainMessage(Static.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
                } catch (IOException e) {
                    synchronized (BlueService.this) {
                        // After cancel closes the socket, read throws here, and this check keeps
                        // that expected end quiet.
                        if (connectedThread != this) return;
                    }
                    failed("Device connection was lost");
                    return;
                }
            }
        }

        void write(byte[] bytes) {
            try {
                // The bytes are flushed at once and echoed to the handler as MESSAGE_WRITE.
                out.write(bytes);
                out.flush();
                handler.obtainMessage(Static.MESSAGE_WRITE, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                failed("Device connection was lost");
            }
        }

        void cancel() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
