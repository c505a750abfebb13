/*
 * Tests the seller login screen under Robolectric, using helpers from ScreenTest to start screens,
 * type, click and wait. Each test begins at LoginSellerActivity and checks the screen, the seller
 * saved in QPrefs after a login, and the log of requests in api. A successful login must open
 * MainSellerActivity and finish the login screen, while refused input must send no request and
 * open nothing.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.activity.main.MainSellerActivity;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.QPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginSellerActivityTest extends ScreenTest {

    @Test
    public void launcherShowsLoginWithVersionAndSavedUsername() throws Exception {
        // The username is saved before launch, so the prefilled email field shows the login screen
        // reads it back from QPrefs on start.
        new QPrefs(RuntimeEnvironment.getApplication()).setUsername("toko_budi");

        Activity activity = AppHost.launch();

        assertTrue(activity instanceof LoginSellerActivity);
        assertEquals("Version S.1.2.2", text(activity, R.id.tv_version));
        assertEquals("toko_budi", text(activity, R.id.input_email));
    }

    @Test
    public void loginRefusesEmptyUsernameAndShortPasswordWithoutSending() {
        LoginSellerActivity login = start(LoginSellerActivity.class);
        // An empty username and a three-character password are both refused; the password field
        // still shows the same message it shows for an empty password.
        type(login, R.id.input_email, "");
        type(login, R.id.input_password, "abc");

        click(login, R.id.btn_login);
        // Settling lets any request the click might start reach the log before the log is checked.
        settle();

        assertNotNull(((EditText) login.findViewById(R.id.input_email)).getError());
        assertEquals("Password tidak boleh kosong!",
                ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No log line may mention the login endpoint, so the check on the client side must stop
        // the request before it is sent.
        assertFalse(api.log().stream().anyMatch(line -> line.contains("seller/login.php")));
    }

    @Test
    public void sellerLogsInAndTheOrdersScreenOpens() {
        LoginSellerActivity login = start(LoginSellerActivity.class);
        type(login, R.id.input_email, SELLER_EMAIL);
        type(login, R.id.input_password, SELLER_PASSWORD);

        click(login, R.id.btn_login);
        // next waits until the login screen has started MainSellerActivity and returns it, which
        // only happens once the server has answered.
        next(login, MainSellerActivity.class);

        DataSeller seller = new QPrefs(RuntimeEnvironment.getApplication()).getDataSeller();
        assertEquals(SELLER_EMAIL, seller.getEmail());
        assertEquals("Toko Budi", seller.getTokoName());
        // The stored id comes from the server's reply, so it is only known to be non-empty here,
        // not a fixed value.
        assertFalse(seller.getId().isEmpty());
        assertTrue(login.isFinishing());
        assertTrue(api.log().stream().anyMatch(line -> line.startsWith("POST seller/login.php -> true")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginSellerActivity login = start(LoginSellerActivity.class);
        type(login, R.id.input_email, SELLER_EMAIL);
        type(login, R.id.input_password, "salah123");

        click(login, R.id.btn_login);

        assertEquals("Username atau password salah!", awaitInfo());
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a refused login the stored seller id stays empty, so no partial seller is saved.
        assertEquals("", new QPrefs(RuntimeEnvironment.getApplication()).getDataSeller().getId());
    }
}
