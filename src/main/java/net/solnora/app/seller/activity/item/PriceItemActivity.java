/*
 * Lets the seller set a price, a note and a ready or not-ready flag for one item in a group, and
 * reports RESULT_OK to the caller once the server accepts it. onCreate prefills the form from
 * intent extras. The two radio listeners keep the isReady field in step with the user's choice.
 * The update button reads the form, turns isReady into a status code and passes everything to
 * updateData. updateData posts asynchronously through Retrofit behind a non-cancelable spinner.
 * Only a true status closes the screen; errors show a toast and leave the form for another try.
 */
package net.solnora.app.seller.activity.item;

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

public class PriceItemActivity extends AppCompatActivity {
    private ProgressDialog progressBar;
    private EditText etName, etPrice, etSellerNote;

    private RadioButton rbReady, rbNotReady;

    private Button btnCancel, btnUpdate;
    private DataSeller dataSeller;
    private String itemId;
    private String itemName;
    private String groupId;
    private String sellerNote;
    /**
     * Price from the caller. A value of 0 is treated as no price yet and leaves the price field
     * empty.
     */
    private double price;
    /**
     * Current ready choice. It is set from the extras, changed by the two radio listeners, and
     * read when update is pressed.
     */
    private boolean isReady;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_price_item);

        context = this;
        QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getString("item_id");
            itemName = extras.getString("item_name");
            groupId = extras.getString("group_id");
            price = extras.getDouble("price");
            sellerNote = extras.getString("seller_note");
            isReady = extras.getBoolean("status");
        }
        else
            finish();

        progressBar = new ProgressDialog (context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etName = findViewById(R.id.et_name);
        etSellerNote = findViewById(R.id.et_note);
        etPrice = findViewById(R.id.et_price);

        btnCancel = findViewById(R.id.btn_cancel);
        btnUpdate = findViewById(R.id.btn_update);

        rbReady = findViewById(R.id.rb_ready);
        rbNotReady = findViewById(R.id.rb_not_ready);

        // The cast to int drops any fraction before display, so 12500.75 shows as 12500.
        if (price != 0)
            etPrice.setText(String.valueOf((int)price));
        etSellerNote.setText(sellerNote);
        etName.setText(itemName);
        // Exactly one option is checked at start, so isReady and the screen agree before any tap.
        if (isReady)
            rbReady.setChecked(true);
        else
            rbNotReady.setChecked(true);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = etSellerNote.getText().toString().trim();
                // This local shadows the price field. Empty or non-numeric text throws
                // NumberFormatException, which is swallowed, so 0 is sent. For example, "" or
                // "abc" sends 0.0, while "15000" sends 15000.0.
                double price = 0;
                try {
                    price = Double.parseDouble(etPrice.getText().toString().trim());
                } catch (NumberFormatException e) {
                }
                // Maps the boolean choice to the item status code the API expects.
                int ready = (isReady ? Static.STATUS_ITEM_READY : Static.STATUS_ITEM_NOT_READY);

                updateData (itemId, groupId, dataSeller.getId(), price, note, ready);
            }
        });

        // rbReady stores its own checked state, and rbNotReady stores the inverse of its own.
        // Since tapping a radio button checks it, after either tap isReady matches the option just
        // chosen.
        rbReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isReady = rbReady.isChecked();
            }
        });
        rbNotReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isReady = !rbNotReady.isChecked();
            }
        });
    }

    /**
     * Posts the new price, note and ready code for the item within the group. The seller id comes
     * from the stored seller record, not from the extras.
     */
    private void updateData(String itemId, String groupId, String dataSellerId, double price, String sellerNote, int ready) {
        showProgress(true);

        ApiInterface apiService = ApiClient.getRetrofitInstance().create (ApiInterface.class);
        Call<QResponse> call = apiService.sellerPrice(itemId, groupId, dataSellerId, price, sellerNote, ready);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A null body, as Retrofit gives for a non-success HTTP code, keeps the form open
                // with a toast.
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                // Entries that fail to parse are printed and skipped. Only a true status sets
                // RESULT_OK and closes the screen; a false status leaves the form as it was.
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
     * Same spinner toggle as the other screens. Null checks cover calls made before onCreate has
     * built the dialog.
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
