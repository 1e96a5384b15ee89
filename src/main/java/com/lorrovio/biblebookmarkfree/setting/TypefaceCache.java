/*
 * Loads a Typeface from a font file once per path and keeps it in a static Hashtable for reuse. A
 * failed load returns null without caching, so that file is retried.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	

    public static Typeface loadTypeface(String filename) {
    	Typeface result = cache.get(filename);
    	if (result==null) {
    		try {
    			result = Typeface.createFromFile(filename);
			} catch (Exception e) {
				return null; 		
    		}
    		cache.put(filename, result);
    	}
    	return result;
    }
	
}
