package net.solnora.app.seller.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a second click coming within MIN_CLICK_INTERVAL ms of the last one
 * it let through, so a double tap sends one request.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return;
        lastClickTime = now;
        onSingleClick(v);
    }
}
