/*
 * Callback that reports which view was clicked and its position in a list.
 */
package net.solnora.app.seller.inter;

import android.view.View;

public interface ItemPosClickListener {
    void onClick(View v, int position);
}
