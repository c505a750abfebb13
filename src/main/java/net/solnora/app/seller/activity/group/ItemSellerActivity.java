/*
 * Shows one group's items for the logged-in seller, loaded from the server, with the total, the
 * buyer contact and the payment details. It also lets the seller move the group to its next status
 * or print the cart over Bluetooth. onCreate reads group_id, group_name and status from the
 * intent, wires the views and calls startService. onResume then runs getItemItem, whose callback
 * fills the views, keeps the raw list in cart for printing, and uses curGroupStatus to pick the
 * submit label and newGroupStatus. Submit opens StatusActivity with newGroupStatus, and a
 * RESULT_OK from it closes this screen. A printer-disconnect error comes back through onHandler
 * and offers a device scan, whose chosen address is sent to the service.
 */
package net.solnora.app.seller.activity.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.printer.DeviceListActivity;
import net.solnora.app.seller.adapter.AdapterSellerItem;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.model.Item;
import net.solnora.app.seller.model.Payment;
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
 * onHandler overrides a hook declared by BaseActivity. The launchers at the bottom are field
 * initializers, so they are registered while the activity is constructed, before it starts, which
 * the Activity Result API requires.
 */
public class ItemSellerActivity extends BaseActivity {
    private Context context;
    private RecyclerView recyclerView;
    private AdapterSellerItem adapterItem;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Read once from QPrefs in onCreate. Its id goes with every list request and is passed to
     * StatusActivity.
     */
    private DataSeller dataSeller;
    private ProgressDialog progressBar;
    private Button btnSubmit;
    /**
     * Replaced on each showErrorBtNotConnected call. showErrorEmpty builds its own local builder
     * instead.
     */
    private AlertDialog.Builder dialog;
    private ImageButton ibtnUrl, ibtnCopy;
    private TextView tvTotalPrice, tvStatus,
            tvContactName, tvContactNoHp, tvContactAddress,
            tvSellerBank, tvSellerBankName, tvSellerBankNoRek,
            tvBuyerBank, tvBuyerBankName,
            tvNominal;
    private LinearLayout llPayment, llContact;

