/*
 * Links a place name to the name of a BibleLocation. Equality, hashing and ordering use only the
 * place, so a set of these holds one entry per place even when locations differ.
 */
package com.lorrovio.biblebookmarkfree.map;

public class PlaceToLocation implements Comparable<PlaceToLocation> {
	private String place;
	private String location;
	
	public PlaceToLocation(String place, String location, boolean isPrimary, String note){
		this.place = place;
		this.location = location;
	}
	
	public String getLocation(){
		return this.location;
	}
	
	public String getPlace(){
		return this.place;
	}
	
	@Override
	public boolean equals(Object that){
		return that instanceof PlaceToLocation && compareTo((PlaceToLocation)that) == 0;
	}
	
	@Override
	public int hashCode(){
		return getPlace().hashCode();
	}
		
	@Override
	public int compareTo(PlaceToLocation that) {
		return this.getPlace().compareTo(that.getPlace());
	}

}
