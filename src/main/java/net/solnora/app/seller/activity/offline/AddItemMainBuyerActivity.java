/*
 * Shows the logged-in seller's stock list for one order group, fetched from the server, and lets
 * the user filter it or, when the filter matches nothing, add an item by hand. onCreate wires the
 * views and listeners, then initView checks the network and either calls getStocks or shows the
 * no-internet panel; the reload button, swipe-to-refresh and onResume all lead back to getStocks.
 * getStocks refills the shared stocks list and builds a fresh AdapterOfflineAddItem, which gets
 * the group id and the current filter text. The group id must come in the launching intent's
 * "group_id" extra, and the seller comes from QPrefs.
 */
package net.solnora.app.seller.activity.offline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.adapter.AdapterOfflineAddItem;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Stock;
import net.solnora.app.seller.tools.ClearableEditText;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddItemMainBuyerActivity extends AppCompatActivity {

    private Context context;
    /**
     * Result of the last network check in initView, which decides between the list and the
     * no-internet panel.
     */
    private boolean isOnline;
    private DataSeller dataSeller;
    private QPrefs prefs ;
    private ProgressDialog progressBar;
    private ShimmerRecyclerView recyclerView;
    private ClearableEditText etFilter;
    private Button btnReload, btnAddManual;
    private LinearLayout llMain, llNoInternet, llTitle, llManual;
    /**
     * Taken from the "total" param of a successful stock response; it stays at its previous value
     * (0 at start) if that param is missing or not an int.
     */
    private int totalHarga;
    /**
     * Order group from the "group_id" extra, handed to each adapter and to AddItemActivity.
     */
    private String groupId;

    private AdapterOfflineAddItem adapterStock;
    /**
     * One list reused across loads: getStocks clears and refills it, and each new adapter is given
     * this same list.
     */
    private ArrayList<Stock> stocks;

    /*******************************************************
     * LIFECYCLE OF ACTIVITY
     * ******************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_offline_add_item_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        context = this;
        prefs = new QPrefs(this);
        stocks = new ArrayList<>();
        totalHarga = 0;
        // The stored seller's id is what every stock request sends, whatever argument getStocks
        // receives.
        dataSeller = prefs.getDataSeller();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString("group_id");
        } else {
            // finish() only schedules closing, so the rest of onCreate still runs, with groupId
            // left null.
            finish();
        }

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ActionBar mActionBar = getSupportActionBar();
        // The theme must supply an action bar; without one the activity stops here with an
        // AssertionError.
        if (mActionBar == null) {
            throw new AssertionError();
        }
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Stock Barang");

        //initialize recyclerview barang
        recyclerView = findViewById(R.id.rv_home_promo);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        //initialize filter
        etFilter = findViewById(R.id.et_filter);

        btnReload = findViewById(R.id.btn_reload);
        llMain = findViewById(R.id.ll_main);
        llNoInternet = findViewById(R.id.ll_no_internet);
        llTitle = findViewById(R.id.ll_title);
        llManual = findViewById(R.id.ll_manual);
        btnAddManual = findViewById(R.id.btn_add);

        // Starts with the title row shown and the manual-add row hidden, before any list has
        // loaded.
        llTitle.setVisibility(View.VISIBLE);
        llManual.setVisibility(View.GONE);

        //attach action listeners;
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering needs an adapter, which exists only after a load that returned at
                // least one stock.
                if (adapterStock != null) {
                    adapterStock.getFilter().filter(s);
                }

                // If the adapter holds items the title row stays; otherwise (no adapter yet, or
                // nothing left after filtering) the manual-add row appears so the typed text can
                // become a new item.
                if (adapterStock != null && adapterStock.getItemCount() > 0) {
                    llTitle.setVisibility(View.VISIBLE);
                    llManual.setVisibility(View.GONE);
                } else {
                    llTitle.setVisibility(View.GONE);
                    llManual.setVisibility(View.VISIBLE);
                }
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
            }
        });

        btnAddManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed filter text goes along as "name", so AddItemActivity starts from
                // what the user searched for; this screen then closes.
                Intent i = new Intent(context, AddItemActivity.class);
                i.putExtra("group_id", groupId);
                i.putExtra("name", etFilter.getText().toString().trim());
                startActivity(i);

                finish();
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; reload feedback comes from initView's panels
                // and the toasts instead.
                swipeRefreshLayout.setRefreshing(false);
                initView();
            }
        });

        // First load. onResume also runs right after onCreate, so on first open two stock requests
        // go out, and the last non-empty response to arrive sets the adapter.
        initView();
    }

    private void getStocks (String sellerId){
        // The request is enqueued, so the callbacks below run later, on the main thread under
        // Retrofit's Android default.
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        final Call<QResponse> call = apiInterface.stockList(dataSeller.getId());

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(@NonNull Call<QResponse> call, @NonNull Response<QResponse> response) {
                // Every response, good or bad, hides the progress dialog first.
                showProgress(false);

                QResponse qres = response.body();
                // No parsed body (for example on an HTTP error status) ends with a coded toast and
                // leaves the current list as it is.
                if(qres == null){
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();
                JSONObject params = qres.getParams();

                if(status){
                    try {
                        // A missing or non-int total only logs the error; the list still loads.
                        totalHarga = params.getInt("total");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    stocks.clear();
                    // An empty array sets no new adapter: the one the view had (none on the first
                    // load) is told that its list was emptied.
                    if(datas.length() > 0){
                        try {
                            // Each object needs stock_id, seller_id, name, price, qty, status and
                            // note. A JSONException stops the loop but keeps what was already
                            // added: if the third object lacks note, the first two stay in stocks
                            // and the adapter is built with those two.
                            for(int i=0; i<datas.length(); i++){
                                String stockId = datas.getJSONObject(i).getString("stock_id");
                                String sellerId = datas.getJSONObject(i).getString("seller_id");
                                String stockName = datas.getJSONObject(i).getString("name");
                                int stockPrice = datas.getJSONObject(i).getInt("price");
                                int stockQty = datas.getJSONObject(i).getInt("qty");
                                int stockStatus = datas.getJSONObject(i).getInt("status");
                                String note = datas.getJSONObject(i).getString("note");

                                stocks.add(new Stock(stockId, sellerId, stockName, stockPrice,
                                        stockQty, note, stockStatus));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A new adapter is built on every successful load, and text already in the
                        // filter box is applied to it.
                        adapterStock = new AdapterOfflineAddItem(context, stocks, groupId);
                        recyclerView.setAdapter(adapterStock);
                        adapterStock.getFilter().filter(etFilter.getText());
                    } else if (adapterStock != null) {
                        adapterStock.notifyDataSetChanged();
                        adapterStock.getFilter().filter(etFilter.getText());
                    }
                } else {
                    // A false status shows the server's message and leaves stocks and the adapter
                    // untouched.
                    Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<QResponse> call, @NonNull Throwable t) {
                // Network or conversion failures hide the progress dialog and show a generic
                // toast; the list keeps its last contents.
                showProgress(false);

                Toast.makeText(context, "Something went wrong...Please try later!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-null activity argument sends the user to LoginSellerActivity and closes this screen;
     * null only dismisses the dialog.
     */
    private void showErrorDialog(String message, final String activity){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    ad.dismiss();
                    QPrefs prefs = new QPrefs(context);
                    Intent intent = new Intent(context, LoginSellerActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ad.dismiss();
                }
            }
        });
    }

    /**
     * The null checks cover a call made before onCreate has built the dialog; hiding is skipped
     * when it isn't showing.
     */
    private void showProgress (boolean show){
        if (show) {
            if(progressBar==null) return;
            progressBar.setCancelable(false);
            progressBar.show();
        } else {
            if(progressBar==null) return;
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Reports the saved file's location in a dialog whose single Tutup button only dismisses it.
     */
    private void showFinishDialog (String location){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText("File berhasil disimpan di:\n"+location);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Tutup");

        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    private void initView (){
        // Only this path checks the network before loading; the reload button, swipe and first
        // load go through it.
        isOnline = QTools.isNetworkAvailable(context);
        if(isOnline){
            getStocks(dataSeller.getId());
            setNoInternet(false);
        } else {
            setNoInternet(true);
        }
    }

    /**
     * true puts the no-internet panel, with its reload button, in place of the main layout; false
     * does the reverse.
     */
    private void setNoInternet (boolean status){
        if(status) {
            llMain.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        } else {
            llMain.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, for example after AddItemActivity, without the
        // network check that initView does.
        getStocks(dataSeller.getId());
    }

    /*******************************************************
     * ACTION BAR MENU OPTIONS
     * ******************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/Home just closes the screen, with no result set.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires; a
     * RESULT_OK from the launched screen closes this one too.
     */
    ActivityResultLauncher<Intent> startActivityItem = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        finish();
                    }
                }
            });

}
