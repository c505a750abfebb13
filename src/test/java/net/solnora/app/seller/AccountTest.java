/*
 * Robolectric tests that drive the account screens by typing into fields, clicking views and
 * following the activities each screen starts. After each action they check the message awaitInfo
 * returns, then the outcome through the API, such as whether a password now logs in. Each message
 * is dismissed with pressOk before the next step. The seller of SELLER_EMAIL and SELLER_PASSWORD
 * already exists, so the tests can log in with it and also see it refused as a new registration.
 */
package net.solnora.app.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import net.solnora.app.seller.activity.account.AccountActivity;
import net.solnora.app.seller.activity.account.PasswordActivity;
import net.solnora.app.seller.activity.account.ProfileActivity;
import net.solnora.app.seller.activity.account.RegisterActivity;
import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.activity.main.ReqTokenActivity;
import net.solnora.app.seller.activity.main.ResetPassActivity;
import net.solnora.app.seller.tools.QPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Registering, a forgotten password and the account screens. */
public class AccountTest extends ScreenTest {

    /**
     * Fills every registration field with valid values and a matching repeated password; only the
     * email varies, so a test can choose a new or a used one.
     */
    private static void fillRegister(RegisterActivity form, String email) {
        type(form, R.id.et_toko_name, "Toko Sari Rasa");
        type(form, R.id.et_toko_address, "Jl. Kenanga 9, Bogor");
        type(form, R.id.et_name, "Sari Wulandari");
        type(form, R.id.et_no_hp, "081355550000");
        type(form, R.id.et_email, email);
        type(form, R.id.et_password, "sariwulandari2026");
        type(form, R.id.et_password_re, "sariwulandari2026");
    }

    @Test
    public void registerCreatesTheAccountAndLeadsToLogin() throws Exception {
        LoginSellerActivity login = start(LoginSellerActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity form = next(login, RegisterActivity.class);
        fillRegister(form, "sari@toko.example");

        click(form, R.id.btn_register);

        assertEquals("Pendaftaran berhasil, silahkan login.", awaitInfo());
        pressOk();
        next(form, LoginSellerActivity.class);
        // Checks the new account through a real login, not only through the message.
        assertTrue(canLogIn("sari@toko.example", "sariwulandari2026"));
    }

    @Test
    public void registerMarksInvalidFieldsAndRefusesAnEmailUsedBefore() {
        RegisterActivity form = start(RegisterActivity.class);
        fillRegister(form, "sari@toko.example");
        // Replacing the valid shop name with the shorter "Sari" leaves it the only invalid field,
        // and that field must carry an error.
        type(form, R.id.et_toko_name, "Sari");
        click(form, R.id.btn_register);
        assertEquals("Input parameter tidak valid!", awaitInfo());
        assertNotNull(((EditText) form.findViewById(R.id.et_toko_name)).getError());
        // Refused before any request: api.log() holds no line naming reg.php.
        assertFalse(api.log().stream().anyMatch(line -> line.contains("reg.php")));
        pressOk();

        // fillRegister also restores the valid shop name, so the used SELLER_EMAIL is the only
        // thing left to refuse.
        fillRegister(form, SELLER_EMAIL);
        click(form, R.id.btn_register);

        assertEquals("Email sudah terdaftar!", awaitInfo());
        // A refused registration must not move on to another screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedToken() throws Exception {
        LoginSellerActivity login = start(LoginSellerActivity.class);
        click(login, R.id.tv_forgot);
        ReqTokenActivity request = next(login, ReqTokenActivity.class);
        type(request, R.id.et_email, SELLER_EMAIL);
        click(request, R.id.btn_req);
        assertEquals("Token telah dikirim ke email Anda.", awaitInfo());
        pressOk();
        ResetPassActivity reset = next(request, ResetPassActivity.class);
        // The token is the last space-separated word of the mail line in api.log(), so "mail to x
        // 482913" yields "482913".
        String mail = api.log().stream().filter(line -> line.startsWith("mail to " + SELLER_EMAIL)).findFirst().get();
        String token = mail.substring(mail.lastIndexOf(' ') + 1);

        type(reset, R.id.et_email, SELLER_EMAIL);
        // A wrong token that surely differs: "111111" if the mailed one is "000000", otherwise
        // "000000".
        type(reset, R.id.et_token, token.equals("000000") ? "111111" : "000000");
        type(reset, R.id.et_password, "barusekali2026");
        type(reset, R.id.et_password_re, "barusekali2026");
        click(reset, R.id.btn_req);
        assertEquals("Token tidak valid!", awaitInfo());
        pressOk();
        // Only the token changes; the email and both passwords typed before still stand.
        type(reset, R.id.et_token, token);
        click(reset, R.id.btn_req);

        assertEquals("Password berhasil direset, silahkan login.", awaitInfo());
        assertTrue(canLogIn(SELLER_EMAIL, "barusekali2026"));
        // The old password must stop working once the reset succeeds.
        assertFalse(canLogIn(SELLER_EMAIL, SELLER_PASSWORD));
    }

    @Test
    public void profileIsSavedAndShownOnReturn() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        // Built through a controller so the test can pause and resume this same screen later.
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        assertEquals("Toko Budi", text(account.get(), R.id.tv_toko_name));
        click(account.get(), R.id.ll_profile);
        ProfileActivity profile = next(account.get(), ProfileActivity.class);
        type(profile, R.id.et_name, "Budi Wibowo");
        type(profile, R.id.et_toko_name, "Toko Budi Jaya");

        click(profile, R.id.btn_update);
        assertEquals("Profil berhasil disimpan.", awaitInfo());
        pressOk();
        // The checks below expect the resumed screen to show the saved name and shop.
        account.pause().resume();

        assertTrue(profile.isFinishing());
        assertEquals("Budi Wibowo", text(account.get(), R.id.tv_name));
        assertEquals("Toko Budi Jaya", text(account.get(), R.id.tv_toko_name));
    }

    @Test
    public void passwordIsChangedAndAnEmptyFieldRefused() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.ll_password);
        PasswordActivity password = next(account, PasswordActivity.class);
        type(password, R.id.et_current_password, SELLER_PASSWORD);
        type(password, R.id.et_new_password_1, "ganti123");
        click(password, R.id.btn_update);
        // The second new password is still empty, so the form is refused.
        assertEquals("Parameter tidak boleh ada yang kosong!", awaitInfo());
        pressOk();

        type(password, R.id.et_new_password_2, "ganti123");
        click(password, R.id.btn_update);

        assertEquals("Password berhasil diganti.", awaitInfo());
        assertTrue(canLogIn(SELLER_EMAIL, "ganti123"));
        assertFalse(canLogIn(SELLER_EMAIL, SELLER_PASSWORD));
    }

    @Test
    public void logoutClearsTheStoredSeller() throws Exception {
        loggedIn(SELLER_EMAIL, SELLER_PASSWORD);
        AccountActivity account = start(AccountActivity.class);

        // Logging out must lead back to LoginSellerActivity, and QPrefs must no longer hold the
        // seller's id.
        click(account, R.id.ll_logout);

        next(account, LoginSellerActivity.class);
        assertEquals("", new QPrefs(RuntimeEnvironment.getApplication()).getDataSeller().getId());
    }
}
