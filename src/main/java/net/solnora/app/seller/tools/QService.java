/*
 * Holds the Bluetooth printer link and serves activities through a Messenger. Requests arrive on
 * ActivityHandler. The first must be SERVICE_ADDHANDLER, which registers the handler that receives
 * replies; later requests connect by MAC, disconnect, send a raw command or print a cart. Carts
 * are formatted by Print.printFormat1 and written through BlueService. BlueService events come
 * back on btHandler and are passed on as BLUETOOTH_STATE replies. Only the handler registered last
 * gets replies.
 */
package net.solnora.app.seller.tools;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;

import org.json.JSONArray;

public class QService extends Service {

  /**
   * Request codes, read from what on incoming messages.
   */
  public static final int SERVICE_ADDHANDLER     = 1000;
  public static final int SERVICE_BLUETOOTH      = 1002;
  public static final int BLUETOOTH_CONNECT      = 1003;
  public static final int BLUETOOTH_DISCONNECT   = 1004;
  public static final int BLUETOOTH_COMMAND      = 1005;
  public static final int BLUETOOTH_PRINT_CART     = 1006;
  public static final int BLUETOOTH_RECONNECT      = 1007;

  /**
   * Result codes, sent in arg1 of replies.
   */
  public static final int SERVICE_ERROR          = -1;
  public static final int SERVICE_OK             = 0;
  public static final int SERVICE_NOT_SUPPORT    = -2;
  public static final int BLUETOOTH_REQUEST_ENABLE = 2001;
  public static final int BLUETOOTH_NOT_SUPPORT    = 1005;
  /**
   * Used both as a request code and as the code of state replies.
   */
  public static final int BLUETOOTH_STATE = 3002;

  /**
   * Sent in arg1 of BLUETOOTH_STATE replies; blueService.getState() is also compared with
   * BLUETOOTH_STATE_CONNECTED before any write.
   */
  public static final int BLUETOOTH_STATE_NONE = -1;
  public static final int BLUETOOTH_STATE_DISCONNECTED = 0;
  public static final int BLUETOOTH_STATE_CONNECTING = 2;
  public static final int BLUETOOTH_STATE_CONNECTED = 3;


