/*
 * A ZUTextView subclass that adds nothing and can only be built from layout attributes.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ZUTextEffectsView extends ZUTextView {

    public ZUTextEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
