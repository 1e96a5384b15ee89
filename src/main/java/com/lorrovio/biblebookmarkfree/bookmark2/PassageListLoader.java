/*
 * Finds all lines for a composite key in a sorted index file and parses the second space-separated
 * token of each line into a VerseRef.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.util.SortedFileIndex;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PassageListLoader {
	private String fileName;
	public PassageListLoader(String fileName){
		this.fileName=fileName;
	}
	public ArrayList<VerseRef> loadPassages(String compositeKey){
		ArrayList<VerseRef> refs=new ArrayList<VerseRef>();
		try{
			SortedFileIndex sf=new SortedFileIndex(fileName);
			ArrayList<String> lines=sf.findLines(compositeKey);
			for(String line:lines){
				String[] tokens=line.split(" ");
				// For a line "k ref", tokens[1] is "ref".
				refs.add(VerseRef.parse(tokens[1]));
			}
		}catch(Exception ex){
			// a missing index file reaches the caller, other failures keep what was read
			if(ex instanceof FileNotFoundException)
				throw PassageListLoader.<RuntimeException>sneakyThrow(ex);
		}
		return refs;
	}
	/**
	 * The unchecked cast lets a checked exception leave the method without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
