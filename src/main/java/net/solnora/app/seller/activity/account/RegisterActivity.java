/*
 * Collects a new seller's store and account details, checks them on the device, and sends them to
 * the registration endpoint. A tap on the register button runs signup, which calls validate first.
 * Only when every checked field passes does it read the fields and pass them to register, which
 * enqueues an asynchronous Retrofit call. The callback hides the progress state and shows one of
 * two dialogs. The success dialog's OK button opens the seller login screen and closes this one,
 * while the error dialog simply closes. The login link and the back key also lead to the login
 * screen.
 */
package net.solnora.app.seller.activity.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Holds this activity so dialogs, toasts and intents built inside anonymous listeners and
     * callbacks can reach it, since `this` there refers to the inner class.
     */
    private Context context;
    private EditText etName, etEmail, etPassword, etPasswordRe;
    private EditText etTokoName, etTokoAddress, etNoHp;
    private Button btnRegister;
    private TextView tvLogin;
    /**
     * A single spinner dialog, created in onCreate and reused for every request, and made
     * non-cancelable so the user cannot dismiss it while a call is pending.
     */
    private ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etTokoName = findViewById(R.id.et_toko_name);
        etTokoAddress = findViewById(R.id.et_toko_address);
        etName = findViewById(R.id.et_name);
        etNoHp = findViewById(R.id.et_no_hp);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etPasswordRe = findViewById(R.id.et_password_re);
        btnRegister = findViewById(R.id.btn_register);
        tvLogin = findViewById(R.id.tv_login);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the login screen
                Intent intent = new Intent(getApplicationContext(), LoginSellerActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back on the login
                // screen does not return here. The transition override comes after startActivity
                // and finish so the slide animation applies to this switch.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Validation runs before anything else, and on failure the method returns before any network
     * call. The re-entered password is only compared in validate and is not sent.
     */
    public void signup() {
        if (!validate()) {
            onSignupFailed();
            return;
        }

        showProgress(true);

        String tokoName = etTokoName.getText().toString();
        String tokoAddress = etTokoAddress.getText().toString();
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String noHp = etNoHp.getText().toString();
        String password = etPassword.getText().toString();

        register(tokoName, tokoAddress, name, noHp, email, password);
    }

    /**
     * Resets the progress state before showing the generic invalid-input dialog. With no request
     * in flight, this just leaves the register button enabled.
     */
    public void onSignupFailed() {
        showProgress(false);
        showErrorDialog("Input parameter tidak valid!");
    }

    /**
     * Checks every field instead of stopping at the first failure, so each invalid field gets its
     * own error marker in one pass, and markers on fields that now pass are cleared. The store
     * address is not checked. Example: a 5-character store name and a 7-character phone number
     * both get markers, and the method returns false.
     */
    public boolean validate() {
        boolean valid = true;

        String tokoName = etTokoName.getText().toString();
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String noHp = etNoHp.getText().toString();
        String password = etPassword.getText().toString();
        String reEnterPassword = etPasswordRe.getText().toString();

        // Lengths are measured on the raw text without trimming, so spaces count toward the
        // 6-character minimum. The isEmpty test is already covered by the length test.
        if (tokoName.isEmpty() || tokoName.length() < 6) {
            etTokoName.setError("minimal 6 karakter");
            valid = false;
        } else {
            etTokoName.setError(null);
        }

        if (name.isEmpty() || name.length() < 4) {
            etName.setError("minimal 4 karakter");
            valid = false;
        } else {
            etName.setError(null);
        }

        // Uses Android's built-in email address pattern, so the whole string must match and not
        // just contain an address.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("email tidak valid");
            valid = false;
        } else {
            etEmail.setError(null);
        }

        // Only a length of 8 or more characters is required; the characters are not checked to be
        // digits.
        if (noHp.isEmpty() || noHp.length() < 8) {
            etNoHp.setError("masukkan no hp");
            valid = false;
        } else {
            etNoHp.setError(null);
        }

        if (password.isEmpty() || password.length() < 6) {
            etPassword.setError("minimal 6 karakter");
            valid = false;
        } else {
            etPassword.setError(null);
        }

        // The confirmation must equal the password exactly.
        if (reEnterPassword.isEmpty() || !(reEnterPassword.equals(password))) {
            etPasswordRe.setError("password tidak sama");
            valid = false;
        } else {
            etPasswordRe.setError(null);
        }

        return valid;
    }

    /**
     * Disabling the register button while the spinner shows keeps a second tap from starting
     * another request. Hiding re-enables it and dismisses the spinner only if it is currently
     * showing.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnRegister.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnRegister.setEnabled(true);
            if (progressBar == null) {
                return;
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Builds the service from the shared Retrofit instance and enqueues the call. The result
     * therefore arrives later in the callback on the main thread, without blocking the UI.
     */
    private void register(String tokoName, String tokoAddress, String fullName, String noHp, String email, String password) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerAccRegister(tokoName, tokoAddress, fullName, noHp, email, password);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();

                // Retrofit gives a null body for an unsuccessful HTTP status or an empty reply.
                // That case ends with a toast only, and no dialog is shown.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The server's status flag chooses between the success and error dialogs, and the
                // server's message is shown in either one.
                boolean status = qres.getStatus();

                if (status) {
                    showSuccessDialog(qres.getMessage());
                } else {
                    showErrorDialog(qres.getMessage());
                }

            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // A network or conversion failure also re-enables the button, so the user can try
                // again.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inflates the one-button info layout into a non-cancelable dialog. The builder adds no
     * buttons of its own, so the layout's OK button is the only way to close it.
     */
    private void showErrorDialog(String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Kesalahan");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        // show() returns the built dialog, which the OK listener set afterwards needs in order to
        // dismiss it.
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    private void showSuccessDialog(String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Informasi");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before finishing keeps the dialog from outliving the activity that
                // owns its window.
                ad.dismiss();
                Intent i = new Intent(context, LoginSellerActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Back, handled on key-up, opens the login screen and closes this one. Any other key falls
     * through and the method returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent i = new Intent(context, LoginSellerActivity.class);
                startActivity(i);
                finish();
                break;
        }
        return false;
    }
}
