/*
 * Feeds the side menu list from the visible modules of the shared sidebar. The constructor reads
 * the module list once and treats a missing sidebar as an empty menu; getView then resolves each
 * row's string and drawable by name at bind time.
 */
package com.melnebex.hseq.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnebex.hseq.models.DataManager;
import com.melnebex.hseq.models.Sidebar;
import com.melnebex.hseq.models.SidebarModule;

import java.util.ArrayList;
import java.util.List;

import no.melnebex.hseq.tv2.R;

/**
 * The visible modules of DataManager's sidebar, each with the string named by its titleKey and
 * the drawable named by its iconKey.
 */
public class SidebarAdapter extends BaseAdapter {
	private final Context context;
	private final List<SidebarModule> modules;

	public SidebarAdapter(Context context) {
		this.context = context;
		Sidebar sidebar = DataManager.getInstance().getSidebar();
		modules = sidebar == null ? new ArrayList<SidebarModule>() : sidebar.getVisibleSidebarModules();
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids because the modules carry no numeric id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both its text and its image are set again below.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.sidebar_row, parent, false);
		SidebarModule module = modules.get(position);
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no resource has that name; the title then falls back to the
		// key text itself, so a key with no string entry shows exactly as written.
		int titleId = context.getResources().getIdentifier(module.getTitleKey(), "string", packageName);
		int iconId = context.getResources().getIdentifier(module.getIconKey(), "drawable", packageName);
		((TextView) view.findViewById(R.id.title)).setText(titleId != 0 ? context.getString(titleId) : module.getTitleKey());
		((ImageView) view.findViewById(R.id.icon)).setImageResource(iconId);
		return view;
	}
}
