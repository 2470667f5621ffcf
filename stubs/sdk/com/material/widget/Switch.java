/*
 * Stand-in for the MaterialWidget library's Switch (not served by a registry): the platform switch.
 */
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
