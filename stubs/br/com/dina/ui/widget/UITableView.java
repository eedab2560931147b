// Stand-in for the UITableView library, which no registry serves: a vertical list of tappable rows,
// one per added Item, built by commit().
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.Item;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private final List<Item> items = new ArrayList<Item>();
    private ClickListener clickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void commit() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            Item item = items.get(i);
            TextView row = new TextView(getContext());
            row.setText(item.getSummary() == null ? item.getTitle() : item.getTitle() + "\n" + item.getSummary());
            row.setTextSize(18);
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(index);
                    }
                }
            });
            addView(row);
        }
    }
}
