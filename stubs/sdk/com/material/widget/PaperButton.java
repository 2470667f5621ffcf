/*
 * Stand-in for the MaterialWidget library's PaperButton (not served by a registry): a plain button.
 */
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
