/*
 * Callback that passes the clicked view, its list position and whether the press was long.
 */
package net.solnora.app.seller.inter;

import android.view.View;

public interface ItemStateClickListener {

        public void onClick(View view, int position, boolean isLongClick);
}
