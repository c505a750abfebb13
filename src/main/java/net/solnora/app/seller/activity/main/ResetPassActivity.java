/*
 * Resets a seller's password: the user enters email, reset token and the new password twice, and
 * the request button runs signup, which validates the form and then has request send the values
 * through the Retrofit ApiInterface. showProgress toggles the spinner dialog and the request
 * button together, so no second request can be started while one is pending. The server's reply is
 * shown in a dialog built from the same one-button layout. A success dialog closes the screen when
 * acknowledged, while an error dialog leaves the form open for correction.
 */
package net.solnora.app.seller.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPassActivity extends AppCompatActivity {
	private Context context;
	private ProgressDialog progressBar;
	private EditText etEmail;
	private EditText etToken;
	private EditText etPass1;
	private EditText etPass2;
	private TextView tvLogin;
	private Button btnReq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_reset_pass);

		context = this;

		progressBar = new ProgressDialog(context, R.style.ThemeProgress);
		progressBar.setCancelable(false);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		etEmail = findViewById(R.id.et_email);
		etToken = findViewById(R.id.et_token);
		etPass1 = findViewById(R.id.et_password);
		etPass2 = findViewById(R.id.et_password_re);
		tvLogin = findViewById(R.id.tv_login);
		btnReq = findViewById(R.id.btn_req);
		btnReq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signup();
			}
		});

		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close this screen and return to the Login activity
				Intent myIntent = new Intent(getApplicationContext(), LoginSellerActivity.class);
				startActivity(myIntent);
				finish();
				ResetPassActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Only the email and the two password fields are validated; the token is sent as typed, even
	 * when empty. The password comes from the first field, since validate has already required the
	 * second field to equal it.
	 */
	public void signup() {
		if (!validate()) {
			onSignupFailed();
			return;
		}
		showProgress(true);
		String email = etEmail.getText().toString();
		String password = etPass1.getText().toString();
		String token = etToken.getText().toString();

		request(email, token, password);
	}

	public void onSignupFailed() {
		showProgress(false);
		showErrorDialog("Input parameter tidak valid!");
	}

	/**
	 * Every check runs even after an earlier one fails, so each invalid field gets its error
	 * marker at once, and a field that now passes has any old marker cleared. For example,
	 * password "abc12" has length 5 and is flagged, while "abc123" passes if the repeat field
	 * matches it exactly.
	 */
	public boolean validate() {
		boolean valid = true;

		String email = etEmail.getText().toString();
		String password = etPass1.getText().toString();
		String reEnterPassword = etPass2.getText().toString();

		// The email must be non-empty and match the platform's Patterns.EMAIL_ADDRESS regular
		// expression.
		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			etEmail.setError("email tidak valid");
			valid = false;
		} else {
			etEmail.setError(null);
		}

		if (password.isEmpty() || password.length() < 6) {
			etPass1.setError("minimal 6 karakter");
			valid = false;
		} else {
			etPass1.setError(null);
		}

		if (reEnterPassword.isEmpty() || !(reEnterPassword.equals(password))) {
			etPass2.setError("password tidak sama");
			valid = false;
		} else {
			etPass2.setError(null);
		}

		return valid;
	}

	/**
	 * The button is disabled while the dialog shows so a duplicate reset cannot be queued. Hiding
	 * checks isShowing first, so a hide without an earlier show only re-enables the button.
	 */
	private void showProgress(boolean show) {
		if (show) {
			// Disable request button
			btnReq.setEnabled(false);
			// Show progress
			if (progressBar != null) {
				progressBar.setCancelable(false);
				progressBar.show();
			}
		} else {
			// Enable request button
			btnReq.setEnabled(true);
			// Hide progress
			if (progressBar == null) return;
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	private void request(String email, String token, String password) {
		showProgress(true);

		ApiInterface apiInterface = ApiClient.getRetrofitInstance().create(ApiInterface.class);
		Call<QResponse> call = apiInterface.sellerResetPass(email, token, password);

		// Retrofit delivers these callbacks on the main thread, so they can touch views and
		// dialogs directly. Both paths hide the progress before anything else.
		call.enqueue(new Callback<QResponse>() {
			@Override
			public void onResponse(Call<QResponse> call, Response<QResponse> response) {
				showProgress(false);
				QResponse qres = response.body();
				// A null body, for example from a non-2xx response, is reported with a fixed
				// error-code toast instead of a dialog.
				if (qres == null) {
					Toast.makeText(context, "Something went wrong!\nPlease try later!\nError code: 0x0002.", Toast.LENGTH_SHORT).show();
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
				Toast.makeText(context, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showErrorDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
		dialog.setView(dialogView);

		dialog.setCancelable(false);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle("Kesalahan");

		TextView tvMessage = dialogView.findViewById(R.id.tv_info);
		tvMessage.setText(message);

		Button btnOk = dialogView.findViewById(R.id.btn_ok);
		// The OK button belongs to the custom layout, not to the builder, so its listener is
		// attached after show() returns the dialog it must dismiss. setCancelable(false) makes
		// this button the only way to close it.
		final AlertDialog ad = dialog.show();
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ad.dismiss();
			}
		});
	}

	private void showSuccessDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_info_1button, null);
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
				// The screen closes only after the user has acknowledged the success message.
				finish();
			}
		});
	}
}
