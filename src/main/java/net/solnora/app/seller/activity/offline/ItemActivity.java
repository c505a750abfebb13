/*
 * Shows the items of one order group for the signed-in seller, loaded from the server. The seller
 * can swipe items away, add items, go on to confirm the order, or print the cart over Bluetooth.
 * onCreate reads the group id from the launching intent and the seller from QPrefs, sets up the
 * buttons and swipe handling, and then getItemItem fetches the list. Each successful load replaces
 * the adapter, the totals and the cart JSON, and through updateStatus it also sets the title and
 * which buttons are visible. Printer work goes out through sendtoService, and replies come back
 * through onHandler, where a disconnect opens the printer search prompt.
 */
package net.solnora.app.seller.activity.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.printer.DeviceListActivity;
import net.solnora.app.seller.adapter.AdapterSellerItem;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Group;
import net.solnora.app.seller.model.Item;
import net.solnora.app.seller.tools.BaseActivity;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QPrefs;
import net.solnora.app.seller.tools.QService;
import net.solnora.app.seller.tools.Static;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onHandler, startService and sendtoService are not defined here and come from the BaseActivity
 * side of the hierarchy.
 */
public class ItemActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;

    private TextView tvTotalPrice;
    private LinearLayout llEmpty;
    private TextView tvTotalBayar;
    private TextView tvTotalKembalian;

    private Button btnUpdate;
    private Button btnAdd;

    private ProgressDialog progressBar;
    private ArrayList<Group> items;
    private AdapterSellerItem adapterItem;

    /**
     * Holds the item most recently removed by a swipe. Its own ids build the delete request.
     */
    private Item itemSelected;
    private boolean isPayment;
    private boolean isStatusOrder;
    /**
     * All three totals are reset on each successful load and shown through QFormat.rupiah.
     * totalPrice also gates the ORDER button and is passed to ConfirmActivity.
     */
    private double totalPrice;
    private double totalBayar;
    private double totalKembalian;
    private int newGroupStatus;
    /**
     * Comes from the "group_id" intent extra. It is sent with every list request and handed to the
     * add and confirm screens.
     */
    private String groupId;
    private String groupName;
    private String paymentUrl;
    /**
     * Raw data array from the latest successful load, which printing sends as is. It is null until
     * the first load succeeds, so print does nothing before then.
     */
    private JSONArray cart;

    private Context context;
    private DataSeller dataSeller;

    /**
     * Shared by showDialog and showErrorBtNotConnected. Each call replaces the builder held here.
     */
    private AlertDialog.Builder dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_item_list);
        context = this;
        QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();
        // Totals start at zero and flags at false, so nothing stale shows before the first
        // response fills them in.
        totalPrice = 0D;
        totalBayar = 0D;
        totalKembalian = 0D;
        newGroupStatus = 0;
        groupName = "";
        isPayment = false;
        isStatusOrder = false;
        Bundle extras = getIntent().getExtras();
        // The group comes only from the launching intent's extras. Without extras the activity
        // asks to finish.
        if (extras != null) {
            groupId = extras.getString("group_id");
        }else {
            finish();
        }
        // The spinner cannot be cancelled by the user. It goes away only through
        // showProgress(false) when a request ends.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        llEmpty = findViewById(R.id.ll_empty);
        btnUpdate = findViewById(R.id.btn_update);
        btnAdd = findViewById(R.id.btn_add);
        tvTotalPrice = findViewById(R.id.tv_total_harga);
        tvTotalBayar = findViewById(R.id.tv_total_bayar);
        tvTotalKembalian = findViewById(R.id.tv_total_kembalian);

        // The empty view and both buttons start hidden. getItemItem and updateStatus decide what
        // becomes visible once data arrives.
        llEmpty.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        btnUpdate.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_items);
        // The list scrolls top to bottom and is not reversed.
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        // Adds items to the same group in AddItemMainBuyerActivity. onResume reloads the list when
        // the user comes back.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AddItemMainBuyerActivity.class);
                i.putExtra("group_id", groupId);
                startActivity(i);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A total of zero or less, e.g. an empty group, shows an error dialog that leaves
                // this screen open.
                if(totalPrice <= 0){
                    showDialog("Total harga tidak boleh nol!",false);
                    return;
                }
                // ConfirmActivity receives the total as a double, together with the group id and
                // the seller id.
                Intent i = new Intent(context, ConfirmActivity.class);
                i.putExtra("total", totalPrice);
                i.putExtra("group_id", groupId);
                i.putExtra("seller_id", dataSeller.getId());
                startActivity(i);
            }
        });

        // Drag flags of 0 and swipe direction LEFT mean rows cannot be dragged and only a left
        // swipe triggers removal.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                remove(viewHolder,i);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Paints a background, delete icon and label in the space the row uncovers during
                // a left swipe. It runs before super, which moves the row by dX.
                new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .addSwipeLeftBackgroundColor(ContextCompat.getColor(context, R.color.recycler_view_item_swipe_right_background))
                        .addSwipeLeftActionIcon(R.drawable.ic_delete_white_24dp)
                        .addSwipeLeftLabel("Delete")
                        .setSwipeLeftLabelColor(Color.WHITE)
                        .create()
                        .decorate();

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };


        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        swipeContainer = findViewById(R.id.swipeContainer);
        // The refresh indicator cycles through these four colours while a reload is in progress.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh reloads the list. showProgress(false) in the request callbacks stops the
        // indicator.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getItemItem();
            }
        });
        // The blocking spinner covers the first load and is dismissed when getItemItem's request
        // answers.
        showProgress(true);
        startService();
        getItemItem();
    }

    @Override
    public void onHandler(Message msg) {
        // Only BLUETOOTH_PRINT_CART messages are handled, and any other what value is ignored.
        switch (msg.what) {
            case QService.BLUETOOTH_PRINT_CART:
                if(msg.arg1 == QService.SERVICE_ERROR){
                    // obj is cast to Integer, so every BLUETOOTH_PRINT_CART message with arg1
                    // SERVICE_ERROR must carry an Integer in obj or this throws.
                    if((Integer) msg.obj == QService.BLUETOOTH_DISCONNECT){
                        // Of the error codes, only BLUETOOTH_DISCONNECT gets a response, the
                        // prompt to search for a printer. Other errors pass silently.
                        showErrorBtNotConnected();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_print:
                // Printing needs Bluetooth switched on and a loaded cart. If Bluetooth is off,
                // checkBluetooth has already asked to enable it and nothing prints on this tap.
                if(checkBluetooth()){
                    if(cart != null){
                        sendtoService(QService.BLUETOOTH_PRINT_CART, cart);
                    }
                }
                break;
        }

        // Every menu selection, print included, is still passed to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate and each time the screen comes back to the
        // front. That way the list and totals reload after the add or confirm screens close.
        super.onResume();
        getItemItem();
    }

    /**
     * true shows the spinner. false dismisses it and stops the pull-to-refresh indicator.
     */
    private void showProgress(boolean data) {
        if(data){
            if(progressBar != null){
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }else{
            if(progressBar != null){
                if(progressBar.isShowing()){
                    progressBar.dismiss();
                }
            }else{
                // progressBar is created in onCreate, so this early return only matters if the
                // method runs before that.
                return;
            }
            // Stopping the refresh indicator here means every path that calls showProgress(false)
            // also ends pull-to-refresh.
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity starts. A RESULT_OK from the launched screen closes this one, and
     * any other result keeps it open.
     */
    ActivityResultLauncher<Intent> startActivityUpdateStatus = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                }
            });

    private void remove(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        try {
            // The position is read when the swipe happens, matching the adapter built by the
            // latest load.
            int position = viewHolder.getAdapterPosition();
            // The row leaves the adapter before the server answers. If the call fails or returns
            // no body, it stays out of view until the next reload; a refusal reloads at once.
            itemSelected = adapterItem.remove(position);

            ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
            // The delete request uses the removed item's own id, group id and seller id rather
            // than this screen's groupId.
            Call<QResponse> call = apiInterface.sellerItemRem(itemSelected.getId(), itemSelected.getGroupId(), itemSelected.getSellerId());
            call.enqueue(new Callback<QResponse>() {
                @Override
                public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                    QResponse qres = response.body();
                    if (qres == null) {
                        Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    } else {
                        boolean status = qres.getStatus();
                        if (status) {
                            // On success the whole list is reloaded, so totals, cart and buttons
                            // reflect the server after the delete.
                            getItemItem();
                        } else {
                            Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                            // The item is still on the server, so the list is reloaded with it.
                            getItemItem();
                        }
                    }
                }
                @Override
                public void onFailure(Call<QResponse> call, Throwable t) {
                    // On a network failure only the spinner and refresh indicator stop. The list
                    // is not reloaded here.
                    showProgress(false);
                    Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Any exception thrown while removing the row or building the request is logged under
            // this tag, and the swipe has no further effect.
            Log.e("MainActivity", e.getMessage());
        }
    }

    private void getItemItem() {

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        // The list is requested by the screen's group id and the seller id from QPrefs.
        Call<QResponse> call = apiInterface.sellerItemList(groupId, dataSeller.getId());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                // The spinner and refresh indicator stop on any response, before the body is
                // checked.
                showProgress(false);
                QResponse qres = response.body();
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                } else {
                    boolean status = qres.getStatus();
                    if (status) {
                        JSONObject params = qres.getParams();
                        JSONArray datas = qres.getDatas();
                        // updateStatus runs before the empty-list check, so an empty list can
                        // still override its button choices.
                        updateStatus(params);
                        // Totals are reset first, so values from a previous load don't linger when
                        // the new response lacks their keys.
                        totalPrice = 0.0;
                        totalBayar = 0.0;
                        totalKembalian = 0.0;
                        cart = datas;
                        String strOffline = "";
                        try {
                            // "offline" holds JSON text. An empty string skips parsing. For
                            // example
                            // {"total_harga":20000,"total_bayar":50000,"total_kembalian":30000}
                            // shows those three amounts. If a key is missing or the text is
                            // malformed, the amounts read before the failure stay and the rest
                            // stay 0.
                            strOffline = params.getString("offline");
                            if(!strOffline.equals("")){
                                JSONObject json = new JSONObject(strOffline);
                                totalPrice = json.getDouble("total_harga");
                                totalBayar = json.getDouble("total_bayar");
                                totalKembalian = json.getDouble("total_kembalian");
                            }
                        } catch (JSONException e) {
                        }
                        // Fallback for when the offline block gave nothing. With offline "" and
                        // params total 15000, the screen shows price 15000 and paid and change
                        // both 0.
                        if(totalPrice == 0){
                            try {
                                totalPrice = params.getDouble("total");
                            } catch (JSONException e) {
                            }
                        }

                        List<Item> items = new ArrayList<>();
                        // An entry that fails to parse is skipped and the others are still listed.
                        // cart keeps the full array, skipped entries included.
                        for (int i = 0; i < datas.length(); i++) {
                            try {
                                Item item = new Item();
                                item.set(datas.getJSONObject(i));
                                items.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        tvTotalPrice.setText(QFormat.rupiah(totalPrice));
                        tvTotalBayar.setText(QFormat.rupiah(totalBayar));
                        tvTotalKembalian.setText(QFormat.rupiah(totalKembalian));

                        // A fresh adapter on each load means remove always works on the list the
                        // user currently sees.
                        adapterItem = new AdapterSellerItem(context, items, true);

                        recyclerView.setAdapter(adapterItem);

                        // With no items, ITEM is shown and ORDER hidden whatever the group status.
                        // A non-empty list keeps the visibility updateStatus set.
                        if (datas.length() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            llEmpty.setVisibility(View.VISIBLE);
                            btnAdd.setVisibility(View.VISIBLE);
                            btnUpdate.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            llEmpty.setVisibility(View.GONE);
                        }
                    } else {
                        // When the server answers with status false, its message is shown and the
                        // previous list and totals stay on screen.
                        Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // A network failure leaves the previous list and totals in place.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateStatus(JSONObject params) {
        try {
            // name, status and payment are read before anything else changes. If one of them is
            // missing, the title and buttons keep their earlier state.
            groupName = params.getString("name");
            int curGroupStatus = params.getInt("status");
            String strPayment = params.getString("payment");
            paymentUrl = "";
            // payment is JSON text too. An empty string leaves paymentUrl empty, otherwise its
            // file_path is appended to a fixed base address.
            if(!strPayment.equals("")){
                JSONObject json = new JSONObject(strPayment);
                paymentUrl = "https://api.storefront.example/"+json.getString("file_path");
            }

            // The group name from the response becomes the screen title.
            setTitle(groupName);
            isPayment = false;
            // Only STATUS_GROUP_SELF shows the ORDER and ITEM buttons, and any other status hides
            // both.
            switch (curGroupStatus) {
                case Static.STATUS_GROUP_SELF: {
                    btnUpdate.setText("ORDER");
                    btnAdd.setText("ITEM");
                    newGroupStatus = Static.STATUS_GROUP_REQUEST_PRICE;
                    btnAdd.setVisibility(View.VISIBLE);
                    btnUpdate.setVisibility(View.VISIBLE);
                }break;

                default:
                    btnUpdate.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isFinish picks the info or error icon and title, and decides whether pressing OK also closes
     * the activity.
     */
    private void showDialog(String info, final boolean isFinish) {
        dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        // Not cancellable, so the OK button is the only way out.
        dialog.setCancelable(false);
        if(isFinish){
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle("Informasi");
        }else {
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle("Kesalahan");
        }

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(info);

        // The OK button belongs to the inflated custom layout, not to the AlertDialog's own
        // buttons, so its listener is attached by hand after show().
        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                if(isFinish){
                    finish();
                }
            }
        });
    }

    /**
     * Returns true only when an adapter exists and is enabled. Each false result has already been
     * reported or has started an enable request.
     */
    private boolean checkBluetooth(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth, so there is nothing to enable.
            Toast.makeText(context, "Bluetooth tidak tersedia!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // This asks the system to switch Bluetooth on and returns false. startActivityBt's
            // callback does nothing with the result, so once Bluetooth is on the user must choose
            // print again.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityBt.launch(enableIntent);
            return false;
        }
        return true;
    }

    /**
     * Registered as a field for the same reason as the other launchers. It only carries the enable
     * request.
     */
    ActivityResultLauncher<Intent> startActivityBt = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });

    /**
     * Builds a two-button prompt, held in the field. CARI opens printer search and TUTUP just
     * closes it.
     */
    private void showErrorBtNotConnected() {
        // Reuses the shared builder field. Because it is not cancellable, only the two buttons
        // close the prompt.
        dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_2button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Anda belum terhubung dengan printer!");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText("Tekan tombol CARI untuk melakukan pencarian printer atau tekan tombol TUTUP untuk menutup jendela informasi.");

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("CARI");
        btnCancel.setText("TUTUP");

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
                // Launched through startActivityScan, so the chosen device comes back to this
                // activity.
                Intent i = new Intent(context, DeviceListActivity.class);
                startActivityScan.launch(i);
            }
        });
    }

    /**
     * Results other than RESULT_OK, such as backing out of the device list, are ignored and no
     * connect request is sent.
     */
    ActivityResultLauncher<Intent> startActivityScan = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // On RESULT_OK, DeviceListActivity is expected to return data with the
                        // device address. That address is passed on with BLUETOOTH_CONNECT.
                        String mac = result.getData().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        sendtoService(QService.BLUETOOTH_CONNECT, mac);
                    }
                }
            });


}
