package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view whose setTextSize(float) takes pixels, as Resources.getDimension gives them.
 */
public class ZUTextEffectsView extends ZUTextView {

    public ZUTextEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
