/*
 * Turns one JSON entry of a photo gallery into a Photo, reusing the stored row with the same
 * identifier. The gallery id comes from the caller, and the object is returned unsaved.
 */
package com.melnebex.hseq.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="photos")
public class Photo extends Model
{
	@Column(name="photoId")
	public String photoId; 
	
	@Column(name="photogalleryId")
	public String photogalleryId; 

	@Column(name="title")
	public String title = "";
	
	@Column(name="contentPreview")
	public String contentPreview = ""; 
	
	@Column(name="thumbUrl")
	public String thumbUrl; 
	
	@Column(name="deviceUrl")
	public String deviceUrl;
	
	@Column(name="originalUrl")
	public String originalUrl;
	
	@Column(name="creationDate")
	public Date creationDate; 
	
	@Column(name="modifyDate")
	public Date modifyDate; 
	
	
	
	
	public static Photo fromJSON(JSONObject jsonObj, String groupId)
	{
		try 
		{
			String photoId = jsonObj.getString("identifier");
			Photo photo = new Select().from(Photo.class).where("photoId = ?", photoId).executeSingle();
			
			if ( photo == null)
			{
				photo = new Photo();				
			}		
			
			photo.photoId = photoId;
			// Overwritten on each parse, so a photo parsed under another gallery takes that
			// gallery's id.
			photo.photogalleryId = groupId;
			photo.title = jsonObj.getString("title");				
			photo.contentPreview = jsonObj.getString("description");
			
			JSONObject thumbnailObj = jsonObj.optJSONObject("thumbnailFile");
			
			if ( thumbnailObj != null )
			{
				photo.thumbUrl = thumbnailObj.getString("url");
				
				// Any failure here, such as a non-numeric creationDate, is only printed.
				// creationDate keeps its old value and the photo is still returned.
				try {
					photo.creationDate = new Date( Long.parseLong(thumbnailObj.getString("creationDate")));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			JSONObject deviceObj = jsonObj.optJSONObject("deviceFile");
			
			if (deviceObj != null )
			{
				photo.deviceUrl = deviceObj.getString("url");
			}
			
			JSONObject originalObj = jsonObj.optJSONObject("originalFile");
			
			if ( originalObj != null )
			{
				photo.originalUrl = originalObj.getString("url");
			}

			return photo;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Returned when identifier, title, description or the url of a present file is missing.
		return null;
	}
	
}
