/*
 * Finds the line for a key in a sorted index file and returns its text after the first six
 * characters. The subclasses only choose which file is used.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.util.SortedFileIndex;

import java.io.FileNotFoundException;

public abstract class VerseLookup {
	private String fileName;
	public VerseLookup(String fileName){
		this.fileName=fileName;
	}
	public String lookup(String key){
		try{
			SortedFileIndex sf=new SortedFileIndex(fileName);
			String line=sf.findLine(key);
			// Only a line that starts with the key counts; in every other case the result is an
			// empty string.
			if(line.startsWith(key)){
				return line.substring(6);
			}
		}catch(Exception ex){
			// a missing index file reaches the caller, other failures give an empty result
			if(ex instanceof FileNotFoundException)
				throw VerseLookup.<RuntimeException>sneakyThrow(ex);
		}
		return "";
	}
	/**
	 * The unchecked cast lets FileNotFoundException leave lookup without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
