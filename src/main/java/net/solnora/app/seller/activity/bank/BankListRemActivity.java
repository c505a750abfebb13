/*
 * A confirmation screen for deleting one bank account. The bank name and id arrive as intent
 * extras, and the seller id comes from stored preferences. The bank name is shown in the prompt.
 * Cancel closes the screen. OK sends the bank and seller ids to the removal endpoint, then closes
 * the screen when the server reports success or shows the server's message in a toast otherwise.
 */
package net.solnora.app.seller.activity.bank;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.tools.OnSingleClickListener;
import net.solnora.app.seller.tools.QPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankListRemActivity extends AppCompatActivity {

    private Context context;
    private QPrefs qPrefs;

    private TextView tvInfo;
    private Button btnOk, btnCancel;
    private ProgressDialog progressBar;

    /**
     * Filled in onCreate from the extras and preferences, and read later by the OK listener.
     */
    private String bankName, bankId, sellerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list_rem);
        context = this;

        qPrefs = new QPrefs(context);

        // The caller must put the bank_name and bank_id extras in the intent that starts this
        // screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bankName = extras.getString("bank_name");
            bankId = extras.getString("bank_id");
            sellerId = qPrefs.getDataSeller().getId();
        } else {
            finish();
        }

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);
        tvInfo = findViewById(R.id.tv_info);

        tvInfo.setText("Apakah Anda ingin menghapus nomor rekenig dengan nama \"" + bankName + "\"?");

        btnCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                removeBank(bankId, sellerId);
            }
        });
    }

    /**
     * The try block covers only building and enqueuing the call. The callbacks run later, so
     * exceptions thrown inside them are not caught here.
     */
    private void removeBank(String bankId, String sellerId) {
        try {
            ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
            Call<QResponse> call = apiInterface.sellerBankRem(bankId, sellerId);
            call.enqueue(new Callback<QResponse>() {
                @Override
                public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                    QResponse qres = response.body();

                    if (qres == null) {
                        Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean status = qres.getStatus();
                    // On success, finishing returns to the previous screen. On refusal, the screen
                    // stays open so the user can try again or cancel.
                    if (status) {
                        finish();
                    } else {
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<QResponse> call, Throwable t) {
                    showProgress(false);
                    Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
        }
    }

    /**
     * Showing makes the spinner non-cancelable. Hiding does nothing when the spinner is not
     * showing.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null) {
                return;
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
}
