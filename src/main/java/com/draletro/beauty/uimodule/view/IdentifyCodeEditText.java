/*
 * An EditText that takes a single numeric character, centred, as one box of a code entry row.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * One box of the verification code: a single centred digit.
 */
public class IdentifyCodeEditText extends EditText {
    public IdentifyCodeEditText(Context context) {
        this(context, null);
    }

    public IdentifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFilters replaces any filters set earlier, and the length filter drops typed or pasted
        // text beyond the first character.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
    }
}
