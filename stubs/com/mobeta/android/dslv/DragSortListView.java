// Stand-in for the DragSortListView library, which no registry serves: a plain ListView (the app
// uses no dragging).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
