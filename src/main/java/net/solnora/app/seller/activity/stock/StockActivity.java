/*
 * Shows the logged-in seller's stock items, fetched from the server, in a filterable list with
 * their total value formatted as rupiah below it. onCreate wires the views and listeners and calls
 * initView, which checks the network and either calls getStocks or swaps in the no-internet panel;
 * the reload button and swipe-to-refresh go through the same initView path. getStocks refills the
 * shared stocks list and totalHarga, then builds a fresh AdapterStock that the filter box passes
 * its text to. The add menu item opens StockAddActivity, and onResume fetches again, so the list
 * reloads when the user comes back from it.
 */
package net.solnora.app.seller.activity.stock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.adapter.AdapterStock;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Stock;
import net.solnora.app.seller.tools.ClearableEditText;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StockActivity extends AppCompatActivity {

    private Context context;
    private QPrefs prefs;
    /**
     * Shared list that getStocks clears and refills on each successful response and hands to the
     * new AdapterStock it builds.
     */
    private ArrayList<Stock> stocks;
    private AdapterStock adapterStock;
    private ShimmerRecyclerView recyclerView;
    private TextView tvTotalHarga;
    private DataSeller dataSeller;
    /**
     * Total value read from params.total; it keeps the previous value when that key is missing,
     * and starts at 0 so the label reads zero until the first response.
     */
    private int totalHarga;
    private ProgressDialog progressBar;
    private ClearableEditText etFilter;


    private LinearLayout llMain, llNoInternet;
    private Button btnReload;
    private boolean isOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait and keeps the keyboard hidden when the screen opens, even though it holds
        // a text field.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_stock);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;
        prefs = new QPrefs(context);
        stocks = new ArrayList<>();
        totalHarga = 0;

        dataSeller = prefs.getDataSeller();

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ActionBar mActionBar = getSupportActionBar();
        // The title and up button below need an action bar; a theme without one fails here at
        // start rather than with a null reference later.
        if (mActionBar == null) {
            throw new AssertionError();
        }
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Stock Barang");

        recyclerView = findViewById(R.id.rv_home_promo);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        tvTotalHarga = findViewById(R.id.tv_total_harga);

        etFilter = findViewById(R.id.et_filter);

        btnReload = findViewById(R.id.btn_reload);
        llMain = findViewById(R.id.ll_main);
        llNoInternet = findViewById(R.id.ll_no_internet);

        tvTotalHarga.setText(QFormat.rupiah(totalHarga));

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the adapter exists only once a non-empty list has been loaded
                if (adapterStock != null) {
                    adapterStock.getFilter().filter(editable);
                }
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the pull spinner at once instead of waiting for the response, then goes
                // through initView so an offline device gets the no-internet panel.
                swipeRefreshLayout.setRefreshing(false);
                initView();
            }
        });

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow in the action bar closes this screen.
            case android.R.id.home:
                finish();
                return true;

            // Started without asking for a result; the list is refreshed by onResume when this
            // screen comes back to the front.
            case R.id.action_add:
                Intent i = new Intent(context, StockAddActivity.class);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests the stock list for the seller held in dataSeller; Retrofit delivers onResponse or
     * onFailure on the main thread, so the callbacks touch the views directly.
     */
    private void getStocks(String sellerId) {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.stockList(dataSeller.getId());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                // The body is null for an unsuccessful HTTP status; that case only gets a generic
                // toast.
                QResponse qres = response.body();
                if(qres != null) {
                    JSONArray datas = qres.getDatas();
                    boolean status = qres.getStatus();
                    JSONObject params = qres.getParams();

                    // status false means the server refused the request; its message is shown and
                    // the list and total are left as they were.
                    if(status) {
                        try {
                            totalHarga = params.getInt("total");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Emptied before parsing so repeated loads replace the items instead of
                        // adding to them.
                        stocks.clear();
                        if(datas.length() > 0) {
                            try {
                                // Each element must have stock_id, seller_id, name, price, qty,
                                // status and note; a missing or mistyped field throws, ending the
                                // loop at that element while keeping the items already added.
                                // Example: with three elements where the second lacks note, only
                                // the first reaches the adapter.
                                for (int i=0 ; i<datas.length() ; i++) {
                                    String stockId = datas.getJSONObject(i).getString("stock_id");
                                    String sellerId = datas.getJSONObject(i).getString("seller_id");
                                    String stockName = datas.getJSONObject(i).getString("name");
                                    int stockPrice = datas.getJSONObject(i).getInt("price");
                                    int stockQty = datas.getJSONObject(i).getInt("qty");
                                    int stockStatus = datas.getJSONObject(i).getInt("status");
                                    String note = datas.getJSONObject(i).getString("note");
                                    stocks.add(new Stock(stockId, sellerId, stockName, stockPrice, stockQty, note, stockStatus));
                                }
                            } catch (JSONException e) {
                            }

                            // A new adapter on each non-empty load, built on the list just parsed.
                            adapterStock = new AdapterStock(context, stocks);
                            recyclerView.setAdapter(adapterStock);

                            tvTotalHarga.setText(QFormat.rupiah(totalHarga));

                        }else{
                            // With no items the adapter is left as it was; only the total is
                            // updated and the shimmer placeholder hidden.
                            tvTotalHarga.setText(QFormat.rupiah(totalHarga));
                            recyclerView.hideShimmerAdapter();
                        }
                    }else{
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Network or conversion errors land here; the list keeps whatever it showed
                // before.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One-button error dialog: with a non-null activity argument, OK opens LoginSellerActivity and
     * closes this screen; with null it only closes the dialog.
     */
    private void showErrorDialog(String message, final String activity) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // The click listener is set after show() because it needs the AlertDialog that show()
        // returns in order to dismiss it.
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity != null) {
                    ad.dismiss();
                    QPrefs prefs = new QPrefs(context);

                    Intent intent = new Intent(context, LoginSellerActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    ad.dismiss();
                }
            }
        });
    }

    /**
     * Null-guarded both ways, and dismisses only a dialog that is showing, so calling it with
     * false when nothing is shown does nothing.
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

    /**
     * Asks for storage write access only when it is not yet granted; 23 is the request code the
     * system passes back with the user's answer.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        23);
        }
    }

    /**
     * Tells the user where a file was saved; its single button, relabelled Tutup, only closes the
     * dialog.
     */
    private void showFinishDialog(String location) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText("File berhasil disimpan di:\n" + location);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Tutup");

        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }


    /**
     * Network check first: offline only switches to the no-internet panel with no request made,
     * and the reload button calls this again.
     */
    private void initView() {
        isOnline = QTools.isNetworkAvailable(context);
        if (isOnline) {
            getStocks(dataSeller.getId());

            // The main layout is shown as soon as the request is queued, not when it returns.
            setNoInternet(false);
        } else {
            setNoInternet(true);
        }
    }

    private void setNoInternet(boolean status) {
        if(status) {
            llMain.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        }else{
            llMain.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the screen, such as from StockAddActivity; it
        // calls getStocks directly, without initView's network check.
        getStocks(dataSeller.getId());
    }
}
