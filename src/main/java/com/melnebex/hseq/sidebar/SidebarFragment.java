/*
 * Shows the sidebar list of modules and a settings button, and routes taps either to fragments or
 * to an external link. The list is filled by SidebarAdapter once the activity exists. A tap on an
 * entry either creates the fragment class that the module names, through reflection, or opens the
 * documents link in a browser. A receiver registered for the "VISIBLE_TABS" broadcast rebuilds the
 * adapter so the list reflects changed tab choices, and it is unregistered in onDestroy.
 */
package com.melnebex.hseq.sidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnebex.hseq.MasterActivity;
import com.melnebex.hseq.models.SidebarModule;
import com.melnebex.hseq.setting.SettingsFragment;

import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.views.ASButton;

public class SidebarFragment extends Fragment {

    private ListView listView;
    private ASButton buttonSettings;
    private SidebarAdapter adapter;
    private ChangedTabsReceiver changedTabsReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only looked up here; wiring waits for onActivityCreated because the adapter
        // and the receiver both need the activity.
        View view = inflater.inflate(R.layout.sidebar, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        buttonSettings = (ASButton) view.findViewById(R.id.buttonSettings);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new SidebarAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SidebarModule module = (SidebarModule) adapter.getItem(position);
                    // A module that names a class opens as a fragment, so the class must be a
                    // Fragment with a public no-argument constructor or newInstance and the cast
                    // throw. Without a class name, only the "DOCUMENTS_DRIVE" id does anything,
                    // opening the configured URL.
                    if (module.getClassName() != null) {
                        Class<?> classObj = Class.forName(module.getClassName());
                        Fragment fragment = (Fragment) classObj.newInstance();
                        ((MasterActivity) getActivity()).switchToFragment(fragment, false);
                    }
                    else if (module.getId().equals("DOCUMENTS_DRIVE")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfiguration.GOOGLE_DRIVE_URL));
                        startActivity(browserIntent);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unknown class, a bad cast or no app to handle the
                    // link, is printed and swallowed, so the tap simply does nothing.
                    e.printStackTrace();
                }
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MasterActivity) getActivity()).switchToFragment(new SettingsFragment(), false);
            }
        });

        changedTabsReceiver = new ChangedTabsReceiver();
        // Registered on the activity rather than the fragment, so it has to be unregistered from
        // that same activity in onDestroy.
        getActivity().registerReceiver(changedTabsReceiver, new IntentFilter("VISIBLE_TABS"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(changedTabsReceiver);
    }


    class ChangedTabsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built instead of notifying the old one, so the list content
                    // is rebuilt from scratch.
                    adapter = new SidebarAdapter(getActivity());
                    listView.setAdapter(adapter);
                }
            });
        }
    }
}
