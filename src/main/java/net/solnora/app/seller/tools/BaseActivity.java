/*
 * Binds the activity to QService and exchanges messages with it through messengers. When the
 * connection is made, the activity passes its own ServiceHandler to the service with
 * SERVICE_ADDHANDLER so the service can reply. It then calls onHandler with a local
 * SERVICE_ADDHANDLER message, so a subclass learns the link is ready. Every later reply reaches
 * the same onHandler. Sends made before binding completes are dropped without notice.
 */
package net.solnora.app.seller.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

  /**
   * The service replies with this value in what.
   */
  public static final int BLUETOOTH_STATE          = QService.BLUETOOTH_STATE;
  /**
   * Null until onServiceConnected runs and again after onServiceDisconnected; both send methods
   * return early while it is null.
   */
  private Messenger messenger;
  /**
   * Guards stopService, because unbindService throws IllegalArgumentException for a connection
   * that is not bound.
   */
  private boolean mBounded;
  ServiceConnection mConnection = new ServiceConnection() {

    public void onServiceDisconnected(ComponentName name) {
      messenger = null;
      mBounded = false;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
      messenger = new Messenger(service);
      // The handler goes as the message's obj; QService casts it to Handler and wraps it in its
      // own Messenger for all replies.
      sendtoService(QService.SERVICE_ADDHANDLER,new ServiceHandler());
      mBounded = true;
      // This message is built locally and given straight to the subclass; it never passes through
      // the service, and it has arg1 0 and a null obj.
      Message msg = Message.obtain(null, QService.SERVICE_ADDHANDLER,0,0,null);
      onHandler(msg);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void sendtoService(int id,Object obj){
    Message msg = Message.obtain(null, id,obj);
    if (messenger == null) return;
    try {
      messenger.send(msg);
    } catch (RemoteException e){
      e.printStackTrace();
    }
  }

  public void sendCommand(String command){
    // A terminator is appended, so sendCommand("X") sends "X;\n\r"; QService writes it only while
    // the printer is connected and otherwise replies BLUETOOTH_DISCONNECT.
    Message msg = Message.obtain(null, QService.BLUETOOTH_COMMAND,command + ";\n\r");
    if (messenger == null) return;
    try {
      messenger.send(msg);
    } catch (RemoteException e){
      e.printStackTrace();
    }
  }

  protected void startService(){
    // Starting before binding keeps the service alive after the activity unbinds, since a started
    // service runs until it is stopped.
    startService(new Intent(this,QService.class));
    bindService(new Intent(this,QService.class), mConnection, Context.BIND_AUTO_CREATE);
  }

  protected void stopService(){
    // Only unbinds; the started service and its printer link keep running.
    if (mBounded) {
      unbindService(mConnection);
      mBounded = false;
    }
  }

  /**
   * Receives the local ready message and every service reply, with the reply code in what, the
   * result in arg1 and the payload in obj.
   */
  public abstract void onHandler(Message message);

  /**
   * Created in onServiceConnected on the main thread, so replies are handled on the main looper.
   */
  public class ServiceHandler extends Handler {

    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
      onHandler(message);
    }
  }
}
