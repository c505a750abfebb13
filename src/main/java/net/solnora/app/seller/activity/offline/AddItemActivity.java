/*
 * Adds one item for the logged-in seller, either from a known stock entry or typed in by hand, and
 * sends it to the server. onCreate picks the mode from the launch extras: with a "stock_id" the
 * name and price come from the extras and their fields are locked, and without it the user types a
 * price. The OK handler parses the inputs and passes them to addItemItem. addItemItem rejects an
 * empty name or a non-positive quantity or price, builds a new id, and posts the item through the
 * Retrofit ApiInterface. On success the screen finishes with RESULT_OK, and cancel finishes with
 * RESULT_CANCELED.
 */
package net.solnora.app.seller.activity.offline;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Item;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddItemActivity extends AppCompatActivity {
    private Context context;

    /**
     * Loaded from QPrefs in onCreate; its id is sent as the seller of each new item.
     */
    private DataSeller dataSeller = null;
    private ProgressDialog progressBar;

    /**
     * Starting name, and in stock mode the fixed price from the extras. In manual mode price is 0
     * and the typed price is used instead.
     */
    private String name;
    private double price;

    private EditText etName;
    private EditText etPrice;
    private EditText etQty;
    private Button btnCancel;
    private Button btnOke;

    /**
     * True when the extras lack "stock_id". It decides which fields can be edited and where the
     * price comes from.
     */
    private boolean isManual;
    private String groupId;
    /**
     * Empty in manual mode and sent that way, so the request carries no stock link.
     */
    private String stockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_add_item);
        context = this;
        // Load seller data
        final QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();
        // Get intent
        Bundle extras = getIntent().getExtras();
        // Without extras there is no group to add to, so the screen closes. The return stops the
        // views and listeners below from being set up on a finishing activity.
        if (extras != null) {
            // Check stock id
            if (extras.containsKey("stock_id")) {
                isManual = false;
                groupId = extras.getString("group_id");
                stockId = extras.getString("stock_id");
                name = extras.getString("name");
                // Bundle.getDouble returns 0.0 when "price" is absent, which addItemItem then
                // rejects.
                price = extras.getDouble("price");
            } else {
                isManual = true;
                groupId = extras.getString("group_id");
                name = extras.getString("name");
                stockId = "";
                price = 0;
            }
        } else {
            finish();
            return;
        }
        // Create progress dialog
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Initialize variable
        etName = findViewById(R.id.et_name);
        etPrice = findViewById(R.id.et_price);
        etQty = findViewById(R.id.et_qty);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOke = findViewById(R.id.btn_ok);

        // Set button listener
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isManual) {
                    String tempName = etName.getText().toString().trim();
                    String tempQty = etQty.getText().toString().trim();
                    double newQty = 0;
                    // An empty quantity, or one that is no number, stays 0, which addItemItem then
                    // rejects.
                    if (!tempQty.equals("")) {
                        try {
                            newQty = Double.parseDouble(tempQty);
                        } catch (NumberFormatException ignore) {}
                    }
                    // Stock mode sends the price from the extras, not the formatted text shown in
                    // etPrice, so the rupiah text is never parsed back.
                    double newPrice = price;
                    String newStockId = stockId;
                    addItemItem(newStockId, tempName, newPrice, newQty);
                } else {
                    String tempName = etName.getText().toString().trim();
                    String tempQty = etQty.getText().toString().trim();
                    String tempPrice = etPrice.getText().toString().trim();
                    double newQty = 0;
                    if (!tempQty.equals("")) {
                        try {
                            newQty = Double.parseDouble(tempQty);
                        } catch (NumberFormatException ignore) {}
                    }
                    // Same rules as quantity. "15000" parses to 15000.0, but "15.000" parses to
                    // 15.0, not fifteen thousand. An empty or non-numeric price stays 0 and is
                    // rejected.
                    double newPrice = 0;
                    if (!tempPrice.equals("")) {
                        try {
                            newPrice = Double.parseDouble(tempPrice);
                        } catch (NumberFormatException ignore) {}
                    }
                    addItemItem("", tempName, newPrice, newQty);
                }
            }
        });

        if (!isManual) {
            etName.setText(name);
            etName.setEnabled(false);
            etPrice.setText(QFormat.rupiah(price));
            etPrice.setEnabled(false);
        } else {
            etName.setText(name);
        }
    }

    /**
     * The checks run in the order name, quantity, price, and only the first failure is shown as a
     * toast. No request is sent until all three pass. For example, name "Gula" with qty 2.5 and
     * price 0 passes the first two checks and stops at price.
     */
    private void addItemItem(String stockId, String name, double price, double qty) {
        if (name.equals("")) {
            Toast.makeText(context, "Nama item tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (qty <= 0) {
            Toast.makeText(context, "Qty tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price <= 0) {
            Toast.makeText(context, "Harga tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(true);
        // The timestamp uses the device clock in its default time zone. It goes only into the
        // local Item, because the request does not carry it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateStr = formatter.format(date);
        // The item id is a random UUID made on the device and sent with the request, so the server
        // receives the id instead of assigning one.
        String itemId = UUID.randomUUID().toString();
        int status = Static.STATUS_ITEM_READY;
        Item item = new Item(itemId, groupId, dataSeller.getId(), "", name, dateStr, "", "", price, qty, status);

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerItemAdd(itemId, groupId, dataSeller.getId(), stockId, name, qty, price, status);

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                // A returned row that fails to parse is logged and skipped, and the loop goes on
                // with the next row.
                if (status) {
                    List<Item> items = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        try {
                            Item item = new Item();
                            JSONObject obj = datas.getJSONObject(i);
                            item.set(obj);
                            items.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // RESULT_OK tells the launching activity that an item was added. When the
                    // status is false, the server's message is toasted and the screen stays open
                    // so the user can retry.
                    setResult(RESULT_OK);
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
    }

    /**
     * Only the non-cancelable spinner covers the screen while a request is pending; unlike the
     * reset screen, no button is disabled here.
     */
    private void showProgress(boolean show) {
        if (show) {
            // Show progress
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            // Hide progress
            if (progressBar == null) return;
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
}
