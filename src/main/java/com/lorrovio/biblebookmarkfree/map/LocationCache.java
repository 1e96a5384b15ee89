/*
 * Loads three comma-separated asset tables from the current Bible's map folder into static maps
 * and answers lookups over them. BibleLocation.txt gives named coordinates, PlaceToLocation.txt
 * links place names to those locations, and VersePlace.txt links verse references to places. The
 * maps fill lazily on first access through their getters, or all at once through loadAll, and
 * loading verses also pulls in the place table, since each verse line is resolved through it.
 * Queries join verse to place to location. The class also reads per-Bible place display names and
 * computes great-circle distances.
 */
package com.lorrovio.biblebookmarkfree.map;

import android.content.Context;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LocationCache{
	/**
	 * Keyed by location name; null until first loaded.
	 */
	private static Map<String, BibleLocation> bibleLocations;
	/**
	 * Keyed by place name, so a later line with the same place replaces an earlier one.
	 */
	private static Map<String, PlaceToLocation> placeLocations;
	/**
	 * Each verse maps to the set of places named in that verse.
	 */
	private static Map<VerseRef, Set<PlaceToLocation>> verseLocations;

	public static BibleLocation getBibleLocation(String name){
		return bibleLocations.get(name);
	}
	
	/**
	 * Keeps the verse keys whose book string matches exactly, then groups them with
	 * groupByLocation. A book with no mapped verses gives an empty map.
	 */
	public static Map<BibleLocation, Set<PlaceToLocation>> getLocationsForBook(String book){
		Set<VerseRef> set = new HashSet<VerseRef>();
		for(VerseRef v : getVerseLocations().keySet()){
			if(v.getBook().equals(book)){
				set.add(v);
			}
		}
		return groupByLocation(set);
	}
	
	public static Map<String, BibleLocation> getBibleLocations(){
		if(null == bibleLocations) loadBibleLocations();
		return bibleLocations;
	}
	
	/**
	 * Builds a map from location to places for the given verses, adding each place found for a
	 * verse to the set of its location, which is looked up by name in the location table. Verses
	 * with no entry are skipped, and a location name absent from BibleLocation.txt becomes a null
	 * key. Because PlaceToLocation equality goes by place, a place named in several verses appears
	 * once under its location.
	 */
	public static Map<BibleLocation, Set<PlaceToLocation>> groupByLocation(Set<VerseRef> set){
		Map<BibleLocation, Set<PlaceToLocation>> ret = new HashMap<BibleLocation, Set<PlaceToLocation>>();
		for(VerseRef v : set){
			Set<PlaceToLocation> set2 = getVerseLocations().get(v);
			if(null != set2){
				for(PlaceToLocation p : set2){
					String placeName = p.getLocation();
					BibleLocation place = getBibleLocations().get(placeName);
					Set<PlaceToLocation> tmp = ret.get(place);
					if(null == tmp){
						tmp = new HashSet<PlaceToLocation>();
						ret.put(place, tmp);
					}
					tmp.add(p);
				}
			}
		}
		return ret;
	}
	
	public static PlaceToLocation getPlaceLocation(String name){
		return getPlaceLocations().get(name);
	}
	
	public static Map<String, PlaceToLocation> getPlaceLocations(){
		if(null == placeLocations) loadPlaceLocations();
		return placeLocations;
	}
	
	/**
	 * Tries three files in turn: LocationName plus the last segment of the Bible's data path, then
	 * LocationName.<short name>.txt, then LocationName.en.txt. For example, the data path
	 * /data/abc gives LocationName.abc. An IOException from the last try goes to the caller.
	 */
	public static Map<String, PlaceName> loadPlaceNames(Context context) throws IOException{		
		 Map<String, PlaceName> ret = new HashMap<String, PlaceName>();
		 
       // Load appropriate file
		InputStream is;
		try{
			String bibleInitials = new File(BibleRepository.getCurrentBible().getDataPath()).getName();
			String fileName = String.format(BibleRepository.getMapLocationName() + File.separator + "LocationName.%s", bibleInitials);
	       	is = context.getAssets().open(fileName);
		}
		catch(IOException e){
			try{
				String bibleSymbol = BibleRepository.getCurrentBible().getShortName();
				String fileName = 
				String.format(BibleRepository.getMapLocationName() + File.separator + "LocationName.%s.txt", bibleSymbol);
				is = context.getAssets().open(fileName);	       		
			}
			catch(IOException f){
		       	is = context.getAssets().open(BibleRepository.getMapLocationName() + File.separator + "LocationName.en.txt");	       		
			}
		}
		
		InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
		BufferedReader r = new BufferedReader(inputStreamReader);
	       
	       try {
			String          line = null;
			while ((line = r.readLine()) != null) {
				// Each line is key,name, and the key serves both as the map key and as the
				// PlaceName key; a repeated key replaces the earlier entry.
				String[] fields = line.split(",");
				PlaceName v = new PlaceName(fields[0], fields[1]);
				
				ret.put(fields[0], v);			
			}
	           
	  } 
	  
	  catch (IOException e) {
		throw e;
	  }		 
	  finally {
		// Runs on success and on a read failure, so the reader is closed either way.
		r.close();
	  }
	  
	  return ret;
	}
	
	/**
	 * Scans every verse entry and keeps those whose places include one with this exact location
	 * name. The TreeSet returns verses in VerseRef order and holds each one once, even when
	 * several of its places match.
	 */
	public static Set<VerseRef> getVersesAtLocation(String locationName){
		Set<VerseRef> set = new TreeSet<VerseRef>();
		
		// For each verse/place...
		for(Map.Entry<VerseRef, Set<PlaceToLocation>> entry : getVerseLocations().entrySet()){
			VerseRef v = entry.getKey();
			Set<PlaceToLocation> set2 = entry.getValue();
			
			// For each place
			for(PlaceToLocation p : set2){
				// Is it the correct location?
				if(p.getLocation().equals(locationName)){
					set.add(v);
				}
			}
		}
		return set;
	}
	

	public static Map<VerseRef, Set<PlaceToLocation>> getVerseLocations(){
		if(null == verseLocations) loadVerseLocations();
		return verseLocations;
	}
	
	/**
	 * Each call rebuilds all three maps from the assets. Verses come last, but they would still
	 * load places on demand through getPlaceLocations.
	 */
	public static void loadAll(){
		loadBibleLocations();
		loadPlaceLocations();
		loadVerseLocations();
	}

	/**
	 * Errors, including malformed lines, go to AppUtils.reportException instead of being thrown.
	 * Because the map is assigned before reading, any lines read before an error stay in it.
	 */
	public static void loadBibleLocations(){
	    try{
	    	
	    	Context context = BibleBookmarkApplication.getAppContext();
	    	
	    	bibleLocations = new HashMap<String, BibleLocation>();
	    	InputStream is = context.getAssets().open(BibleRepository.getMapLocationName() + File.separator + "BibleLocation.txt");	    	
	    	InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
	    	BufferedReader r = new BufferedReader(inputStreamReader);
	        
	        String          line = null;
	        while ((line = r.readLine()) != null) {
	        	// Line format: name,latitude,longitude; a repeated name replaces the earlier
	        	// entry.
	        	String[] fields = line.split(",");

            	String name = fields[0];
            	double latitude = Double.parseDouble(fields[1]);
            	double longitude = Double.parseDouble(fields[2]);
            	BibleLocation v = new BibleLocation(name, latitude, longitude);
            	
            	bibleLocations.put(name, v);
	        }
	        r.close();
	    }
		catch(Exception c){
			AppUtils.reportException(c);
		}
	}

	public static void loadPlaceLocations(){
	    try{
	    	Context context = BibleBookmarkApplication.getAppContext();
	    	
	    	placeLocations = new HashMap<String, PlaceToLocation>();
	    	InputStream is = context.getAssets().open(BibleRepository.getMapLocationName() + File.separator + "PlaceToLocation.txt");	    	
	    	InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
	    	BufferedReader r = new BufferedReader(inputStreamReader);
	        
	        String          line = null;
	        while ((line = r.readLine()) != null) {
	        	// Line format: place,location,flag,note; a flag of 1 means primary.
	        	String[] fields = line.split(",");
            	String place = fields[0];
            	String location = fields[1];
            	boolean isPrimary = Integer.parseInt(fields[2]) == 1;
            	String note = fields[3];
            	
            	PlaceToLocation v = new PlaceToLocation(place, location, isPrimary, note);
            	
            	placeLocations.put(place, v);
	        }
	        r.close();
	    }
		catch(Exception c){
			AppUtils.reportException(c);
		}
	}
	
	public static void loadVerseLocations(){
		try{
	    	Context context = BibleBookmarkApplication.getAppContext();
	    	
	    	verseLocations = new HashMap<VerseRef, Set<PlaceToLocation>>();

	    	InputStream is = context.getAssets().open(BibleRepository.getMapLocationName() + File.separator + "VersePlace.txt");	    	
	    	InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
	    	BufferedReader r = new BufferedReader(inputStreamReader);
	        
	        String          line = null;
	        while ((line = r.readLine()) != null) {
	        	String[] fields = line.split(",");
            	String reference = fields[0];
            	String place = fields[1];
            	// Line format: book:chapter:verse,place
            	
            	fields = reference.split(":");
            	String book = fields[0];
            	int chapter = Integer.parseInt(fields[1]);
            	int verse = Integer.parseInt(fields[2]);
            	VerseRef v = new VerseRef(book, chapter, verse);
            	
            	// Collect every place named for the same verse into one set. A place name missing
            	// from PlaceToLocation.txt is skipped.
            	PlaceToLocation placeLocation = getPlaceLocations().get(place);
            	if(null == placeLocation) continue;
            	Set<PlaceToLocation> set = verseLocations.get(v);
            	if(null == set){
            		set = new HashSet<PlaceToLocation>();
            		verseLocations.put(v, set);
            	}
            	set.add(placeLocation);
	        }
	        r.close();
	    }
		catch(Exception c){
			AppUtils.reportException(c);
		}
	}
	
	private static double degreesToRadians(double x){
		return (x * Math.PI / 180D);
	}
	
	private static double radiansToDegrees(double x){
		return x * 180D / Math.PI;
	}
	
    /**
     * Converts the statute-mile result: 'N' multiplies by 0.8684 and 'K' by 1.609344, and any
     * other character keeps miles. For example, 100 miles with 'K' gives 160.9344.
     */
    private static double calculateDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
    	double distance = calculateDistance(lat1, lon1, lat2, lon2);
    	switch (unit) {
    		case 'N':
    			distance *= 0.8684;
    			break;
    		case 'K':
    			distance *= 1.609344;
    			break;
    	}
    	return distance;
    }    
    
	/**
	 * Passes the LatLng coordinates, in degrees, to the distance calculation.
	 */
	public static double distanceBetween(LatLng from, LatLng to, char unit){
		return calculateDistance(from.latitude, from.longitude, to.latitude,
				to.longitude, unit);
	}
	
    // Great-circle distance in statute miles
    private static double calculateDistance(double normalizedLat1, double normalizedLong1, double normalizedLat2, double normalizedLong2){
    	double theta = normalizedLong1 - normalizedLong2;
    	// Spherical law of cosines gives the central angle in degrees. Multiplying by 60 nautical
    	// miles per degree and then 1.1515 gives statute miles. For example, 1° along the equator
    	// is 60 × 1.1515 ≈ 69.09 miles.
    	// The cosine is capped at 1, since rounding can push it just above 1 for equal points.
    	double distance = radiansToDegrees(Math.acos(Math.min(1D, Math.sin(degreesToRadians(normalizedLat1)) * Math.sin(degreesToRadians(normalizedLat2)) + Math.cos(degreesToRadians(normalizedLat1)) * Math.cos(degreesToRadians(normalizedLat2)) * Math.cos(degreesToRadians(theta))))) * 60D * 1.1515D;
    	return distance;
    }    
    
}
