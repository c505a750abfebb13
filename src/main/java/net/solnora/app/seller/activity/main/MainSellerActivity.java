/*
 * Shows the signed-in seller's groups in a list loaded from the server, and keeps that list
 * current with pull-to-refresh, reloads on resume and reloads after each delete. A left swipe on a
 * row goes to remove, which checks the group's status to pick a server delete call or to refuse
 * the delete. Every load replaces adapterGroup with a new adapter, and remove reads the swiped
 * group from that adapter by position. Toolbar buttons and the add menu open other screens. The
 * back key asks for confirmation before closing.
 */
package net.solnora.app.seller.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.account.AccountActivity;
import net.solnora.app.seller.activity.group.AddGroupBuyerActivity;
import net.solnora.app.seller.activity.report.TrxActivity;
import net.solnora.app.seller.activity.stock.StockActivity;
import net.solnora.app.seller.adapter.AdapterSellerGroup;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Group;
import net.solnora.app.seller.tools.BaseActivity;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainSellerActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and used by the network callbacks for toasts, dialogs,
     * intents and preferences.
     */
    private Context context;

    /**
     * Modal spinner shown once before the first load; showProgress(false) dismisses it when a
     * reply or failure arrives.
     */
    private ProgressDialog progressBar;
    /**
     * Holds the builder of the last dialog made by showDialog; each call replaces it.
     */
    private AlertDialog.Builder dialog;

    private SwipeRefreshLayout swipeContainer;

    private ImageButton ibtnReport, ibtnStock, ibtnSetting;
    private LinearLayout llEmpty;

    private RecyclerView recyclerView;
    /**
     * Rebuilt by updateList on every load, so its positions match the rows on screen when remove
     * looks up the swiped group.
     */
    private AdapterSellerGroup adapterGroup;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_main);

        context = this;

        progressBar = new ProgressDialog(context,R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ibtnReport = findViewById(R.id.ibtn_report);
        ibtnStock = findViewById(R.id.ibtn_stock);
        ibtnSetting = findViewById(R.id.ibtn_setting);

        llEmpty = findViewById(R.id.ll_empty);

        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(lm);

        // A drag flag of 0 and a swipe flag of LEFT mean rows cannot be dragged and only a left
        // swipe reaches onSwiped.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                remove(viewHolder,direction);
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {

                // Paints the background colour, delete icon and label into the strip the row
                // uncovers. super.onChildDraw then shifts the row by dX so the painted strip shows
                // beside it.
                new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive)
                        .addSwipeLeftBackgroundColor(ContextCompat.getColor(MainSellerActivity.this,
                                R.color.recycler_view_item_swipe_right_background))
                        .addSwipeLeftActionIcon(R.drawable.ic_delete_white_24dp)
                        .addSwipeLeftLabel("Delete")
                        .setSwipeLeftLabelColor(Color.WHITE)
                        .create()
                        .decorate();

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh reloads the list. The indicator stops in showProgress(false) when the
        // reply or failure arrives.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupItem();
            }
        });

        ibtnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,TrxActivity.class);
                startActivity(i);
            }
        });
        ibtnStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,StockActivity.class);
                startActivity(i);
            }
        });
        ibtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AccountActivity.class);
                startActivity(intent);
            }
        });

        // The spinner shows before the first load. onResume runs right after onCreate and starts a
        // second load, so two requests go out on launch.
        startService();
        showProgress(true);
        getGroupItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // When AddGroupBuyerActivity closes, onResume reloads the list, so a newly added group
            // appears without a manual refresh.
            case R.id.action_add:
                i = new Intent(context, AddGroupBuyerActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onHandler(Message msg) {
        switch (msg.what){
        }
    }

    /**
     * Reloads each time the screen comes back into view, such as after the report, stock, account
     * or add-group screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getGroupItem();
    }

    /**
     * true shows the modal spinner. false dismisses the spinner if it is showing and also stops
     * the pull-to-refresh indicator, so one call ends both loading displays.
     */
    private void showProgress(boolean show){
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null) return;
            if (progressBar.isShowing()) progressBar.dismiss();
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Reads the stored seller from QPrefs and requests that seller's groups, passing the returned
     * JSON array to updateList. Both callbacks end loading first. A null body or a failure only
     * shows a toast and leaves the current list as it is.
     */
    private void getGroupItem() {
        QPrefs qPrefs = new QPrefs(context);
        DataSeller dataSeller = qPrefs.getDataSeller();

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerGroupList(dataSeller.getId());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context,"Something went wrong!\nPlease try later!\nError code: 0x0002.",Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();
                updateList(datas);
            }
            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context,"Something went wrong...Please try later!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On the back key this shows a dialog that cannot be cancelled. OK finishes the activity and
     * Cancel only dismisses the dialog. The method returns false for every key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //Show information dialog to close the application
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_2button, null);
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Anda yakin ingin keluar?");
            TextView tvMessage = dialogView.findViewById(R.id.tv_info);
            tvMessage.setText("Klik Ya untuk keluar");
            final Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            final Button btnOk = dialogView.findViewById(R.id.btn_ok);
            // The listeners are attached after show() so each button can dismiss the dialog
            // instance that is on screen.
            final AlertDialog ad = dialog.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                    finish();
                }
            });

        }
        return false;
    }

    /**
     * Builds one Group per JSON object. An entry that fails to parse is logged and skipped, so the
     * list can hold fewer items than the array. The empty view follows the array length: 0 entries
     * shows llEmpty and hides the list, while 3 entries hides llEmpty and shows the list.
     */
    private void updateList(JSONArray datas) {
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < datas.length(); i++) {
            try {
                Group qGroup = new Group();
                qGroup.set(datas.getJSONObject(i));
                groups.add(qGroup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapterGroup = new AdapterSellerGroup(context,groups);
        recyclerView.setAdapter(adapterGroup);

        if (datas.length() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status SELF asks the server to delete the group by group and seller id. DELIVERED or CANCEL
     * calls the featured removal with group, seller and buyer id. Any other status keeps the
     * group, shows an error dialog and reloads. Any exception, such as one from the adapter
     * lookup, is logged under the "MainActivity" tag.
     */
    private void remove(final RecyclerView.ViewHolder viewHolder, int direction) {
        try {
            int position = viewHolder.getAdapterPosition();
            final Group groupSelected = adapterGroup.getItem(position);
            int status = groupSelected.getStatus();
            if (status == Static.STATUS_GROUP_SELF) {
                // The row leaves the adapter before the server replies. Success or a false status
                // reloads the list from the server. A failure only shows a toast, so the row
                // stays hidden until the next reload.
                adapterGroup.remove(position);
                ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
                Call<QResponse> call = apiInterface.sellerGroupRem(groupSelected.getGroupId(), groupSelected.getSellerId());
                call.enqueue(new Callback<QResponse>() {
                    @Override
                    public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                        showProgress(false);
                        QResponse qres = response.body();
                        if (qres == null) {
                            Toast.makeText(context,"Something went wrong!\nPlease try later!\nError code: 0x0002.",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A false status also shows the server's message. Both outcomes reload, so
                        // the list matches the server again.
                        boolean status = qres.getStatus();
                        if (status) {
                            getGroupItem();
                        } else {
                            Toast.makeText(context,qres.getMessage(),Toast.LENGTH_SHORT).show();
                            getGroupItem();
                        }
                    }
                    @Override
                    public void onFailure(Call<QResponse> call, Throwable t) {
                        showProgress(false);
                        Toast.makeText(context,"Something went wrong...Please try later!",Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (status == Static.STATUS_GROUP_DELIVERED || status == Static.STATUS_GROUP_CANCEL){
                // Same order as the SELF branch: the row is removed first, and success or a false
                // status reloads the list.
                adapterGroup.remove(position);
                ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
                Call<QResponse> call = apiInterface.sellerGroupRemFeatured(groupSelected.getGroupId(), groupSelected.getSellerId(), groupSelected.getBuyerId());
                call.enqueue(new Callback<QResponse>() {
                    @Override
                    public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                        showProgress(false);
                        QResponse qres = response.body();
                        if (qres == null) {
                            Toast.makeText(context,"Something went wrong!\nPlease try later!\nError code: 0x0002.",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        boolean status = qres.getStatus();
                        if (status) {
                            getGroupItem();
                        } else {
                            Toast.makeText(context,qres.getMessage(),Toast.LENGTH_SHORT).show();
                            getGroupItem();
                        }
                    }
                    @Override
                    public void onFailure(Call<QResponse> call, Throwable t) {
                        showProgress(false);
                        Toast.makeText(context,"Something went wrong...Please try later!",Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                showDialog("Anda tidak dapat menghapus daftar transaksi selama proses transaksi masih berlangsung!",false);
                // The swipe has already slid the row out of view, and rebuilding the adapter from
                // a fresh load draws it back.
                getGroupItem();
            }
        } catch (Exception e) {
            Log.e("MainActivity",e.getMessage());
        }
    }

    /**
     * Shows a dialog with one button. isSuccess picks the info or alert icon and title, and only a
     * success closes the activity when OK is tapped.
     */
    private void showDialog(String message, final boolean isSuccess) {
        dialog = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        if (isSuccess) {
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Informasi");
        } else {
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Kesalahan");
        }
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                if (isSuccess) {
                    //on success progress
                    finish();
                }
            }
        });

    }
}
