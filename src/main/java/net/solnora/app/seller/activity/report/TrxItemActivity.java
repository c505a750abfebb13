/*
 * Lists the items in one transaction group of a seller. onCreate takes a header title, seller_id
 * and group_id from the intent extras, sets up the list, reload button and pull-to-refresh, and
 * calls initView. initView checks connectivity and passes the group id and seller id to getData,
 * or else shows the no-internet panel. getData requests the group's items and writes the item
 * count and rupiah total into the summary. It maps each row of the datas array to an ItemTrxItem
 * and binds the list through a new AdapterTrxItem. With no extras the activity finishes.
 */
package net.solnora.app.seller.activity.report;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.adapter.AdapterTrxItem;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.ItemTrxItem;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrxItemActivity extends AppCompatActivity {

    private ShimmerRecyclerView recyclerView;
    /**
     * Reused across loads: getData clears and refills it, then hands it to a new adapter each
     * time.
     */
    ArrayList<ItemTrxItem> items = new ArrayList<>();
    private AdapterTrxItem adapterTrx;
    private Context context;
    private QPrefs qPrefs;
    private boolean isOnline;
    private ProgressDialog progressBar;
    private DataSeller dataSeller;

    /**
     * header has no default, so a missing key leaves the title null; seller_id and group_id fall
     * back to empty strings and are sent as they are.
     */
    private String header, sellerId, grouId;
    private Button btnReload;
    private TextView tvTrx, tvTotal;
    private LinearLayout llNoInternet, llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_trx_item_s);

        context = this;
        qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no group to load, so the activity closes instead of building its
        // views.
        if (bundle != null) {
            header = bundle.getString("header");
            sellerId = bundle.getString("seller_id", "");
            grouId = bundle.getString("group_id", "");

            ActionBar mActionBar = getSupportActionBar();
            // Requires a theme with an action bar; otherwise the screen stops here before any
            // title is set.
            if (mActionBar == null) {
                throw new AssertionError();
            }
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(header);

            recyclerView = findViewById(R.id.rv_home_promo);
            RecyclerView.LayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(lm);

            tvTrx = findViewById(R.id.tv_trx);
            tvTotal = findViewById(R.id.tv_total);
            btnReload = findViewById(R.id.btn_reload);
            llMain = findViewById(R.id.ll_main);
            llNoInternet = findViewById(R.id.ll_no_internet);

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
                    // The pull spinner is turned off right away; the new request proceeds
                    // independently via initView.
                    swipeRefreshLayout.setRefreshing(false);
                    initView();
                }
            });

            initView();

        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow is treated as back, and true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData(String groupId, String sellerId) {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        // Arguments go group id first, in the order sellerItemList takes them; enqueue delivers
        // the result back on the main thread.
        Call<QResponse> call = apiInterface.sellerItemList(groupId, sellerId);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A null body, for example after an HTTP error status, ends the callback with a
                // toast and leaves the current rows untouched.
                if (qres == null) {
                    Toast.makeText(context,
                            "Something went wrong!\nPlease try later!\nError code: 0x0002.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject params = qres.getParams();

                    // Here the count comes from the length key of params, not trx, and total is
                    // formatted by QFormat.rupiah; a failure on either key skips the clear below
                    // and keeps the old list.
                    tvTrx.setText(String.valueOf(params.getInt("length")));
                    tvTotal.setText(QFormat.rupiah(params.getInt("total")));

                    JSONArray datas = qres.getDatas();
                    items.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject json = datas.getJSONObject(i);

                        // price is read as a double while status stays an int; any missing key
                        // throws, stopping the loop with the rows parsed so far.
                        ItemTrxItem item = new ItemTrxItem(
                                json.getString("item_id"),
                                json.getString("group_id"),
                                json.getString("seller_id"),
                                json.getString("buyer_id"),
                                json.getString("name"),
                                json.getString("seller_note"),
                                json.getString("buyer_note"),
                                json.getInt("status"),
                                json.getDouble("price")
                        );

                        items.add(item);
                    }
                } catch (JSONException e) {
                }

                // The adapter is rebuilt on each load around the same list, so an empty datas
                // array gives an empty screen.
                adapterTrx = new AdapterTrxItem(context, items);
                recyclerView.setAdapter(adapterTrx);
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dismissing checks isShowing first, so a false call with no dialog up has no effect.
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
     * Non-cancelable info dialog with a custom layout; the button handler is set after show()
     * since it needs the returned AlertDialog to dismiss.
     */
    private void showFinishDialog(String _location) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText("File berhasil disimpan di:\n" + _location);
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

    private void initView() {
        // Rechecked each time, so reload and refresh react to the current network state.
        isOnline = QTools.isNetworkAvailable(context);

        if (isOnline) {
            // Uses the ids read in onCreate; the request is only queued, so the main layout is
            // shown before the items arrive.
            getData(grouId, sellerId);
            setNoInternet(false);
        } else {
            setNoInternet(true);
        }
    }

    /**
     * True swaps the main layout for the no-internet panel; false restores it.
     */
    private void setNoInternet(boolean status) {
        if (status) {
            llMain.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        } else {
            llMain.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
        }
    }
}
