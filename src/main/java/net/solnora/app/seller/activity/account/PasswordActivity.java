/*
 * Lets the seller change their password. The form is checked locally, then sent through Retrofit
 * with the stored email, and the reply is shown in a one-button dialog. changePassword,
 * showProgress and showDialog share the progress dialog and the update button. The button is
 * disabled while a request is in flight and re-enabled when any reply or failure arrives. Only a
 * successful reply closes the screen, and only after the user presses OK.
 */
package net.solnora.app.seller.activity.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.OnSingleClickListener;
import net.solnora.app.seller.tools.QPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordActivity extends AppCompatActivity {

    private Context context;
    private DataSeller dataSeller;
    private QPrefs qPrefs;

    private Button btnUpdate;
    private EditText etCurPassword, etNewPassword1, etNewPassword2;
    private ProgressDialog progressBar;
    private AlertDialog.Builder dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        context = this;
        qPrefs = new QPrefs(context);
        // Seller data is read once here, and its email identifies the account in changePassword
        // for the life of this screen.
        dataSeller = qPrefs.getDataSeller();

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) throw new AssertionError();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Ganti Password");

        // Built once and reused; setCancelable(false) stops the user from dismissing it with a
        // back press while the request runs.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etCurPassword = findViewById(R.id.et_current_password);
        etNewPassword1 = findViewById(R.id.et_new_password_1);
        etNewPassword2 = findViewById(R.id.et_new_password_2);
        btnUpdate = findViewById(R.id.btn_update);

        btnUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Inputs are trimmed, so "  abc " is sent as "abc" and a field holding only spaces
                // counts as empty.
                String cur = etCurPassword.getText().toString().trim();
                String new1 = etNewPassword1.getText().toString().trim();
                String new2 = etNewPassword2.getText().toString().trim();

                // Checks run in order: any blank field is reported before a mismatch between the
                // two new entries, and the request is made only when both checks pass.
                if (cur.equals("") || new1.equals("") || new2.equals("")) {
                    showDialog("Parameter tidak boleh ada yang kosong!", false);
                    return;
                }

                if (!new1.equals(new2)) {
                    showDialog("Password baru yang Anda masukkan tidak sama!", false);
                    return;
                }

                changePassword(dataSeller.getEmail(), cur, new1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs asynchronously: enqueue returns at once, and Retrofit delivers onResponse or onFailure
     * later on the main thread, where the UI can be touched.
     */
    private void changePassword(final String email, final String curPass, String newPass) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        final Call<QResponse> call = apiInterface.sellerChangePassword(email, curPass, newPass);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                // body() is null when the HTTP call did not succeed or had no body, so that case
                // gets a toast instead of a dialog.
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The server's status picks the dialog type: true makes pressing OK close this
                // screen, while false keeps the form open for another try.
                boolean status = qres.getStatus();
                if (status) {
                    showDialog(qres.getMessage(), true);
                } else {
                    showDialog(qres.getMessage(), false);
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tolerates a null progress dialog: the button state still changes, and dismiss is called only
     * when the dialog is actually showing.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnUpdate.setEnabled(false);

            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnUpdate.setEnabled(true);

            if (progressBar == null) {
                return;
            }

            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Builds a fresh non-cancelable dialog on each call, so the OK button is the only way out; its
     * icon and title follow isSuccess.
     */
    private void showDialog(final String message, final boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        if (isSuccess) {
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Informasi");
        } else {
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Kesalahan");
        }

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // The OK listener is attached after show() because it needs the AlertDialog that show()
        // returns in order to dismiss it.
        final android.app.AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                if (isSuccess) {
                    finish();
                }
            }
        });
    }
}
