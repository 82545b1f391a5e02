package com.ixrilia.mycalendar.widget.tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Horizontal row that holds the tab items of a TabIndicator, styled by the given theme attribute.
 */
public class TabContainer extends LinearLayout {

    public TabContainer(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        setOrientation(HORIZONTAL);
    }
}
