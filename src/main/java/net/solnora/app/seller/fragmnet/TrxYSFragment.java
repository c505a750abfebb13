/*
 * Shows a seller's transactions for one chosen year as a list of monthly rows. The year label
 * doubles as the request parameter: the popup menu, swipe refresh and reload button all change or
 * keep that label and then call initView. initView checks the network, switches between the main
 * layout and the no-internet panel, and calls getData when a connection is available. getData asks
 * the server for that year's groups and rebuilds the shared items list and a fresh adapter from
 * the reply, showing an empty message when no month parses.
 */
package net.solnora.app.seller.fragmnet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

import net.solnora.app.seller.R;
import net.solnora.app.seller.adapter.AdapterTrxYS;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.ItemTrxYS;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QTools;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrxYSFragment extends Fragment {

    private TextView tvYear;
    private ImageView ibtnYear;
    private TextView tvEmpty;
    private Button btnReload;
    private LinearLayout llMain;
    private LinearLayout llNoInternet;

    private QPrefs prefs;
    /**
     * Set only by initView from the network check; its latest value decides which panel is
     * visible.
     */
    private boolean isOnline;
    private DataSeller dataSeller;
    private ProgressDialog progressBar;
    private ShimmerRecyclerView recyclerView;

    /**
     * Reused across loads: each reply clears and refills this same list before a new adapter wraps
     * it.
     */
    private ArrayList<ItemTrxYS> items = new ArrayList<>();
    private AdapterTrxYS adapterTrx;

    public TrxYSFragment() {}

    public static TrxYSFragment newInstance() {
        TrxYSFragment fragment = new TrxYSFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trxs_y, container, false);

        QPrefs qPrefs = new QPrefs(getContext());
        // The seller read here supplies the id for every year request, so it must be loaded before
        // initView runs at the end of this method.
        dataSeller = qPrefs.getDataSeller();

        // Built non-cancellable with a spinner style; showProgress dismisses it when a reply or a
        // failure arrives.
        progressBar = new ProgressDialog(getContext(), R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        setHasOptionsMenu(true);
        prefs = new QPrefs(getContext());
        recyclerView = rootView.findViewById(R.id.rv_home_promo);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(lm);

        tvYear = rootView.findViewById(R.id.tv_year);
        ibtnYear = rootView.findViewById(R.id.iv_year);
        btnReload = rootView.findViewById(R.id.btn_reload);

        llMain = rootView.findViewById(R.id.ll_main);
        llNoInternet = rootView.findViewById(R.id.ll_no_internet);

        tvEmpty = rootView.findViewById(R.id.tv_empty);

        ibtnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(ibtnYear);
            }
        });

        tvYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(tvYear);
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView();
            }
        });

        // Default year shown before any menu choice. Because getData reads the label text, this
        // string is the year of the first request.
        tvYear.setText("2022");

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once rather than when data arrives, so the
                // layout is ready for another pull while the request is still out.
                swipeRefreshLayout.setRefreshing(false);
                initView();
            }
        });

        // The first load runs only after every view and listener above is bound, since initView
        // and getData touch llMain, llNoInternet, tvYear and the recycler.
        initView();

        return rootView;
    }

    /**
     * Both the year label and its icon open this popup, anchored on whichever was tapped;
     * MenuItemClickListener handles the choices.
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_year, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemClickListener());

        popup.show();
    }

    /**
     * Sends the seller id and the label's current year text. Retrofit on Android delivers the
     * callback on the main thread, so views are updated directly. Requests are not cancelled when
     * the year changes, so if two are out at once, the list shows whichever reply lands last.
     */
    private void getData() {
        final ApiInterface apiService = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiService.sellerGroupListByYear(
                dataSeller.getId(),
                tvYear.getText().toString());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // A reply that comes after the screen was left has no context to show it in.
                if (getContext() == null) return;
                // Progress and shimmer are cleared before the null check, so the screen stops
                // loading even when the reply is unusable.
                showProgress(false);
                QResponse qres = response.body();
                // Retrofit leaves the body null for a non-2xx HTTP status. In that case this shows
                // the error toast and leaves the current list and adapter untouched.
                if (qres == null) {
                    Toast.makeText(getContext(),
                            "Something went wrong!\n" +
                                    "Please try later!\n" +
                                    "Error code: 0x0002.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // getData yields an empty object when data is missing or is an array. Every month
                // lookup below then fails, and the list ends up empty.
                JSONObject data = qres.getData();

                items.clear();

                // one entry per month, keyed "1".."12"; missing months are skipped
                for (int i = 1; i <= 12; i++) {
                    try {
                        // Example: a data object with only the keys "1" and "3" gives two rows, in
                        // key order. Keys 2 and 4 to 12 throw and are passed over, as is any month
                        // whose entry lacks year, month, trx or total. After QResponse's Gson
                        // round trip, trx and total arrive as doubles such as 3.0, and getInt
                        // turns them into ints.
                        JSONObject json = data.getJSONObject(String.valueOf(i));
                        ItemTrxYS item = new ItemTrxYS(
                                json.getString("year"),
                                json.getString("month"),
                                json.getInt("trx"),
                                json.getInt("total"));
                        items.add(item);
                    } catch (JSONException e) {}
                }

                // A new adapter is set on each load instead of notifying the old one; it wraps the
                // same items list object.
                adapterTrx = new AdapterTrxYS(getContext(), items);
                recyclerView.setAdapter(adapterTrx);
                // An empty list hides the recycler and shows tvEmpty; one or more parsed months
                // show the list instead.
                if (items.size() > 0) {
                    setEmptyData(false);
                } else {
                    setEmptyData(true);
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                if (getContext() == null) return;
                showProgress(false);
                Toast.makeText(getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An inner, non-static class, so it can write tvYear and call initView on this fragment.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public MenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each year item sets the label first, because getData reads the year from it, and
            // then reloads. Returning true marks the click as handled, while an unknown id returns
            // false.
            switch (menuItem.getItemId()) {
                case R.id.th_2018:
                    tvYear.setText("2018");
                    initView();
                    return true;
                case R.id.th_2019:
                    tvYear.setText("2019");
                    initView();
                    return true;
                case R.id.th_2020:
                    tvYear.setText("2020");
                    initView();
                    return true;
                case R.id.th_2021:
                    tvYear.setText("2021");
                    initView();
                    return true;
                case R.id.th_2022:
                    tvYear.setText("2022");
                    initView();
                    return true;
            }
            return false;
        }
    }

    /**
     * Builds a one-button dialog from dialog_info_1button. It is non-cancellable, so it closes
     * only through its button.
     */
    private void showMessageInfo(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");

        TextView tvMessageInfo = dialogView.findViewById(R.id.tv_info);
        tvMessageInfo.setText("Tidak ada transaksi.");

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Tutup");

        // show() both displays and returns the AlertDialog, and the button listener below needs
        // that instance to dismiss it.
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    /**
     * When online, the request is sent and the main layout shown at once, with the list filled
     * later by the callback. When offline, no request is sent and only the no-internet panel is
     * visible.
     */
    private void initView(){
        isOnline = QTools.isNetworkAvailable(getContext());
        if (isOnline){
            getData();
            setNoInternet(false);
        } else {
            setNoInternet(true);
        }
    }

    /**
     * The two layouts are always toggled together, so exactly one of them is visible.
     */
    private void setNoInternet(boolean status){
        if (status){
            llMain.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
        } else {
            llMain.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
        }
    }

    private void setEmptyData(boolean status){
        if (status){
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also calls hideShimmerAdapter, so the recycler's placeholder ends together with the
     * progress dialog. Showing only touches the dialog, and a null dialog is ignored either way.
     */
    private void showProgress(boolean show){
        if (show){
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null) return;
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            recyclerView.hideShimmerAdapter();
        }
    }

}
