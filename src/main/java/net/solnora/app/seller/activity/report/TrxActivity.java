/*
 * Sets up the action bar with an up arrow and the report title, and places the report fragment as
 * the whole content. The screen closes when the up arrow is tapped.
 */
package net.solnora.app.seller.activity.report;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.solnora.app.seller.fragmnet.TrxYSFragment;

/**
 * The sales reports screen: it hosts TrxYSFragment, the months of the chosen year.
 */
public class TrxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar mActionBar = getSupportActionBar();
        // A theme without an action bar stops the screen here, instead of letting it fail later.
        if (mActionBar == null) throw new AssertionError();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Laporan Penjualan");

        // On recreation the fragment manager restores the fragment itself; replacing it again
        // would build a new fragment and drop the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, TrxYSFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
