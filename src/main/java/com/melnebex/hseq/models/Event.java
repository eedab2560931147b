/*
 * Builds or refreshes stored events from server JSON and reads their per-language text. fromJSON
 * finds the row by server id, or makes a new one, and overwrites its fields only when the incoming
 * modifyDate is newer. It never saves, so persisting is left to the caller. getTitle and
 * getContent decode the stored JSON maps on each call.
 */
package com.melnebex.hseq.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="events")
public class Event extends Model 
{
	@Column(name="eventId")
	public String eventId;
	
	/**
	 * JSON object text mapping a language key to a title; contentMap holds the same shape for the
	 * body.
	 */
	@Column(name="title_map")
	public String titleMap;
	
	@Column(name="content_map")
	public String contentMap;
	
	@Column(name="creationDate")
	public Date creationDate;
	
	@Column(name="modifyDate")
	public Date modifyDate;
	
	@Column(name="startDate")
	public Date startDate;
	
	@Column(name="endDate")
	public Date endDate;
	
	@Column(name="photoThumb")
	public String photoThumb;
	
	@Column(name="photoDevice")
	public String photoDevice;
	
	@Column(name="photoOriginal")
	public String photoOriginal;
	
	/**
	 * fromJSON never sets read or sent, so a refresh keeps their stored values.
	 */
	@Column(name="read")
	public int read;
	
	@Column(name="sent")
	public int sent;
	
	@Column(name="photogalleryId")
	public String photogalleryId;
	
	@Column(name="videogalleryId")
	public String videogalleryId;
	
	
	public static Event fromJSON(JSONObject jsonObj)
	{
		try 
		{
			String eventId = jsonObj.getString("id");
			
			// Reusing the stored row makes a refresh update it instead of adding a second row with
			// the same eventId.
			Event event = new Select().from(Event.class).where("eventId = ?", eventId).executeSingle();
			
			if ( event == null)
			{
				event = new Event();				
			}
					
			
			/**
			 * Only update event if the modifyDate is newer than current local modifyDate
			 */
			Date modifyDate = new Date( jsonObj.getLong("modifyDate"));
			// Only a strictly newer date updates: a stored 1000 and an incoming 1000 change
			// nothing and return the stored event. A new Event has no modifyDate, so it is always
			// filled.
			if ( event.modifyDate == null || modifyDate.compareTo(event.modifyDate) > 0)
			{			
				event.eventId = eventId;
				event.titleMap = jsonObj.getJSONObject("titleMap").toString();
				event.contentMap = jsonObj.getJSONObject("contentMap").toString();
				event.creationDate = new Date( jsonObj.getLong("creationDate") );
				event.modifyDate = modifyDate;
				event.startDate = new Date( jsonObj.getLong("startDate") );
				event.endDate = new Date( jsonObj.getLong("endDate") );
				
				// If the photo block or one of its files is absent, the matching URL keeps its
				// earlier value.
				JSONObject photoObject  = jsonObj.optJSONObject("photo");
				if ( photoObject != null )
				{
					JSONObject thumbnailFile = photoObject.optJSONObject("thumbnailFile");
					if ( thumbnailFile != null )
					{
						event.photoThumb = thumbnailFile.getString("url");
					}
					
					JSONObject deviceFile = photoObject.optJSONObject("deviceFile");
					if ( deviceFile != null)
					{
						event.photoDevice = deviceFile.getString("url");
					}
					
					JSONObject originalFile = photoObject.optJSONObject("originalFile");
					if (originalFile != null)
					{
						event.photoOriginal = originalFile.getString("url");
					}
				}
				
				// Both gallery ids are required; a missing key makes the whole call return null.
				event.photogalleryId = jsonObj.getString("photoGalleryId");
				event.videogalleryId = jsonObj.getString("videoGalleryId");
			}
			
			
			return event;			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	public String getTitle(String language)
	{
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		HashMap<String, String> map = new Gson().fromJson(titleMap, type);
		
		// A key that maps to null or "" counts as missing. Example: "de" with {"en":"Hi","no":""}
		// goes to the loop and returns "Hi".
		if ( map.containsKey(language) && map.get(language)!= null && map.get(language).length() > 0)
		{
			return map.get(language);
		}
		else
		{
			// Fall back to the first non-empty translation
			for( String key : map.keySet() )
			{
				// HashMap iteration order is unspecified, so with several non-empty translations
				// the one returned need not follow the JSON order.
				String value = map.get(key);
				if ( value != null && value.length() > 0)
				{
					return map.get(key);
				}
			}
		}
		// Reached when no translation is non-empty, which includes an empty map.
		return "";
	}
	
	public String getContent(String language)
	{
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		HashMap<String, String> map = new Gson().fromJson(contentMap, type);
		
		if ( map.containsKey(language) && map.get(language)!= null && map.get(language).length() > 0)
		{
			return map.get(language);
		}
		else
		{
			// Fall back to the first non-empty translation
			for( String key : map.keySet() )
			{
				String value = map.get(key);
				if ( value != null && value.length() > 0)
				{
					return map.get(key);
				}
			}
		}
		return "";
	}
}
