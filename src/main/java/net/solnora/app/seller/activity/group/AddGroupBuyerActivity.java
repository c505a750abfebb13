/*
 * Creates a buyer group for the current seller. The name field starts with a timestamp, and OK
 * sends the trimmed name and note through buyerGroupAdd with Static.STATUS_GROUP_SELF. A modal
 * spinner covers the request. Success returns RESULT_OK to the caller and finishes; a server
 * refusal shows its message and stays open. Cancel returns RESULT_CANCELED without any request.
 */
package net.solnora.app.seller.activity.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.Static;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddGroupBuyerActivity extends AppCompatActivity {

    private Context context;

    private DataSeller dataSeller;
    private EditText etName, etNote;
    private Button btnCancel, btnOke;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_add_group);

        context = this;

        QPrefs qPrefs = new QPrefs(context);
        // The stored seller's id is sent as the group owner in addGroupItem.
        dataSeller = qPrefs.getDataSeller();

        //Progress
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        // Not cancelable, so the spinner stays until a callback dismisses it.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etName = findViewById(R.id.et_name);
        etNote = findViewById(R.id.et_note);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOke = findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the calling screen tell a cancel apart from a created group.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String note = etNote.getText().toString().trim();
                addGroupItem(name, note);
            }
        });

        // The default name is the current local time in digits; SS pads milliseconds to at least
        // two digits, so 7 ms gives 07 and 123 ms gives 123, making the name 16 or 17 characters
        // long.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSS");
        Date date = new Date();
        String dateStr = formatter.format(date);

        etName.setText(dateStr);
    }

    private void addGroupItem(String name, String note) {
        // The spinner is shown before validation, so the empty-name branch must hide it again
        // before returning.
        showProgress(true);

        // Only the trimmed name is required; an empty note is sent as is.
        if (name.equals("")) {
            Toast.makeText(context, "Nama item tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            showProgress(false);
            return;
        }

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.buyerGroupAdd(dataSeller.getId(), name, note, Static.STATUS_GROUP_SELF);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                }
                else {
                    boolean status = qres.getStatus();
                    if (status) {
                        // RESULT_OK tells the caller a group was added, for example so it can
                        // reload its list.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else {
                        // On refusal the activity stays open, so the user can edit the name and
                        // retry.
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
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

    /**
     * Unlike the bank screen, this leaves the buttons enabled; the modal spinner is what covers
     * them during a request.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }
        else {
            if (progressBar == null) {
                return;
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
}
