/*
 * Lets a seller edit one saved bank entry: the intent extras fill three text fields, and the
 * update button checks that each trimmed field is non-empty before sending the seller id, bank id
 * and edited values through Retrofit's sellerBankUpdate. While the request runs, showProgress
 * disables the button and shows a spinner. The callback re-enables it and then shows either a
 * toast, when there is no body or the network fails, or a one-button dialog whose title and icon
 * follow the server's status. Only a success dialog closes the activity when its OK button is
 * pressed.
 */
package net.solnora.app.seller.activity.bank;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class BankListUpdateActivity extends AppCompatActivity {

    private Context context;
    private AlertDialog.Builder dialog;
    private QPrefs qPrefs;
    private DataSeller dataSeller;
    private Button btnUpdate;
    private ProgressDialog progressBar;
    private EditText etBankName, etBankReceiver, etBankNoRek;

    private String bankId, bankName, bankReceiver, bankNoRek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list_update);
        context = this;

        //Initial prefs
        qPrefs = new QPrefs(context);
        // The seller is read once here; its id is only used later, when the update button is
        // clicked.
        dataSeller = qPrefs.getDataSeller();

        Bundle extras = getIntent().getExtras();

        // The bank id from the extras is never shown in a field, so it reaches the request only
        // through this field.
        if (extras != null) {
            bankId = extras.getString("bank_id");
            bankName = extras.getString("bank_name");
            bankReceiver = extras.getString("bank_receiver");
            bankNoRek = extras.getString("bank_no_rek");
        }
        else {
            // The activity is closed when no extras arrive, but onCreate keeps running, so the
            // fields below are filled from null values.
            finish();
        }

        //Progress
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        // Not cancelable, so the back key cannot hide the spinner while a request is pending.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        btnUpdate = findViewById(R.id.btn_update);
        etBankName = findViewById(R.id.et_bank_name);
        etBankReceiver = findViewById(R.id.et_bank_receiver);
        etBankNoRek = findViewById(R.id.et_bank_no_rek);

        etBankName.setText(bankName);
        etBankReceiver.setText(bankReceiver);
        etBankNoRek.setText(bankNoRek);

        btnUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // These locals shadow the fields of the same names; the fields keep the intent
                // values, and the edited text goes straight to updateBank.
                String bankName = etBankName.getText().toString().trim();
                String bankReceiver = etBankReceiver.getText().toString().trim();
                String bankNoRek = etBankNoRek.getText().toString().trim();

                // Checks run in field order and stop at the first empty field, so a form with both
                // bank name and receiver empty reports only the bank name.
                if (bankName.equals("")) {
                    showDialog("Nama bank tidak boleh kosong!", false);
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

                String sellerId = dataSeller.getId();
                updateBank(sellerId, bankId, bankName, bankReceiver, bankNoRek);
            }
        });
    }

    /**
     * Disabling the button while the spinner shows blocks a second request until the callback
     * re-enables it; both branches tolerate a null progressBar.
     */
    private void showProgress(boolean show) {
        if (show) {
            btnUpdate.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }
        else {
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
     * A new builder is made on each call with a custom layout; being non-cancelable, the dialog
     * closes only through its OK button.
     */
    private void showDialog(String message, final boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        if (isSuccess)
            dialog.setIcon(android.R.drawable.ic_dialog_info);
        else
            dialog.setIcon((android.R.drawable.ic_dialog_alert));
        if (isSuccess)
            dialog.setTitle("Informasi");
        else
            dialog.setTitle("Kesalahan");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // The dialog is shown first so the returned AlertDialog can be dismissed from the custom
        // button.
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                // Only success closes the screen, so after a validation or server error the user
                // stays on the form to correct it.
                if (isSuccess)
                    finish();
            }
        });
    }

    private void updateBank(String sellerId, String bankId, String bankName, String bankReceiver, String bankNoRek) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerBankUpdate(sellerId, bankId, bankName, bankReceiver, bankNoRek);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // The spinner is hidden first in both callbacks, so the button is usable again
                // whatever the outcome.
                showProgress(false);
                QResponse qres = response.body();
                // Retrofit gives a null body for non-2xx responses or an unconvertible body.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                }
                else {
                    boolean status = qres.getStatus();
                    // The server's message is shown either way; status only decides the dialog
                    // style and whether OK finishes.
                    if (status) {
                        showDialog(qres.getMessage(), true);
                    }
                    else {
                        showDialog(qres.getMessage(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
