/* Stand-in for the ddz FloatingActionMenu: a container that stacks its buttons in a column. */
package com.ddz.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {
    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
