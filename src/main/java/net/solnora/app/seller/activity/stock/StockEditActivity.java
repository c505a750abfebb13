/*
 * Lets a seller edit one stock item: the name, price and a quantity change marked "plus" or "min".
 * The item's id, name and price arrive as intent extras; name and price are prefilled. The create
 * button validates and parses the fields, then editStock sends them with the seller id from QPrefs
 * through Retrofit. A spinner shows while the call runs. On success a dialog closes the screen
 * when dismissed; on a server error a dialog leaves the form open so the seller can retry.
 */
package net.solnora.app.seller.activity.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.R;
import net.solnora.app.seller.api.ApiClient;
import net.solnora.app.seller.api.ApiInterface;
import net.solnora.app.seller.api.QResponse;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.QPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StockEditActivity extends AppCompatActivity {

    private Context context;

    private EditText etName, etPrice, etQty;
    private Button btnCancel, btnCreate;

    private String stockId, stockName, sellerNote;
    private double stockPrice;

    /**
     * Seller profile read from QPrefs once in onCreate; its id goes into every edit request.
     */
    private DataSeller dataSeller;

    private boolean isReady;
    private double price;

    /**
     * Built once in onCreate as a non-cancelable spinner; showProgress shows it before the request
     * and hides it in both callbacks.
     */
    private ProgressDialog progressBar;

    private RadioButton rbPlus, rbMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_edit);

        context = this;

        QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Bundle extras = getIntent().getExtras();

        // The extras are required: without them the activity finishes before any view is wired, so
        // no button listener exists. A missing key falls back to "" or 0.
        if(extras != null) {

            stockId = extras.getString("stock_id", "");
            stockName = extras.getString("stock_name", "");
            stockPrice = extras.getDouble("stock_price", 0);

            etName = findViewById(R.id.et_name);
            etPrice = findViewById(R.id.et_price);
            etQty = findViewById(R.id.et_qty);
            btnCancel = findViewById(R.id.btn_cancel);
            btnCreate = findViewById(R.id.btn_create);

            rbPlus = findViewById(R.id.rb_plus);
            rbMin = findViewById(R.id.rb_min);

            etName.setText(stockName);
            // The price is shown as a whole number because the cast truncates, so 12500.75 appears
            // as "12500", and that is what is sent unless the seller retypes it.
            etPrice.setText(String.valueOf((int) stockPrice));

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel reports RESULT_CANCELED to the caller before closing.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            btnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String name = etName.getText().toString().trim();
                    String strQty = etQty.getText().toString().trim();
                    String strPrice = etPrice.getText().toString().trim();

                    // The checks run in the order name, qty, price. The first empty field shows
                    // its own dialog and stops the click. Values are trimmed first, so a field
                    // holding only spaces counts as empty.
                    if (name.equals("")) {
                        showErrorDialog("Nama item tidak boleh kosong!");
                        return;
                    }
                    if (strQty.equals("")) {
                        showErrorDialog("Qty tidak boleh kosong!");
                        return;
                    }
                    if (strPrice.equals("")) {
                        showErrorDialog("Harga tidak boleh kosong!");
                        return;
                    }

                    // Both numbers are parsed in one try, so a bad value in either field shows the
                    // same dialog and sends nothing. Double.parseDouble also accepts forms such as
                    // "2.5" or "1e3".
                    double price = 0.0;
                    double qty = 0.0;
                    try {
                        price = Double.parseDouble(strPrice);
                        qty = Double.parseDouble(strQty);
                    } catch (NumberFormatException e) {
                        showErrorDialog("Input parameter tidak valid!");
                        return;
                    }

                    // Only a checked min radio sends "min". In every other case, including when
                    // neither radio is checked, the request carries "plus".
                    String type = "plus";

                    if (rbMin.isChecked()) type = "min";

                    editStock(stockId, dataSeller.getId(), name, price, type, qty);
                }
            });

        } else {
            finish();
            return;
        }

    }

    /**
     * Shows the spinner, builds the API from the shared Retrofit instance and enqueues stockEdit
     * asynchronously. Retrofit on Android delivers the callbacks on the main thread, so they can
     * touch dialogs and toasts directly. Each callback hides the spinner before doing anything
     * else.
     */
    private void editStock(String stockId, final String sellerId, final String name, final double price,
                           final String type, final double qty) {

        showProgress(true);

        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);

        Call<QResponse> call = apiInterface.stockEdit(stockId, sellerId, name, price, type, qty);

        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);

                // The body is null when the HTTP status is not successful or nothing was returned.
                // Then only a toast appears and the form stays open.
                QResponse qres = response.body();

                if (qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The server's status flag picks the dialog: success finishes the activity when OK
                // is tapped, and an error keeps the form for another attempt.
                boolean status = qres.getStatus();

                if (status) {
                    showSuccessDialog(qres.getMessage());
                } else {
                    showErrorDialog(qres.getMessage());
                }

            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // A network or conversion failure only shows a toast, leaving the entered values
                // in place.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both branches are null-guarded. Dismiss runs only while the dialog is showing, so calling
     * this with false twice is harmless.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            if (progressBar == null)
                return;
            else {
                if (progressBar.isShowing())
                    progressBar.dismiss();
            }
        }
    }

    /**
     * The dialog is non-cancelable, so only the OK button in the inflated layout closes it. The
     * activity stays open.
     */
    private void showErrorDialog(final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Kesalahan");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        final Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // The listener is attached after show() because dismissing needs the AlertDialog that
        // show() returns.
        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

    }

    /**
     * Same layout as the error dialog, but OK also finishes the activity. The server message is
     * logged before the dialog is built.
     */
    private void showSuccessDialog(final String message) {
        Log.e("AkhAl", message);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Informasi");

        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        final Button btnOk = dialogView.findViewById(R.id.btn_ok);

        final AlertDialog ad = dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                finish();
            }
        });

    }
}
