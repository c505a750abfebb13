/*
 * Lets a seller request a password-reset token by email. The address is checked locally and sent
 * to the server, and on success OK moves to ResetPassActivity; a link returns to
 * LoginSellerActivity instead. The request button is disabled while a request is pending and
 * enabled again on any reply, failure or invalid input.
 */
package net.solnora.app.seller.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReqTokenActivity extends AppCompatActivity {

    private Context context;

    private ProgressDialog progressBar;
    private EditText etEmail;
    private Button btnReq;
    private TextView tvLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_req_token);

        context = this;

        progressBar = new ProgressDialog(context,R.style.ThemeProgress);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        etEmail = findViewById(R.id.et_email);

        tvLogin = findViewById(R.id.tv_login);

        btnReq = findViewById(R.id.btn_req);
        btnReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        // Opens the login screen and finishes this one so back does not return here. The slide
        // animation is set after finish.
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginSellerActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Runs validate and then request. Invalid input keeps the field error set by validate and adds
     * an error dialog.
     */
    public void signup() {
        if (!validate()) {
            onSignupFailed();
            return;
        }
        showProgress(true);

        String email = etEmail.getText().toString();
        request(email);
    }

    public void onSignupFailed() {
        showProgress(false);
        showErrorDialog("Input parameter tidak valid!");
    }

    public boolean validate() {
        boolean valid = true;

        String email = etEmail.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("email tidak valid");
            valid = false;
        } else {
            etEmail.setError(null);
        }

        return valid;
    }

    /**
     * Disabling btnReq while the spinner is showing stops a second tap from sending another
     * request. false re-enables the button even when progressBar is null.
     */
    private void showProgress(boolean show){
        if (show) {
            btnReq.setEnabled(false);
            if (progressBar != null) {
                progressBar.setCancelable(false);
                progressBar.show();
            }
        } else {
            btnReq.setEnabled(true);
            if (progressBar == null) return;
            if (progressBar.isShowing()) progressBar.dismiss();
        }
    }

    /**
     * Every path ends loading first. A null body shows a toast. A true status opens the success
     * dialog, and a false status opens the error dialog with the server's message. A transport
     * failure shows a toast.
     */
    private void request(final String email) {
        showProgress(true);
        ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
        Call<QResponse> call = apiInterface.sellerReqToken(email);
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
                    showSuccessDialog(qres.getMessage());
                } else {
                    showErrorDialog(qres.getMessage());
                }
            }
            @Override
            public void onFailure(Call<QResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(context,"Something went wrong...Please try later!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Kesalahan");
        TextView tvMessage = dialogView.findViewById(R.id.tv_info);
        tvMessage.setText(message);
        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final AlertDialog ad = dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way on: it opens ResetPassActivity and
     * finishes this screen.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_info_1button, null);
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
                ad.dismiss();
                Intent i = new Intent(context,ResetPassActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

}
