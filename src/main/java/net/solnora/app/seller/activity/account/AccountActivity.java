/*
 * Shows the signed-in seller's account summary from QPrefs and sends taps to the password, profile
 * and bank-account screens, or logs out. onCreate binds the text views and fills them from the
 * stored DataSeller. onResume fills them again, so edits saved by ProfileActivity appear when the
 * user comes back. Logout clears the stored seller before opening the login screen.
 */
package net.solnora.app.seller.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.R;
import net.solnora.app.seller.activity.bank.BankListActivity;
import net.solnora.app.seller.activity.main.LoginSellerActivity;
import net.solnora.app.seller.model.DataSeller;
import net.solnora.app.seller.tools.OnSingleClickListener;
import net.solnora.app.seller.tools.QPrefs;

public class AccountActivity extends AppCompatActivity {

    private Context context;
    private QPrefs qPrefs;

    private LinearLayout llPassword, llProfile, llBank, llLogout;
    private TextView tvName, tvNoHp, tvEmail;
    private TextView tvTokoName, tvTokoAddress;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        context = this;
        // QPrefs is created once here, and onResume relies on this field being set before it reads
        // the stored seller.
        if (qPrefs == null) qPrefs = new QPrefs(context);

        ActionBar mActionBar = getSupportActionBar();
        // Throws if the activity's theme supplies no action bar, because the title and up arrow
        // set below need one.
        if (mActionBar == null) throw new AssertionError();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Akun Saya");

        llPassword = findViewById(R.id.ll_password);
        llProfile = findViewById(R.id.ll_profile);
        llBank = findViewById(R.id.ll_bank);
        llLogout = findViewById(R.id.ll_logout);

        tvName = findViewById(R.id.tv_name);
        tvNoHp = findViewById(R.id.tv_no_hp);
        tvEmail = findViewById(R.id.tv_email);
        tvTokoName = findViewById(R.id.tv_toko_name);
        tvTokoAddress = findViewById(R.id.tv_toko_address);
        // Read from QPrefs at creation; the same fields are read again in onResume, which Android
        // also calls right after onCreate on first start.
        DataSeller dataBuyer = qPrefs.getDataSeller();

        tvName.setText(dataBuyer.getFullName());
        tvEmail.setText(dataBuyer.getEmail());
        tvNoHp.setText(dataBuyer.getNoHp());
        tvTokoName.setText(dataBuyer.getTokoName());
        tvTokoAddress.setText(dataBuyer.getTokoAddress());

        llPassword.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(context, PasswordActivity.class);
                startActivity(i);
            }
        });

        llProfile.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(context, ProfileActivity.class);
                startActivity(i);
            }
        });

        llBank.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(context, BankListActivity.class);
                startActivity(i);
            }
        });

        // The stored seller data is cleared first, so the login screen starts with no saved
        // seller; finish() then drops this screen so pressing back from login does not return
        // here.
        llLogout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                QPrefs qPrefs = new QPrefs(context);
                qPrefs.clearDataSeller();

                Intent i = new Intent(context, LoginSellerActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the summary each time the screen comes to the foreground, for example after
        // ProfileActivity saves new data with setDataSeller and finishes.
        if(qPrefs != null) {
            DataSeller dataSeller = qPrefs.getDataSeller();
            tvName.setText(dataSeller.getFullName());
            tvEmail.setText(dataSeller.getEmail());
            tvNoHp.setText(dataSeller.getNoHp());
            tvTokoName.setText(dataSeller.getTokoName());
            tvTokoAddress.setText(dataSeller.getTokoAddress());
        }
    }
}
