/*
 * A named map point whose latitude and longitude convert to a Maps LatLng. Equality, hashing and
 * ordering all go by name alone, so two entries with the same name count as the same location.
 */
package com.lorrovio.biblebookmarkfree.map;

import com.google.android.gms.maps.model.LatLng;

public class BibleLocation implements Comparable<BibleLocation> {
	private String name;
	private double latitude;
	private double longitude;
	
	public BibleLocation(String name, double latitude, double longitude){
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLng toLatLng(){
		return new LatLng(latitude, longitude);
	}
	
	public String getName(){
		return name;
	}
	
	@Override
	public boolean equals(Object that){
		return compareTo((BibleLocation)that) == 0;
	}
	
	@Override
	public int hashCode(){
		return getName().hashCode();
	}
	
	@Override
	public int compareTo(BibleLocation that) {
		return this.getName().compareTo(that.getName());
	}
}
