/*
 * Looks up the English country name for a latitude and longitude on a background thread with
 * Android's Geocoder, then reports the result to a listener on the main thread. setContext and
 * setListener must be called before execute, because the background step uses the context and the
 * result step calls the listener.
 */
package com.melnebex.hseq.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class ReverseGeocoding extends AsyncTask<Double, Void, String> {
	public interface ReverseGeocodingListener {
		public void onResultsFound(String country);
		public void onFailure();
	}
	
	private Context context;
	private ReverseGeocodingListener listener;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setListener(ReverseGeocodingListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(Double... params) {
		Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
		// execute must be given the latitude first and the longitude second.
		Double lat = params[0];
		Double lon = params[1];
		
		try {
			// At most one address is requested. Any exception, including a geocoder I/O failure,
			// ends in null, and onPostExecute turns null into onFailure.
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
	
			if(addresses != null) {
				Address address = addresses.get(0);
	
				return address.getCountryName();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		if(s == null) {
			listener.onFailure();
		} else {
			Log.d("GEOCODING", s);
			listener.onResultsFound(s);
		}
	}
}