    /**
     * Parsed payment from the latest successful load. When it is null, the payment block is
     * hidden.
     */
    private Payment payment;
    /**
     * paymentUrl is assigned only when a payment is parsed, so it stays null until the first load
     * that has one.
     */
    private String groupId, groupName, paymentUrl;
    /**
     * Raw item array from the latest reply with a body, set even when that reply's status is
     * false. Printing sends it only when it is non-null.
     */
    private JSONArray cart;
    /**
     * curGroupStatus comes from the intent and is never changed here. newGroupStatus is the target
     * sent to StatusActivity and stays 0 unless a status case sets it.
     */
    private int curGroupStatus, newGroupStatus;
    private boolean statusHarga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_item);
        context = this;
        QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();
        // These defaults keep submit blocked and the target status at 0 until the first successful
        // load decides otherwise.
        newGroupStatus = 0;
        statusHarga = false;


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString("group_id");
            groupName = extras.getString("group_name");
            curGroupStatus = extras.getInt("status");
        } else {
            // finish only schedules closing, so the rest of onCreate still runs, with groupId and
            // groupName null.
            finish();
        }

        setTitle(groupName);

        // A non-cancelable spinner shown at the end of onCreate. Only showProgress(false)
        // dismisses it, and both reply callbacks call that.
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        btnSubmit = findViewById(R.id.btn_submit);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        tvStatus = findViewById(R.id.tv_status);

        llContact = findViewById(R.id.ll_contact);
        llPayment = findViewById(R.id.ll_payment);

        tvContactName = findViewById(R.id.tv_contact_name);
        tvContactNoHp = findViewById(R.id.tv_contact_no_hp);
        tvContactAddress = findViewById(R.id.tv_contact_address);

        ibtnCopy = findViewById(R.id.ibtn_copy);
        ibtnUrl = findViewById(R.id.ibtn_url);

        tvSellerBank = findViewById(R.id.tv_seller_bank);
        tvSellerBankName = findViewById(R.id.tv_seller_bank_name);
        tvSellerBankNoRek = findViewById(R.id.tv_seller_bank_no_rek);

        tvBuyerBank = findViewById(R.id.tv_buyer_bank);
        tvBuyerBankName = findViewById(R.id.tv_buyer_bank_name);

        tvNominal = findViewById(R.id.tv_nominal);

        // Copies the address text currently shown in the contact block, under the clip label
        // "alamat".
        ibtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("alamat", tvContactAddress.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Alamat berhasil di copy!", Toast.LENGTH_SHORT).show();
            }
        });

        // Passes whatever paymentUrl holds, which is null if no payment has been shown yet.
        ibtnUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,ImageViewActivity.class);
                i.putExtra("url", paymentUrl);
                startActivity(i);
            }
        });


        recyclerView = findViewById(R.id.rv_items);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        // The argument given to showErrorEmpty has no effect, since that dialog sets fixed text.
        // Launching through startActivityItem is what lets a RESULT_OK from StatusActivity finish
        // this screen.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!statusHarga){
                    showErrorEmpty("");
                }else{
                    Intent i = new Intent(context, StatusActivity.class);
                    i.putExtra("group_id",groupId);
                    i.putExtra("group_name",groupName);
                    i.putExtra("seller_id",dataSeller.getId());
                    i.putExtra("new_group_status",newGroupStatus);

                    startActivityItem.launch(i);
                }
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light);
        // Pull-to-refresh reloads the list. The refresh indicator is stopped by
        // showProgress(false) in either callback.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getItemItem();
            }
        });

        // No load starts here. onResume, which always follows onCreate, calls getItemItem, and
        // that reply dismisses the progress shown here.
        startService();
        showProgress(true);
    }

    @Override
    public void onHandler(Message msg) {
        // BLUETOOTH_PRINT_CART is the same code the print action sends. arg1 SERVICE_ERROR with obj
        // BLUETOOTH_DISCONNECT means the printer is not connected.
        switch (msg.what){
            case QService.BLUETOOTH_PRINT_CART: // printer not connected
                if(msg.arg1 == QService.SERVICE_ERROR){
                    // obj is unboxed here, so it must be a non-null Integer whenever arg1 is
                    // SERVICE_ERROR.
                    if ((int)msg.obj == QService.BLUETOOTH_DISCONNECT){
                        showErrorBtNotConnected();
                    }
                }
                break;
        }
    }

    /**
     * show only displays the dialog. Hiding dismisses it if it is showing and also stops the swipe
     * indicator, so one call ends both kinds of loading feedback. The hide path touches
     * swipeContainer, so it must run after onCreate has assigned it.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar!= null){
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar== null){
                return;
            }

            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Requests the group's items for this seller with groupId and the seller id. Retrofit on
     * Android delivers these callbacks on the main thread, so they update views directly. Each
     * outcome hides the progress first.
     */
    private void getItemItem() {
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerItemList(groupId, dataSeller.getId());
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(@NonNull Call<QResponse> call, @NonNull Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A reply with no body, as Retrofit gives for a non-2xx status, returns here. It
                // leaves the views, cart and statusHarga from the previous load untouched.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray datas = qres.getDatas();
                boolean status = qres.getStatus();

                // Only a successful reply allows submit. Set before the list is checked, so any
                // single unpriced active item below can turn it back off.
                statusHarga = status;

                // cart is set from the reply even when the status is false.
                cart = datas;
                if (status) {
                    // status true
                    JSONObject params = qres.getParams();
                    // Defaults used when a key is missing. A reply without "total" shows the
                    // formatted value of 0.
                    double totalPrice = 0;
                    String contactName = "", contactNoHp = "", contactAddress = "";
                    // One try covers all fields. A missing key stops parsing at that point and
                    // leaves the later values at their defaults. For example, with no "contact"
                    // the name stays "", the contact block is hidden, and "payment" is never read.
                    // A payment from an earlier load is dropped first.
                    payment = null;
                    try {
                        totalPrice = params.getDouble("total");

                        JSONObject contact = params.getJSONObject("contact");
                        contactName = contact.getString("name");
                        contactNoHp = contact.getString("no_hp");
                        contactAddress = contact.getString("address");

                        String strPayment = params.getString("payment");
                        // An empty string means no payment, so payment stays null and the block is
                        // hidden. Otherwise the value is itself JSON text and is parsed a second
                        // time into a Payment.
                        if (!strPayment.equals("")) {
                            JSONObject json = new JSONObject(strPayment);
                            payment = new Payment(json);
                        }
                    } catch (JSONException ignore) {
                    }

                    // Visibility depends only on the name. Example: with a name but no "no_hp",
                    // parsing stops there, so the phone and address show as empty text.
                    if (contactName.equals("")) {
                        llContact.setVisibility(View.GONE);
                    } else {
                        llContact.setVisibility(View.VISIBLE);
                        tvContactName.setText(contactName);
                        tvContactNoHp.setText(contactNoHp);
                        tvContactAddress.setText(contactAddress);
                    }

                    if (payment == null) {
                        llPayment.setVisibility(View.GONE);
                    } else {
                        llPayment.setVisibility(View.VISIBLE);
                        tvSellerBank.setText(payment.getSellerBank());
                        tvSellerBankName.setText(payment.getSellerBankName());
                        tvSellerBankNoRek.setText(payment.getSellerBankNoRek());

                        tvBuyerBank.setText(payment.getBuyerBank());
                        tvBuyerBankName.setText(payment.getBuyerBankName());

                        tvNominal.setText(QFormat.rupiah(payment.getNominal()));

                        paymentUrl = payment.getUrl();
                    }

                    tvTotalPrice.setText(QFormat.rupiah(totalPrice));

                    List<Item> items = new ArrayList<>();
                    // Each element becomes an Item; an element that fails to parse is logged and
                    // skipped. Any item with price 0 and status STATUS_ITEM_READY clears
                    // statusHarga. Example: ready items priced 5000, 0 and 7000 leave it false, so
                    // submit shows the error dialog.
                    for (int i = 0; i < datas.length(); i++) {
                        try {
                            Item item = new Item();
                            item.set(datas.getJSONObject(i));
                            items.add(item);
                            if (item.getPrice() == 0 && item.getStatus() == Static.STATUS_ITEM_READY){
                                statusHarga = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A fresh adapter replaces the previous one on each load. Only the
                    // request-price case below calls setEnabled(true) on it.
                    adapterItem = new AdapterSellerItem(context, items, false);
                    recyclerView.setAdapter(adapterItem);

                    // Maps curGroupStatus to the label, submit visibility and newGroupStatus.
                    // Cases that hide the button leave newGroupStatus unchanged. Example:
                    // STATUS_GROUP_ORDER shows "Proses" and sets the target to
                    // STATUS_GROUP_PROCESS, which StatusActivity receives on submit.
                    switch (curGroupStatus){
                        case Static.STATUS_GROUP_DELETE: // dihapus
                            tvStatus.setText("Dihapus");
                            btnSubmit.setVisibility(View.GONE);
                            break;
                        case Static.STATUS_GROUP_IN_CART: // Dalam keranjang
                            tvStatus.setText("Dalam Keranjang");
                            btnSubmit.setVisibility(View.GONE);
                            break;
                        case Static.STATUS_GROUP_REQUEST_PRICE: // Permintaan harga
                            tvStatus.setText("Permintaan harga");
                            // The button text for this case spans two lines.
                            btnSubmit.setText("KIRIM\nHARGA");
                            newGroupStatus = Static.STATUS_GROUP_SUBMIT_PRICE; // menunggu konfirmasi pembeli.

                            // Only in this state is the item list made editable.
                            adapterItem.setEnabled(true);

                            btnSubmit.setVisibility(View.VISIBLE);
                            break;
                        case Static.STATUS_GROUP_SUBMIT_PRICE: // Menunggu konfirmasi pembeli
                            tvStatus.setText("Menunggu konfirmasi pembeli.");
                            btnSubmit.setVisibility(View.GONE);
                            break;
                        case Static.STATUS_GROUP_ORDER: // Menunggu konfirmasi penjual
                            tvStatus.setText("Menunggu konfirmasi penjual");
                            btnSubmit.setText("Proses");
                            newGroupStatus = Static.STATUS_GROUP_PROCESS;
                            btnSubmit.setVisibility(View.VISIBLE);
                            break;
                        case Static.STATUS_GROUP_PROCESS: // Diproses
                            tvStatus.setText("Diproses oleh penjual");
                            btnSubmit.setText("Kirim");
                            newGroupStatus = Static.STATUS_GROUP_SEND;

                            btnSubmit.setVisibility(View.VISIBLE);
                            break;
                        case Static.STATUS_GROUP_SEND: // Dikirim
                            tvStatus.setText("Dikirim");

                            btnSubmit.setVisibility(View.GONE);
                            break;
                        case Static.STATUS_GROUP_CANCEL: // Dibatalkan
                            tvStatus.setText("Dibatalkan");

                            btnSubmit.setVisibility(View.GONE);
                            break;
                        case Static.STATUS_GROUP_PARTIAL_CANCEL: // Dibatalkan Sebagian
                            tvStatus.setText("Dibatalkan Sebagian");
                            btnSubmit.setVisibility(View.GONE);
                            break;
                        case Static.STATUS_GROUP_DELIVERED: // Terkirim
                            tvStatus.setText("Terkirim");
                            btnSubmit.setVisibility(View.GONE);
                            break;
                        // This case sets neither the button's visibility nor newGroupStatus, so
                        // both keep their previous values.
                        case Static.STATUS_GROUP_SELF: // Offline
                            tvStatus.setText("Jual Offline");
                            break;
                        // Unknown status codes show "-" and hide submit.
                        default:
                            tvStatus.setText("-");
                            btnSubmit.setVisibility(View.GONE);
                    }

                } else {
                    // status false
                    Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // On a transport failure only the toast appears. Everything shown from the previous
            // load stays as it was.
            @Override
            public void onFailure(@NonNull Call<QResponse> call, @NonNull Throwable t) {
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the action_print item handled below.
        inflater.inflate(R.menu.menu_print, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Prints only when Bluetooth is ready and a list has loaded. If the adapter is off,
            // checkBluetooth asks to enable it and returns false, and since the startActivityBt
            // callback does nothing, the user must tap print again.
            case R.id.action_print:
                if (checkBluetooth()) {
                    if (cart != null) {
                        // The print request goes to the service as BLUETOOTH_PRINT_CART with the
                        // raw array. A not-connected reply comes back through onHandler.
                        sendtoService(QService.BLUETOOTH_PRINT_CART, cart);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, for example after
        // StatusActivity closes without RESULT_OK or after the device list.
        getItemItem();
    }

    /**
     * Blocking dialog with fixed text that only its OK button closes. The message parameter is not
     * read.
     */
    private void showErrorEmpty(String message){
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button,null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");

        TextView tvInfo = dialogView.findViewById(R.id.tv_info);
        tvInfo.setText("Anda belum selesai memasukkan harga!");

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        // The button listener is set after show() because it needs the returned dialog to dismiss
        // it.
        final AlertDialog ad =  dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    /**
     * Offers two choices: TUTUP closes the dialog, and CARI closes it and opens DeviceListActivity
     * through startActivityScan.
     */
    private void showErrorBtNotConnected(){
        dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_2button,null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Anda belum terhubung dengan printer!");

        TextView tvInfo = dialogView.findViewById(R.id.tv_info);
        tvInfo.setText("Tekan tombol CARI untuk melakukan pencarian printer atau tekan tombol TUTUP untuk menutup jendela informasi.");

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("CARI");
        btnCancel.setText("TUTUP");

        final AlertDialog ad =  dialog.show();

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

                Intent i = new Intent(context, DeviceListActivity.class);
                // Using startActivityScan means a picked device address comes back and is sent to
                // the service.
                startActivityScan.launch(i);
            }
        });
    }
    /**
     * Returns true only if a Bluetooth adapter exists and is enabled. Otherwise it says that there
     * is no Bluetooth, or asks to enable it, and returns false.
     */
    private boolean checkBluetooth(){
        // getDefaultAdapter returns null on a device without Bluetooth hardware.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(context, "Bluetooth tidak tersedia!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the system to turn Bluetooth on. The answer arrives in startActivityBt, which
            // ignores it.
            startActivityBt.launch(enableIntent);

            return false;
        }
        return true;
    }

    /**
     * RESULT_OK from StatusActivity closes this screen. Any other result keeps it open, and
     * onResume reloads the list.
     */
    ActivityResultLauncher<Intent> startActivityItem = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                }
            });

    /**
     * The enable request's result is ignored, so nothing is retried automatically.
     */
    ActivityResultLauncher<Intent> startActivityBt = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                }
            });

    /**
     * Receives the device picked in DeviceListActivity.
     */
    ActivityResultLauncher<Intent> startActivityScan = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The chosen device address goes to the service with BLUETOOTH_CONNECT.
                        // A cancelled or failed pick sends nothing.
                        String mac = result.getData().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        sendtoService(QService.BLUETOOTH_CONNECT, mac);
                    }
                }
            });
}
