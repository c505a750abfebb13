/*
 * Stand-in for the ShimmerRecyclerView library, which no package registry serves: a plain
 * RecyclerView that layouts inflate. It draws no shimmer placeholder while a list loads, so
 * hiding the placeholder only makes the real adapter's rows show, which they already do.
 */
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter that the screen set; this stand-in never replaces it. */
    public void hideShimmerAdapter() {
        setVisibility(VISIBLE);
    }
}
