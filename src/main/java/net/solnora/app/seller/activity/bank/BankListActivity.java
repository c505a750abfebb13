/*
 * Lists the logged-in seller's bank accounts vertically and leads to the add-bank form. The seller
 * record is read from preferences once in onCreate. Its id is sent to the bank-list endpoint by
 * getBank, which runs on every onResume and on every pull-to-refresh. The spinner is shown at
 * creation, and it is hidden together with the refresh indicator when the call ends, whether it
 * succeeds or fails. Every reply rebuilds the list and sets a fresh adapter.
 */
package net.solnora.app.seller.activity.bank;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.adapter.AdapterBank;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.Bank;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.QPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankListActivity extends AppCompatActivity {

    private Context context;
    /**
     * Read once in onCreate and used by getBank for the seller id, so a seller must already be
     * stored in preferences.
     */
    private DataSeller dataSeller;

    private TextView tvEmpty;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog progressBar;
    private AdapterBank adapterBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        context = this;

        QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(true);
        } else {
            // The title and up navigation set below require an action bar, so its absence stops
            // creation with an error.
            throw new AssertionError();
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Daftar Bank");

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        tvEmpty = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBank();
            }
        });

        // Shown here because onResume runs right after onCreate and starts the first load, and
        // that load's callback hides it.
        showProgress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes a bank added or removed on another screen appear when the
        // user comes back.
        getBank();
    }

    /**
     * Hiding also stops the swipe indicator, so one call ends either kind of loading display.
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

            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Each reply replaces the adapter, so the list shows whichever reply arrived last.
     */
    private void getBank() {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerBankList(dataSeller.getId());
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

                List<Bank> banks = new ArrayList<>();
                // An entry that fails to parse is logged and skipped, so the list can hold fewer
                // banks than the array has entries.
                for (int i = 0; i < datas.length(); i++) {
                    try {
                        Bank qbank = new Bank();
                        qbank.set(datas.getJSONObject(i));
                        banks.add(qbank);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The empty-state choice uses the raw array length, not the number of banks that
                // parsed.
                if (datas.length() < 1) {
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                }
                adapterBank = new AdapterBank(context, banks);
                recyclerView.setAdapter(adapterBank);
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen. Add opens the new-bank form, and anything saved there appears
        // after returning, through onResume.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                Intent i = new Intent(context, BankListNewActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
