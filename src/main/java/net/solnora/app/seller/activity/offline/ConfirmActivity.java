/*
 * Takes the cash paid for one offline order, shows the change as the amount is typed, and, once
 * enough is paid, reports the order to the server as self-delivered. The total, group id and
 * seller id arrive as intent extras. The payment field's watcher keeps dblBayar and dblKembalian
 * current, and the Buy button (or the call key) reads them. updateStatus sends all three amounts,
 * and a true status sets isFinished and opens the finish dialog, whose button closes the screen
 * with RESULT_OK.
 */
package net.solnora.app.seller.activity.offline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.tools.MinMaxFilter;
import net.solnora.app.seller.tools.QFormat;
import net.solnora.app.seller.tools.QTools;
import net.solnora.app.seller.tools.Static;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmActivity extends AppCompatActivity {

    private Context context;
    /**
     * Set true once the server confirms the order. From then on the call key exits instead of
     * pressing Buy.
     */
    private boolean isFinished;
    /**
     * Builder held by showDialog; each call replaces it.
     */
    private AlertDialog.Builder dialog;
    private ProgressDialog progressBar;

    private String groupId, sellerId;
    private EditText etJumlah;
    private TextView tvTotal, tvKembalian;
    private ImageButton ibtnBack;
    private Button btnBuy;
    /**
     * Amounts in currency units: the total from the extras, the amount paid from the field, and
     * change = paid - total, which is negative while underpaid.
     */
    private double dblTotal, dblBayar, dblKembalian;

    /*******************************************************
     * LIFECYCLE OF ACTIVITY
     * ******************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_confirm);
        // The keyboard is requested at start for entering the amount; the end of onCreate hides it
        // again when hardware navigation is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        context = this;
        isFinished = false;

        // initialize progress bar
        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            throw new AssertionError();
        }
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Konfirmasi");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getDouble gives 0 when "total" is missing, so the order would count as costing
            // nothing.
            dblTotal = extras.getDouble("total");
            groupId = extras.getString("group_id");
            sellerId = extras.getString("seller_id");
        } else {
            // finish() does not stop onCreate; the views below are still set up.
            finish();
        }

        //initialize view
        etJumlah = findViewById(R.id.et_jumlah);
        tvTotal = findViewById(R.id.tv_total);
        tvKembalian = findViewById(R.id.tv_kembalian);
        btnBuy = findViewById(R.id.btn_buy);

        // Nothing is paid yet, so change starts at minus the total: a total of 25000 shows -25000,
        // and Buy refuses until enough is entered.
        dblKembalian = (0 - dblTotal);
        tvTotal.setText(QFormat.digit(dblTotal));
        tvKembalian.setText(QFormat.digit(dblKembalian));

        // The typed amount gets a MinMaxFilter with the bounds "1" and "90000000".
        etJumlah.setFilters(new InputFilter[]{new MinMaxFilter("1", "90000000")});

        //add action listener
        etJumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field resets the change to minus the total; dblBayar keeps its last
                // value, but the negative change still blocks Buy.
                if(s.toString().isEmpty()||s.toString() == null){
                    dblKembalian = (0 - dblTotal);
                    tvKembalian.setText(QFormat.digit(dblKembalian));
                } else {
                    // The text is read as an integer and the change recomputed: with a total of
                    // 25000, typing 30000 gives 5000 and typing 20000 gives -5000.
                    dblBayar = Integer.valueOf(s.toString());
                    dblKembalian = (dblBayar - dblTotal);
                    tvKembalian.setText(QFormat.digit(dblKembalian));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // The network is checked first, with a dialog that only dismisses; then
                // underpayment; only after both does the request go out.
                if (!QTools.isNetworkAvailable(context)) {
                    showErrorDialog("Tidak ada koneksi internet.\nSilahkan coba lagi!", null);
                } else {
                    // Exact payment passes, because a change of 0 is not below zero.
                    if(dblKembalian < 0){
                        showDialog("Uang pembayaran kurang!", false);
                    } else {
                        // Sends the amounts held at this moment, the same ones the change display
                        // shows.
                        updateStatus(groupId, sellerId, Static.STATUS_GROUP_SELF_DELIVERED, dblTotal, dblBayar, dblKembalian);
                    }
                }
            }
        });

        // Hardware navigation (D-pad, trackball or wheel) is taken as a sign of a physical
        // keyboard and overrides the visible-keyboard mode set at the start.
        if(isKeyboardConnected(context)){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decides only from the configuration's navigation type; a touch-only device returns false.
     */
    private boolean isKeyboardConnected(Context ctx){
        Configuration cf = ctx.getResources().getConfiguration();
        if(cf.navigation == Configuration.NAVIGATION_DPAD ||
                cf.navigation == Configuration.NAVIGATION_TRACKBALL ||
                cf.navigation == Configuration.NAVIGATION_WHEEL){
            return true;
        }

        return false;
    }

    /**
     * Opens the finish dialog directly, with no server call and without setting isFinished.
     */
    private void bayar(){
        showFinishDialog();
    }

    private void updateStatus(String groupId, String sellerId, int status,
                              double totalHarga, double totalBayar, double totalKembalian) {
        // Buy is disabled while the request runs, so the button can't send it twice.
        showProgress(true);

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        final Call<QResponse> call = apiInterface.sellerStatus(groupId, sellerId, status,
                totalHarga, totalBayar, totalKembalian);

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(@NonNull Call<QResponse> call, @NonNull Response<QResponse> response) {
                showProgress(false);

                QResponse qres = response.body();
                // With no parsed body, isFinished stays false and Buy is enabled again, so the
                // cashier can retry.
                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean status = qres.getStatus();

                // A false status shows the server's message. Buy is already re-enabled, so the
                // cashier can retry. Only a confirmed order lets the call key exit with RESULT_OK.
                if (status) {
                    isFinished = true;
                    showFinishDialog();
                } else {
                    Toast.makeText(context, qres.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<QResponse> call, @NonNull Throwable t) {
                // On failure Buy is already re-enabled and the order stays unconfirmed.
                showProgress(false);

                Toast.makeText(context, "Something went wrong...Please try later!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Besides the dialog, toggles Buy: off while showing, back on when hiding, even if the dialog
     * itself is null.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
            btnBuy.setEnabled(false);
        } else {
            btnBuy.setEnabled(true);
            if (progressBar == null) return;
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

        }
    }

    /**
     * A non-null activity argument closes this screen after the dialog; null only dismisses it.
     * Buy passes null for the no-network case.
     */
    private void showErrorDialog(String message, final String activity) {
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
                    finish();
                } else {
                    ad.dismiss();
                }
            }
        });
    }

    /**
     * Change is named only when it is above zero: a total of 25000 with 30000 paid adds 5000
     * formatted by QFormat.rupiah, while exactly 25000 paid shows only the success line.
     */
    private void showFinishDialog() {
        String message = "Order telah berhasil.";
        if(dblKembalian > 0){
            message = "Order telah berhasil.\nUang kembalian sebesar:\n"+ QFormat.rupiah(dblKembalian);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setText("Selesai");

        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                finishedExit();
            }
        });
    }

    /**
     * -1 is Activity.RESULT_OK, the result that the call-key path also ends with.
     */
    private void finishedExit(){
        setResult(-1);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The call key doubles as a shortcut, pressing Buy until the order is confirmed and
        // exiting with RESULT_OK after it. The event is still passed to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                if (!isFinished) {
                    btnBuy.callOnClick();
                } else {
                    finishedExit();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isSuccess picks the info icon and the Informasi title, and makes OK close the screen; false
     * gives Kesalahan and only dismisses. Buy uses false for underpayment.
     */
    private void showDialog(String message, boolean isSuccess){
        dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        if(isSuccess){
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
            public void onClick(View v) {
                ad.dismiss();
                if(isSuccess){
                    finish();
                }
            }
        });
    }
}
