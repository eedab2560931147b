/*
 * Filters the app's sidebar modules down to those to show. Each module must pass its own visible
 * flag and an optional per-module preference, and the timesheets module must also match the stored
 * language.
 */
package com.melnebex.hseq.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import no.melnebex.utils.SharedPreferencesHelper;

public class Sidebar {

	private SharedPreferencesHelper sph; 
	private List<SidebarModule> sidebarModules; 
	
	public Sidebar(Context context, List<SidebarModule> sidebarModules)
	{
		this.sph = new SharedPreferencesHelper(context);
		this.sidebarModules = sidebarModules;
	}
	
	public List<SidebarModule> getVisibleSidebarModules()
	{
		List<SidebarModule> visibleSidebarModules = new ArrayList<SidebarModule>();
		
		if ( this.sidebarModules != null)
		{			
			for ( SidebarModule sidebarModule:this.sidebarModules )
			{
				boolean visible = true;
				
				// Modules without a preference key skip this lookup. A key with no stored value
				// defaults to shown.
				if ( sidebarModule.getVisiblePrefKey() != null )
				{
					visible = sph.getBoolean(sidebarModule.getVisiblePrefKey(), true);
				}
				
				if ( sidebarModule.isVisible() && visible )
				{
					// Timesheets are only offered for English and Norwegian
					if ( sidebarModule.getId().equals("TIMESHEETS"))
					{
						// Only "en" and "no" show the TIMESHEETS module, and an unset language
						// hides it.
						String language = sph.getValue(SharedPreferencesHelper.LANGUAGE);
						if ( language != null && (language.equals("en") || language.equals("no"))){
							visibleSidebarModules.add(sidebarModule);
						}
					}
					else 
					{
						visibleSidebarModules.add(sidebarModule);
					}
				}
			}
		}
		
		return visibleSidebarModules;
	}
	
	
}
