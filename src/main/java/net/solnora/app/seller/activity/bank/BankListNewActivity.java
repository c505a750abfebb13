/*
 * A form for adding a bank account to the logged-in seller. Its click listener trims the three
 * fields and reports the first empty one in an error dialog. Otherwise it passes the fields, with
 * the stored seller id, to newBank, which posts them asynchronously. The reply is shown through
 * showDialog. On success its OK button also finishes the activity, while a refusal leaves the form
 * open for correction.
 */
package net.solnora.app.seller.activity.bank;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class BankListNewActivity extends AppCompatActivity {

    private Context context;
    private DataSeller dataSeller;
    private QPrefs qPrefs;

    private EditText etBankName, etBankReceiver, etBankNoRek;
    private Button btnNew;
    /**
     * Replaced by a new builder on every showDialog call, so it never carries settings from an
     * earlier dialog.
     */
    private AlertDialog.Builder dialog;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list_new);
        context = this;

        qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        btnNew = findViewById(R.id.btn_new);
        etBankName = findViewById(R.id.et_bank_name);
        etBankReceiver = findViewById(R.id.et_bank_receiver);
        etBankNoRek = findViewById(R.id.et_bank_no_rek);

        btnNew.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Trimming makes whitespace-only input count as empty, and it also strips spaces
                // from the values that are sent.
                String bankName = etBankName.getText().toString().trim();
                String bankReceiver = etBankReceiver.getText().toString().trim();
                String bankNoRek = etBankNoRek.getText().toString().trim();
                // The checks run in order (bank name, receiver, account number) and stop at the
                // first empty field, so only one message appears at a time.
                if (bankName.equals("")) {
                    showDialog("Nama Bank tidak boleh kosong!", false);
                    return;
                }

                if (bankReceiver.equals("")) {
                    showDialog("Nama penerima tidak boleh kosong!", false);
                    return;
                }

                if (bankNoRek.equals("")) {
                    showDialog("Nomor rekening tidak boleh kosong!", false);
                    return;
                }

                // Comes from the seller loaded from preferences in onCreate.
                String sellerId = dataSeller.getId();
                newBank(sellerId, bankName, bankReceiver, bankNoRek);
            }
        });
    }

    /**
     * The save button stays disabled while the request is pending, so the same bank cannot be
     * submitted twice. Hiding re-enables it.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnNew.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnNew.setEnabled(true);
            if (progressBar == null) {
                return;
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * isSuccess picks the icon and title, and also decides whether OK closes the activity. The
     * inner listener can read the parameter because it is effectively final.
     */
    private void showDialog(String message, boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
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
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();

                // Finishing after a successful add returns to the bank list that opened this form,
                // and that list reloads in onResume.
                if (isSuccess) {
                    finish();
                }
            }
        });
    }

    private void newBank(String sellerId, String bankName, String bankReceiver, String bankNoRek) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerBankAdd(sellerId, bankName, bankReceiver, bankNoRek);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();

                // The spinner is already hidden at this point, so a null body leaves only the
                // toast and the form stays editable.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean status = qres.getStatus();
                if (status) {
                    showDialog(qres.getMessage(), true);
                } else {
                    showDialog(qres.getMessage(), false);
                }

            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Re-enables the save button on failure so the same input can be sent again.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
