/*
 * An AppCompatTextView that adds nothing, with constructors for code and for layout inflation.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ZUTextView extends AppCompatTextView {

    public ZUTextView(Context context) {
        super(context);
    }

    public ZUTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
