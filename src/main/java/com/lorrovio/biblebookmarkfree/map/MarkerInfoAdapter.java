/*
 * Supplies Google Maps info windows for markers. Returning null from getInfoWindow keeps the
 * default frame, while getInfoContents fills a newly inflated map_info_window layout with the
 * marker's title and snippet.
 */
package com.lorrovio.biblebookmarkfree.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter{
	LayoutInflater inflater=null;
	MarkerInfoAdapter(LayoutInflater inflater){
		this.inflater = inflater;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A fresh view with no parent is inflated on each call.
		View v = inflater.inflate(R.layout.map_info_window, null);
		TextView title = (TextView) v.findViewById(R.id.mTitle);
		title.setText(marker.getTitle());
		
		TextView snippet = (TextView) v.findViewById(R.id.mSnippet);			
		snippet.setText(marker.getSnippet());
		return v;
	}
}
