/*
 * Shows a seller's month of sales as one row per day. onCreate reads year, month, a display date
 * and precomputed trx and total figures from optional extras and puts those figures in the
 * summary. It then sets up reload and pull-to-refresh and calls initView, which checks
 * connectivity and either calls getData or shows the no-internet panel. getData requests the
 * month's groups, walks the data object by day key and builds an ItemTrxMS for each day found,
 * binding the list through a new AdapterTrxMS. The summary figures stay as passed in; getData does
 * not touch them.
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
import net.solnora.app.seller.adapter.AdapterTrxMS;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.ItemTrxMS;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QTools;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrxMSActivity extends AppCompatActivity {

    private ShimmerRecyclerView recyclerView;
    ArrayList<ItemTrxMS> items = new ArrayList<>();
    private AdapterTrxMS adapterTrx;
    private Context context;
    private QPrefs qPrefs;
    private boolean isOnline;
    private ProgressDialog progressBar;
    private DataSeller dataSeller;

    private String year, month, date;
    /**
     * Count and total from the extras; getInt yields 0 for a missing key, and both are shown once
     * in onCreate.
     */
    private int trx, total;
    private Button btnReload;
    private TextView tvTrx, tvTotal;
    private LinearLayout llNoInternet, llMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_trx_m_s);

        context = this;
        qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Bundle bundle = getIntent().getExtras();
        // Extras are optional here: with none, year, month and date stay null, trx and total stay
        // 0, and the screen still goes on to load.
        if (bundle != null) {
            year = bundle.getString("year", "");
            month = bundle.getString("month", "");
            date = bundle.getString("date", "");
            trx = bundle.getInt("trx");
            total = bundle.getInt("total");
        }

        ActionBar mActionBar = getSupportActionBar();
        // Needs a theme with an action bar; without one onCreate ends here.
        if (mActionBar == null) {
            throw new AssertionError();
        }
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(date);

        recyclerView = findViewById(R.id.rv_home_promo);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        tvTrx = findViewById(R.id.tv_trx);
        tvTotal = findViewById(R.id.tv_total);
        btnReload = findViewById(R.id.btn_reload);
        llMain = findViewById(R.id.ll_main);
        llNoInternet = findViewById(R.id.ll_no_internet);

        // The summary is filled from the extras before any request runs; later loads leave these
        // two views as they are.
        tvTrx.setText(String.valueOf(trx));
        tvTotal.setText(QFormat.rupiah(total));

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
                // The spinner is cleared at once; initView issues the request separately.
                swipeRefreshLayout.setRefreshing(false);
                initView();
            }
        });

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts as back; returning true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData() {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        // Requests by seller id, year and month; enqueue returns immediately and the callbacks run
        // on the main thread.
        Call<QResponse> call = apiInterface.sellerGroupListByMonth(dataSeller.getId(), year, month);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A null body, such as after an HTTP error status, shows a toast and leaves the
                // rows from the last load in place.
                if (qres == null) {
                    Toast.makeText(context,
                            "Something went wrong!\nPlease try later!\nError code: 0x0002.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The month's days arrive as an object keyed by day number rather than as an
                // array.
                JSONObject data = qres.getData();

                items.clear();
                // Days are keyed "1".."31"; missing days are skipped
                for (int i = 1; i <= 31; i++) {
                    // Looking keys up from 1 to 31 lists days in date order whatever the key order
                    // in the JSON, so keys 3 and 1 give rows for day 1 then day 3. A missing field
                    // inside a day also skips only that day.
                    try {
                        JSONObject json = data.getJSONObject(String.valueOf(i));

                        ItemTrxMS item = new ItemTrxMS(json.getString("year"),
                                json.getString("month"),
                                json.getString("day"),
                                json.getInt("trx"),
                                json.getInt("total")
                        );

                        items.add(item);
                    } catch (JSONException e) { }
                }

                // A new adapter wraps the refilled list on each load; a month with no day keys
                // present shows an empty list.
                adapterTrx = new AdapterTrxMS(context, items);
                recyclerView.setAdapter(adapterTrx);
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void print2pdfByMonth(String month, String year) {
    }

    /**
     * With false it dismisses only a dialog that is showing, so calling it with nothing up does
     * nothing.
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
     * Info dialog closable only by its button; the click handler is attached after show() because
     * it needs the AlertDialog that show() returns.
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
        // Checked on every call, so reload and refresh see a connection that has come back.
        isOnline = QTools.isNetworkAvailable(context);

        if (isOnline) {
            // The request is only queued, so the main layout is visible before the day rows
            // arrive.
            getData();
            setNoInternet(false);
        } else {
            setNoInternet(true);
        }
    }

    /**
     * True hides the main layout and shows the no-internet panel; false restores the main layout.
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
