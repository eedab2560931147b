/*
 * Maps server JSON onto stored info pages and reads their per-language title and content. fromJSON
 * finds the row by server id or makes a new one. It then overwrites every field from the JSON on
 * each call, with no modifyDate comparison, and returns the page without saving it. getTitle and
 * getContent decode the stored JSON maps each time and fall back to any non-empty translation.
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

@Table(name="infopages")
public class Infopage extends Model 
{
	@Column(name="infopageId")
	public String infopageId;
	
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
	
	@Column(name="photoThumb")
	public String photoThumb;
	
	@Column(name="photoDevice")
	public String photoDevice;
	
	@Column(name="photoOriginal")
	public String photoOriginal;
	
	@Column(name="read")
	public int read;
	
	@Column(name="sent")
	public int sent;
	
	/**
	 * A boxed Integer, but fromJSON always assigns it, so a parsed page holds 0 rather than null.
	 */
	@Column(name="sort")
	public Integer sort;
	
	
	
	
	public static Infopage fromJSON(JSONObject jsonObj)
	{
		try 
		{
			String infopageId = jsonObj.getString("id");
			Infopage infopage = new Select().from(Infopage.class).where("infopageId = ?", infopageId).executeSingle();
			
			if ( infopage == null)
			{
				infopage = new Infopage();				
			}
					
			// Stored as given, so an older incoming modifyDate still replaces a newer local one.
			Date modifyDate = new Date( jsonObj.getLong("modifyDate"));
			
			infopage.infopageId = infopageId;
			infopage.titleMap = jsonObj.getJSONObject("titleMap").toString();
			infopage.contentMap = jsonObj.getJSONObject("contentMap").toString();
			infopage.creationDate = new Date( jsonObj.getLong("creationDate") );
			infopage.modifyDate = modifyDate;
			infopage.startDate = new Date( jsonObj.getLong("startDate") );
			// optInt yields 0 when "sort" is absent or cannot be read as a number, so such pages
			// share sort value 0.
			infopage.sort = jsonObj.optInt("sort");
			
			
			// Missing photo data leaves earlier photo URLs in place rather than clearing them.
			JSONObject photoObject  = jsonObj.optJSONObject("photo");
			if ( photoObject != null )
			{
				JSONObject thumbnailFile = photoObject.optJSONObject("thumbnailFile");
				if ( thumbnailFile != null )
				{
					infopage.photoThumb = thumbnailFile.getString("url");
				}
				
				JSONObject deviceFile = photoObject.optJSONObject("deviceFile");
				if ( deviceFile != null)
				{
					infopage.photoDevice = deviceFile.getString("url");
				}
				
				JSONObject originalFile = photoObject.optJSONObject("originalFile");
				if (originalFile != null)
				{
					infopage.photoOriginal = originalFile.getString("url");
				}
			}
				
			return infopage;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Returned when a required key such as id, titleMap, contentMap or one of the dates is
		// missing.
		return null;
	}
	
	
	
	public String getTitle(String language)
	{
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		HashMap<String, String> map = new Gson().fromJson(titleMap, type);
		
		// Example: "no" with {"no":null,"en":"About"} fails this test, and the fallback loop
		// returns "About".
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
	
	public String getContent(String language)
	{
		Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		// Decoded anew on each call; content follows the same language fallback as the title.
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
