/*
 * Edits the seller's personal and shop details. The form starts filled from the stored DataSeller,
 * is validated locally, and is sent to the server with the stored seller id. On a successful
 * reply, the returned data replaces the stored seller in QPrefs before the success dialog is
 * shown; AccountActivity re-reads that data in onResume. The update button is disabled while a
 * request is running and re-enabled on any reply or failure.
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private Context context;
    private DataSeller dataSeller;
    private QPrefs qPrefs;

    private Button btnUpdate;
    private EditText etName, etNoHp, etEmail, etTokoName, etTokoAddress;
    private ProgressDialog progressBar;
    private android.app.AlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = this;
        qPrefs = new QPrefs(context);
        // Read once; its id is the key sent with every update from this screen, and its values
        // prefill the form.
        dataSeller = qPrefs.getDataSeller();

        // Created before the views so showProgress can use it on the first request; it is not
        // cancelable, so the wait cannot be dismissed with back.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) throw new AssertionError();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Data Diri");

        btnUpdate = findViewById(R.id.btn_update);
        etName = findViewById(R.id.et_name);
        etNoHp = findViewById(R.id.et_no_hp);
        etEmail = findViewById(R.id.et_email);
        etTokoName = findViewById(R.id.et_toko_name);
        etTokoAddress = findViewById(R.id.et_toko_address);

        // Because of the prefill, a user who changes nothing still sends the current values, and
        // they pass the checks only if none is blank.
        etName.setText(dataSeller.getFullName());
        etEmail.setText(dataSeller.getEmail());
        etNoHp.setText(dataSeller.getNoHp());
        etTokoName.setText(dataSeller.getTokoName());
        etTokoAddress.setText(dataSeller.getTokoAddress());

        btnUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // All values are trimmed before they are checked and sent, so an entry of only
                // spaces counts as empty.
                String name = etName.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String noHp = etNoHp.getText().toString().trim();
                String tokoName = etTokoName.getText().toString().trim();
                String tokoAddress = etTokoAddress.getText().toString().trim();

                // Validation order: a blank name, email or phone comes first, then the shop name,
                // then the shop address, then the email format; only the first failing check is
                // reported.
                if (name.equals("") || email.equals("") || noHp.equals("")) {
                    showDialog("Parameter tidak boleh ada yang kosong!", false);
                    return;
                }

                if (tokoName.equals("")) {
                    showDialog("Nama toko tidak boleh kosong!", false);
                    return;
                }

                if (tokoAddress.equals("")) {
                    showDialog("Alamat toko tidak boleh kosong!", false);
                    return;
                }

                // The format check only looks for an "@", so "a@b" passes while "seller.mail" is
                // rejected with the format message.
                if (!email.contains("@")) {
                    showDialog("Format email yang Anda masukkan salah!", false);
                    return;
                }

                updateProfile(dataSeller.getId(), name, email, noHp, tokoName, tokoAddress);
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
     * enqueue returns immediately; Retrofit calls onResponse or onFailure later on the main
     * thread, where views and dialogs can be updated.
     */
    private void updateProfile(String sellerId, String name, String email, String noHp, String tokoName, String tokoAddress) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        final Call<QResponse> call = apiInterface.sellerUpdateProfile(sellerId, name, email, noHp, tokoName, tokoAddress);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                // body() is null for an unsuccessful HTTP status or an empty body; that case shows
                // a toast and leaves the stored data unchanged.
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean status = qres.getStatus();
                // data is read before the status check but stored only on success, so a failed
                // update from this screen never overwrites the saved seller.
                JSONObject data = qres.getData();
                if(status) {
                    // Storing before showing the dialog means the new values are already saved
                    // when OK finishes this screen and AccountActivity resumes.
                    qPrefs.setDataSeller(data);
                    showDialog(qres.getMessage(), true);
                } else {
                    showDialog(qres.getMessage(), false);
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // A failure leaves the stored seller untouched and re-enables the button for a
                // retry.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tolerates a null progress dialog: the button state still toggles, and dismiss is called only
     * while the dialog is showing.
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
     * Each call builds a new non-cancelable dialog whose OK button is the only way to close it; on
     * success, OK also finishes this screen.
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

        // show() returns the AlertDialog that the OK listener dismisses, which is why the listener
        // is set afterwards.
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
