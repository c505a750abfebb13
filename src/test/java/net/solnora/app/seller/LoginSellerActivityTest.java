package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.tools.QPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class LoginSellerActivityTest {

    @After
    public void tearDown() {
        System.clearProperty(ApiClient.API_URL_PROPERTY);
    }

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherShowsLoginWithVersionAndSavedUsername() throws Exception {
        new QPrefs(RuntimeEnvironment.getApplication()).setUsername("toko_budi");

        Activity activity = launch();

        assertTrue(activity instanceof LoginSellerActivity);
        assertEquals("Version S.1.2.2", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("toko_budi", ((EditText) activity.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyUsernameAndShortPasswordWithoutSending() throws Exception {
        try (ServerSocket api = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ApiClient.API_URL_PROPERTY, "http://127.0.0.1:" + api.getLocalPort() + "/");
            Activity activity = launch();
            EditText user = activity.findViewById(R.id.input_email);
            EditText password = activity.findViewById(R.id.input_password);
            user.setText("");
            password.setText("abc");

            activity.findViewById(R.id.btn_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(user.getError());
            assertEquals("Password tidak boleh kosong!", password.getError().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
            api.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, api::accept);
        }
    }
}
