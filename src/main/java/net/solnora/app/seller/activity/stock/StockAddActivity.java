/*
 * Form for adding one stock item for the logged-in seller: name, price and quantity are checked
 * and parsed when create is tapped, then sent by addStock. The server's reply chooses the dialog:
 * success shows its message and closes the screen on OK, while a refusal or bad input shows an
 * error dialog and keeps the form as typed. Cancel closes without sending anything.
 */
package net.solnora.app.seller.activity.stock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class StockAddActivity extends AppCompatActivity {

    private Context context;
    /**
     * Read once from QPrefs in onCreate; its id is the seller the new item is added for.
     */
    private DataSeller dataSeller;
    private Button btnCancel, btnCreate;
    private EditText etName, etPrice, etQty;
    private double price;
    private String sellerNote;
    private ProgressDialog progressBar;
    private boolean isReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_add);

        context = this;

        QPrefs qPrefs = new QPrefs(context);
        dataSeller = qPrefs.getDataSeller();

        progressBar = new ProgressDialog(context, R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etName = findViewById(R.id.et_name);
        etPrice = findViewById(R.id.et_price);
        etQty = findViewById(R.id.et_qty);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCreate = findViewById(R.id.btn_create);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the value of RESULT_CANCELED.
                setResult(0);
                finish();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty.
                String etNameStr = etName.getText().toString().trim();
                String etQtyStr = etQty.getText().toString().trim();
                String etPriceStr = etPrice.getText().toString().trim();

                // Checked in the order name, qty, price, and only the first empty field is
                // reported. Example: with name and qty both empty, only the name message appears.
                if(etNameStr.equals("")) {
                    showErrorDialog("Nama item tidak boleh kosong!");
                    return;
                }else if(etQtyStr.equals("")) {
                    showErrorDialog("Qty tidak boleh kosong!");
                    return;
                }else if(etPriceStr.equals("")) {
                    showErrorDialog("Harga tidak boleh kosong!");
                    return;
                }

                // A price or qty that is no number, such as "12,5", is refused and nothing is
                // sent.
                double priceInt=0, qtyInt=0;
                try {
                    // Double.parseDouble accepts forms such as 15000, 15000.50 or 1e3 (1000.0);
                    // price is parsed first, and a failure in either gives the same message.
                    priceInt = Double.parseDouble(etPriceStr);
                    qtyInt = Double.parseDouble(etQtyStr);
                } catch (NumberFormatException nfe) {
                    showErrorDialog("Input parameter tidak valid!");
                    return;
                }
                // Only reached when all three fields are filled and numeric.
                addStock(dataSeller.getId(), etNameStr, priceInt, qtyInt);
            }
        });

    }

    private void addStock(String sellerId, String name, double price, double qty) {
        // The progress dialog is not cancelable, so the form cannot be submitted again until a
        // callback dismisses it.
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.stockAdd(sellerId, name, price, qty);
        call.enqueue(new Callback<QResponse>() {
            @Override
            public void onResponse(Call<QResponse> call, Response<QResponse> response) {
                showProgress(false);
                QResponse qres = response.body();
                // A null body means an unsuccessful HTTP status; it gets a toast and the form
                // stays open.
                if(qres == null) {
                    Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean status = qres.getStatus();

                // status true leads to the success dialog, which closes this screen on OK; false
                // shows the server's message and leaves the form for another try.
                if(status) {
                    showSuccessDialog(qres.getMessage());
                }else{
                    showErrorDialog(qres.getMessage());
                }
            }

            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                // Network or conversion failure; the progress dialog is closed so the user can
                // send again.
                showProgress(false);
                Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Guards against a null dialog and only dismisses one that is showing.
     */
    private void showProgress(boolean show) {
        if(show) {
            if(progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        }else{
            if(progressBar == null) {
                return;
            }else if(progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    private void showErrorDialog(String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Kesalahan");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // The listener is set after show() because dismissing needs the dialog that show()
        // returns.
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    private void showSuccessDialog(String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Informasi");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);

        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before finish so its window is gone before the activity
                // ends; back in StockActivity, onResume loads the list again.
                ad.dismiss();
                finish();
            }
        });
    }
}
