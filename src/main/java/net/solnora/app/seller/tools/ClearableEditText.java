package net.solnora.app.seller.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The filter field of the stock lists, inflated from layouts.
 */
public class ClearableEditText extends AppCompatEditText {

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
