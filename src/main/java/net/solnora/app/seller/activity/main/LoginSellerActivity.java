/*
 * Signs the seller in. It checks the form, then checks connectivity, then posts the username,
 * password and app version to the login endpoint. On success it stores the returned seller record
 * in preferences and opens the main seller screen. The login button shows the spinner before
 * calling login, so each exit path in login has to hide it again. The saved-username preference is
 * written before the request and read back into the username field on the next launch. Errors
 * appear through showErrorDialog, and releasing the back key asks for confirmation before closing.
 */
package net.solnora.app.seller.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.BuildConfig;
import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.account.RegisterActivity;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.tools.OnSingleClickListener;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QTools;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginSellerActivity extends AppCompatActivity {
    private ProgressDialog progressBar;
    private EditText etUser, etPwd;
    private TextView tvVersion, tvRegister, tvForgot;
    private Button btnLogin;
    private CheckBox cbPwd, cbSaveUsername;

    private QPrefs qPrefs;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // locked on portrait mode only
        setContentView(R.layout.activity_seller_login);

        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;
        qPrefs = new QPrefs(this);

        progressBar = new ProgressDialog (context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        tvVersion = findViewById(R.id.tv_version);
        cbPwd = findViewById(R.id.cb_password);
        cbSaveUsername = findViewById(R.id.cb_save_username);
        etUser = findViewById (R.id.input_email);
        etPwd = findViewById(R.id.input_password);
        btnLogin = findViewById(R.id.btn_login);
        tvRegister = findViewById (R.id.tv_register);
        tvForgot = findViewById(R.id.tv_forgot);

        // The spinner is shown here, before login() runs. login hides it on every path: both early
        // returns and both callbacks.
        btnLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showProgress(true);
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                login();
            }
        });

        // Each tap switches the password field between plain and masked text, following the
        // checkbox state.
        cbPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cbPwd.isChecked()){
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Register activity
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start the forgot activity
                Intent intent = new Intent(context, ReqTokenActivity.class);
                startActivity(intent);
            }
        });

        // The version label uses the same build value that is sent with the login request.
        tvVersion.setText("Version " + BuildConfig.VERSION_NAME);

        // Prefills the username saved by an earlier attempt made with the save box checked.
        etUser.setText(qPrefs.getUsername());
    }

    /**
     * Runs validation first, then the connectivity check, then the request. A failed step returns
     * before any preference is written or any call is made.
     */
    public void login() {
        if (!validate()) {
            onLoginFailed();
            showProgress(false);
            return;
        }

        if(!QTools.isNetworkAvailable(context)){
            showErrorDialog("Tidak ada koneksi internet.\nSilahkan coba lagi!", null);
            showProgress(false);
            return;
        }

        final String username = etUser.getText().toString();
        final String password = etPwd.getText().toString();
        // The username preference follows the checkbox on every attempt, before the server
        // answers. A rejected login therefore still saves or clears the name.
        if (cbSaveUsername.isChecked())
            qPrefs.setUsername (username);
        else
            qPrefs.clearUsername ();

        ApiInterface apiService = ApiClient.getRetrofitInstance().create (ApiInterface.class);
        // The version name and code are sent together with the credentials on each login.
        Call<QResponse> call = apiService.sellerLogin(username, password, BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success this object is stored as the seller record. StatusActivity and
                // PriceItemActivity later read it back with getDataSeller to get the seller id.
                JSONObject data = qres.getData();
                boolean status = qres.getStatus();
                if (status) {

                    QPrefs qPrefs = new QPrefs (context);
                    qPrefs.setDataSeller(data);

                    Intent i = new Intent(context, MainSellerActivity.class);
                    startActivity(i);
                    // finish removes the login screen, so pressing back from the main screen does
                    // not return here.
                    finish();
                }
                else {
                    // Shows the server's own message. The null second argument makes the OK button
                    // only close the dialog.
                    showErrorDialog(qres.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Network and conversion errors only hide the spinner and show a generic dialog;
                // the entered credentials stay in place.
                showProgress(false);
                showErrorDialog("Unknown error!", null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // send the app to the background instead of closing this screen
        moveTaskToBack(true);
    }

    /**
     * Re-enables the login button, then opens the main seller screen and closes this one.
     */
    public void onLoginSuccess() {
        btnLogin.setEnabled(true);

        Intent i = new Intent(this, MainSellerActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Called from login when validation fails, so the button can be used again.
     */
    public void onLoginFailed() {
        btnLogin.setEnabled(true);
    }

    /**
     * Checks both fields on every call so both errors can show at once. Each field that passes has
     * its old error cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String email = etUser.getText().toString();
        String password = etPwd.getText().toString();

        if (email.isEmpty()) {
            etUser.setError("Username tidak boleh kosong!");
            valid = false;
        } else {
            etUser.setError(null);
        }

        // The length test already covers the empty case, and a four-character password passes. For
        // example, "abc" is rejected with the same message as an empty field, while "abcd" is
        // accepted.
        if (password.isEmpty() || password.length() < 4) {
            etPwd.setError("Password tidak boleh kosong!");
            valid = false;
        } else {
            etPwd.setError(null);
        }

        return valid;
    }

    private void showProgress(boolean show)
    {
        if (show)
        {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }
        else
        {
            if (progressBar == null)
                return;
            if (progressBar.isShowing())
                progressBar.dismiss();
        }
    }

    /**
     * Builds a non-cancelable alert from the one-button layout, so the OK button is the only way
     * out. A non-null activity argument restarts this login screen after closing. Every call in
     * this class passes null, so OK just closes the dialog.
     */
    private void showErrorDialog(String message, final String activity) {

        // popup dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        // set button
        final Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // show() returns the dialog that the OK listener must dismiss, which is why the listener
        // is attached afterward.
        final AlertDialog ad = dialog.show(); // show the dialog

        btnOk.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    ad.dismiss ();
                    Intent intent = new Intent (context, LoginSellerActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                    ad.dismiss();
            }
        });
    }

    // ask for confirmation before closing when the back key is released
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back-key release, shows a non-cancelable confirmation. OK finishes the activity;
        // cancel only closes the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // popup dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_2button, null);
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle ("Anda yakin ingin keluar?");

            TextView tvInfo = dialogView.findViewById(R.id.tv_info);
            tvInfo.setText("Klik Ya untuk keluar");

            // set button
            final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            final Button btnOk = dialogView.findViewById(R.id.btn_ok);

            final AlertDialog ad = dialog.show(); // show the dialog

            btnCancel.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });

            btnOk.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss ();

                    finish();
                }
            });

        }
        // Returns false for every key, including back, so the key-up event is always reported as
        // not handled.
        return false;
    }
}
