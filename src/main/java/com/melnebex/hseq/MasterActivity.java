package com.melnebex.hseq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnebex.hseq.models.DataManager;
import com.melnebex.hseq.models.Sidebar;
import com.melnebex.hseq.models.SidebarModule;
import com.melnebex.hseq.setting.SettingsFragment;
import com.melnebex.hseq.sidebar.SidebarFragment;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.tv2.R;

/**
 * Main screen: a side menu pane over a content pane. It opens on the first visible module, on the
 * settings with the "forceSettings" extra, or with its menu shown when no module has a screen. The
 * "OPEN_SETTINGS" broadcast shows the settings and "toggle" shows or hides the menu.
 */
public class MasterActivity extends BaseHSEQActivity {
	private View menuPane;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("OPEN_SETTINGS".equals(intent.getAction())) {
				switchToFragment(new SettingsFragment(), false);
			} else {
				toggle();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master);
		menuPane = findViewById(R.id.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SidebarFragment()).commit();

		if (getIntent().getBooleanExtra("forceSettings", false)) {
			switchToFragment(new SettingsFragment(), false);
		} else {
			Fragment first = firstModuleFragment();
			if (first != null) {
				switchToFragment(first, false);
			} else {
				// nothing to show: the menu stays open, so the settings can be reached
				menuPane.setVisibility(View.VISIBLE);
			}
		}

		IntentFilter filter = new IntentFilter("OPEN_SETTINGS");
		filter.addAction("toggle");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private Fragment firstModuleFragment() {
		Sidebar sidebar = DataManager.getInstance().getSidebar();
		if (sidebar == null) {
			return null;
		}
		for (SidebarModule module : sidebar.getVisibleSidebarModules()) {
			if (module.getClassName() != null) {
				try {
					return (Fragment) Class.forName(module.getClassName()).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Shows the menu pane when it is hidden and hides it when it is shown.
	 */
	public void toggle() {
		menuPane.setVisibility(menuPane.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Puts fragment in the content pane and hides the menu.
	 */
	public void switchToFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
		menuPane.setVisibility(View.GONE);
	}
}
