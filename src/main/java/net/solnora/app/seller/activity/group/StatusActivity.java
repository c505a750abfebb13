/*
 * Lets the seller send a new status for one group, with an optional note, and hands RESULT_OK back
 * to the caller once the server accepts it. onCreate reads the group id, name and proposed status
 * from the launching intent, fills the form and labels the process option after that status. The
 * update button sends either that status or the cancel status to updateStatus. updateStatus posts
 * through Retrofit asynchronously, with a non-cancelable spinner from showProgress shown until the
 * callback runs. Only a true status closes the screen; a missing body or a failed call shows a
 * toast and leaves the form open.
 */
package net.solnora.app.seller.activity.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Item;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusActivity extends AppCompatActivity {
    private ProgressDialog progressBar;
    private EditText etName, etSellerNote;

    private RadioButton rbProcess, rbCancel;

    private Button btnClose, btnUpdate;
    private DataSeller dataSeller;
    private String sellerId;
    private String groupId, groupName;
    /**
     * Status proposed by the caller. It is sent unchanged unless the cancel option is checked, and
     * it also picks the label of rbProcess.
     */
    private int newGroupStatus;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status);

        context = this;
        QPrefs qPrefs = new QPrefs(context);
        // The seller id sent with the update is taken from this stored seller record.
        dataSeller = qPrefs.getDataSeller();

        Bundle extras = getIntent().getExtras();
        // Without extras the screen finishes, but finish() does not return early. The rest of
        // onCreate still runs, with null ids and a status of 0.
        if (extras != null) {
            groupId = extras.getString("group_id");
            groupName = extras.getString("group_name");
            sellerId = extras.getString("group_id");
            newGroupStatus = extras.getInt("new_group_status");

        }
        else
            finish();

        // One spinner dialog is built here and reused by showProgress. It is non-cancelable, so
        // the back key cannot dismiss it while a request is running.
        progressBar = new ProgressDialog (context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etName = findViewById(R.id.et_name);
        etSellerNote = findViewById(R.id.et_seller_note);

        btnClose = findViewById(R.id.btn_close);
        btnUpdate = findViewById(R.id.btn_update);

        rbProcess = findViewById(R.id.rb_process);
        rbCancel = findViewById(R.id.rb_cancel);

        etName.setText(groupName);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the proposed status, and only a checked cancel option overrides it.
                // Leaving both options unchecked still sends newGroupStatus.
                int status = newGroupStatus;
                String note = etSellerNote.getText().toString().trim();
                if (rbCancel.isChecked())
                    status = Static.STATUS_GROUP_CANCEL;

                updateStatus (groupId, dataSeller.getId(), note, status);
            }
        });

        // Labels the process option after the proposed status. Both price statuses share one
        // label, and any value not listed shows a dash.
        switch (newGroupStatus)
        {
            case Static.STATUS_GROUP_REQUEST_PRICE: rbProcess.setText("Kirim harga");
                break;
            case Static.STATUS_GROUP_SUBMIT_PRICE: rbProcess.setText("Kirim harga");
                break;
            case Static.STATUS_GROUP_PROCESS: rbProcess.setText("Proses");
                break;
            case Static.STATUS_GROUP_SEND: rbProcess.setText("Kirim");
                break;
            case Static.STATUS_GROUP_CANCEL: rbProcess.setText("Dibatalkan");
                break;
            case Static.STATUS_GROUP_PARTIAL_CANCEL: rbProcess.setText("Dibatalkan Sebagian");
                break;
            case Static.STATUS_GROUP_DELIVERED: rbProcess.setText("Terkirim");
                break;
            default: rbProcess.setText("-");
                break;
        }
    }

    /**
     * Sends one status change for the group. The call runs off the main thread, and Retrofit on
     * Android delivers the callback on the main thread, so the callback can touch views.
     */
    private void updateStatus(String groupId, String sellerId, String note, int status) {
        showProgress(true);

        ApiInterface apiService = ApiClient.getRetrofitInstance().create (ApiInterface.class);
        Call<QResponse> call = apiService.sellerStatus(groupId, sellerId, note, status);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // Retrofit gives a null body for a non-success HTTP code. That case shows a toast
                // and keeps the screen open.
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                // Each returned object is parsed into an Item, and a JSONException on one entry is
                // printed and skipped. A partly bad list therefore still ends in RESULT_OK. When
                // status is false, the spinner is already hidden and the form simply stays open.
                if (status) {
                    final List<Item> items = new ArrayList<>();

                    for (int i = 0; i < datas.length(); i++) {
                        try {
                            Item qItem = new Item();
                            qItem.set(datas.getJSONObject(i));

                            items.add(qItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    setResult(RESULT_OK);
                    finish();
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
     * Shows or hides the shared spinner. The null checks guard against a call before onCreate has
     * built it, and dismiss runs only while the spinner is showing.
     */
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
}