  private String mConnectedDeviceName;
  private Context context;
  private Messenger messenger = new Messenger(new ActivityHandler());
  /**
   * Null until the first SERVICE_ADDHANDLER, so sendtoActivity drops every reply before then.
   */
  private Messenger activityMessenger;
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothDevice btDevice;
  private BlueService blueService;
  /**
   * The adapter is looked up only on the first SERVICE_ADDHANDLER; later ones just replace the
   * reply messenger.
   */
  private boolean isFirstTime;

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
    isFirstTime = true;
    blueService = new BlueService(context,btHandler);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      // permitAll turns off thread-policy checks for the main thread, so blocking I/O there is not
      // flagged.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }
  }

  private Handler btHandler = new Handler(){

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case Static.MESSAGE_WRITE:
          byte[] writeBuf = (byte[]) msg.obj;
          String writeMessage = new String(writeBuf);
          break;
        case Static.MESSAGE_READ:
          byte[] readBuf = (byte[]) msg.obj;
          String readMessage = new String(readBuf, 0, msg.arg1);
          break;
        case Static.MESSAGE_STATE_CHANGE:
          // arg1 carries the BlueService connection state
          switch (msg.arg1) {
            // BlueService.STATE_NONE is reported as BLUETOOTH_STATE_NONE, not DISCONNECTED. Any
            // other state, such as 1, sends nothing.
            case BlueService.STATE_CONNECTED:
              sendtoActivity(BLUETOOTH_STATE, BLUETOOTH_STATE_CONNECTED,mConnectedDeviceName);
              break;
            case BlueService.STATE_CONNECTING:
              sendtoActivity(BLUETOOTH_STATE, BLUETOOTH_STATE_CONNECTING,null);
              break;
            case BlueService.STATE_NONE:
              sendtoActivity(BLUETOOTH_STATE, BLUETOOTH_STATE_NONE,null);
              break;
          }
          break;
        case Static.MESSAGE_DEVICE_NAME:
          // Read when a CONNECTED state is reported, so the name reaches the activity only if this
          // message arrived first.
          mConnectedDeviceName = msg.getData().getString(Static.DEVICE_NAME);
          break;
        case Static.MESSAGE_TOAST:
          // The toast text is ignored.
          sendtoActivity(BLUETOOTH_STATE, BLUETOOTH_STATE_DISCONNECTED,null);
          break;
      }

    }
  };

  @Override
  public void onDestroy() {
    // The printer link, its socket and threads, go with the service.
    blueDisconnect();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  private void sendtoActivity(int id,int result,Object obj){
    // arg2 is always 0; the result goes in arg1 and the payload in obj.
    Message msg = Message.obtain(null, id,result,0,obj);
    if (activityMessenger == null) return;
    try {
      activityMessenger.send(msg);
    } catch (RemoteException e){
      e.printStackTrace();
    }
  }

  private void print(JSONArray jsonArray){
    // The whole receipt is sent as one string; blueSendMessage drops it if the link is down.
    String writeMessage = Print.printFormat1(context, jsonArray);
    blueSendMessage(writeMessage);
  }

  public class ActivityHandler extends Handler {

    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);

      // Before every request, once an adapter is known, the activity gets SERVICE_BLUETOOTH with
      // -1 (off) or 0 (on), ahead of the reply to the request itself.
      if(bluetoothAdapter != null ) {
        if (!bluetoothAdapter.isEnabled()) {
          sendtoActivity(SERVICE_BLUETOOTH, -1,null);
        } else {
          sendtoActivity(SERVICE_BLUETOOTH, 0,null);
        }
      }

      String mac;
      switch (message.what) {
        case SERVICE_ADDHANDLER:
          // obj must be a Handler; a new registration replaces the previous reply target.
          activityMessenger = new Messenger((Handler) message.obj);
          if (isFirstTime){
            isFirstTime = false;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter the field stays null and isFirstTime is already false, so it is
            // never looked up again, btConnect does nothing and the check above is skipped for
            // good.
            if (bluetoothAdapter == null){
              sendtoActivity(SERVICE_BLUETOOTH, -1,null);
              return;
            } else {
              if (!bluetoothAdapter.isEnabled()) {
                sendtoActivity(SERVICE_BLUETOOTH, -1,null);
                return;
              } else {
                sendtoActivity(SERVICE_BLUETOOTH, 0,null);
              }
            }
          }
          break;
        case BLUETOOTH_STATE:
          // The reply carries arg1 0 and the BlueService state boxed in obj.
          sendtoActivity(BLUETOOTH_STATE,0,blueService.getState());
          break;
        // Reconnect takes the same path as connect, which first stops any current link.
        case BLUETOOTH_RECONNECT:
          mac = (String) message.obj;
          btConnect(mac);
          break;
        case BLUETOOTH_CONNECT:
          mac = (String) message.obj;
          btConnect(mac);
          break;
        case BLUETOOTH_DISCONNECT:
          blueDisconnect();
          break;
        case BLUETOOTH_COMMAND:
          String command = (String) message.obj;
          // An unconnected command is answered with BLUETOOTH_DISCONNECT and SERVICE_OK in arg1,
          // and nothing is written.
          if (blueService.getState() != BLUETOOTH_STATE_CONNECTED) {
            sendtoActivity(BLUETOOTH_DISCONNECT, SERVICE_OK,null);
            return;
          }
          blueSendMessage(command);
          break;
        case BLUETOOTH_PRINT_CART:
          if (blueService.getState() != BLUETOOTH_STATE_CONNECTED) {
            // The reply carries SERVICE_ERROR in arg1 and BLUETOOTH_DISCONNECT in obj.
            sendtoActivity(BLUETOOTH_PRINT_CART, SERVICE_ERROR,BLUETOOTH_DISCONNECT);
            return;
          }
          JSONArray jsonArray = (JSONArray) message.obj;
          print(jsonArray);
          break;
      }
    }
  }

  private void btConnect(String mac){
    // getRemoteDevice throws IllegalArgumentException for a malformed MAC string. Any current link
    // is stopped before the new connect. Without a Bluetooth adapter there is nothing to connect.
    if (bluetoothAdapter == null) return;
    btDevice = bluetoothAdapter.getRemoteDevice(mac);
    blueDisconnect();
    blueService.connect(btDevice, false);
  }

  /**
   * Public so the service's own teardown and the disconnect request share one path.
   */
  public void blueDisconnect() {
    blueService.stop();
  }

  private void blueSendMessage(String message) {
    if (blueService.getState() != BLUETOOTH_STATE_CONNECTED) {
      return;
    }

    // An empty string writes nothing; other text is encoded with the platform default charset.
    if (message.length() > 0) {
      byte[] send = message.getBytes();
      blueService.write(send);
    }
  }

  private void blueSendMessage(byte[] message) {
    if (blueService.getState() != BLUETOOTH_STATE_CONNECTED) {
      return;
    }
    blueService.write(message);
  }
}
