/*
 * Parses a gallery from JSON, reusing the stored row with the same id. Each entry of its photos
 * array becomes a Photo tagged with that id. Each photo is saved as soon as it is parsed, while
 * the gallery itself is returned unsaved.
 */
package com.melnebex.hseq.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name="photogalleries")
public class Photogallery  extends Model
{
	@Column(name="photogalleryId")
	public String photogalleryId; 

	@Column(name="title")
	public String title = "";
	
	@Column(name="creationDate")
	public Date crationDate;
	
	@Column(name="modifyDate")
	public Date modifyDate;
	
	public ArrayList<Photo> photos = new ArrayList<Photo>();
	
	
	
	
	public static Photogallery fromJSON(JSONObject jsonObj)
	{
		try 
		{
			String id = jsonObj.getString("id");
			
			Photogallery photogallery = new Select().from(Photogallery.class).where("photogalleryId = ?", id).executeSingle();
			
			if ( photogallery == null)
			{
				photogallery = new Photogallery();				
			}
					
			Date modifyDate = new Date( jsonObj.getLong("modifyDate"));
			
			photogallery.photogalleryId = id;
			photogallery.title = jsonObj.getString("title");
			photogallery.crationDate = new Date( jsonObj.getLong("creationDate"));
			photogallery.modifyDate = modifyDate;
			
			JSONArray galleryArr = jsonObj.getJSONArray("photos");
			
			for ( int i = 0; i< galleryArr.length(); i++)
			{
				JSONObject photoObj = galleryArr.getJSONObject(i);
				
				Photo photo =  Photo.fromJSON(photoObj, id);
				// An entry the photo parser rejects is left out.
				if (photo == null) continue;
				photogallery.photos.add(photo);
				// Photos are written one at a time. If a later array element is not an object, the
				// call returns null, but the earlier photos are already saved.
				photo.save();
			}
			
			return photogallery;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
