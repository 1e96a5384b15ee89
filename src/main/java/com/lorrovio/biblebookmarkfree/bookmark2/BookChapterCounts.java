/*
 * Maps three-character book keys to the chapter count of each book, using a table that is filled
 * once in one lazily created shared instance. Callers get that instance from instance() and pass a
 * key to chapterCount, which returns 0 for any key not in the table.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import java.util.HashMap;
import java.util.Map;

public class BookChapterCounts {
	private Map<String,Integer> chapterCounts=null;
	/**
	 * volatile lets the unlocked first check in instance() see only a fully built object with its
	 * map already filled.
	 */
	private static volatile BookChapterCounts instance=null;
	private static Object lock=new Object();
	public static BookChapterCounts instance(){
		// The outer check skips the lock once the instance exists, and the inner check stops two
		// threads that both saw null from each building a copy.
		if(instance==null){
			synchronized(lock){
				if(instance==null){
					instance=new BookChapterCounts();
				}
			}
		}
		return instance;
	}
	/**
	 * Private, so the table is built only through instance(); no shown code changes the map after
	 * this constructor.
	 */
	private BookChapterCounts(){
		chapterCounts=new HashMap<String,Integer>();
		// Keys are three characters, and some keys end in a digit, such as SA1 or JN3.
		chapterCounts.put("GEN", 50);
		chapterCounts.put("EXO", 40);
		chapterCounts.put("LEV", 27);
		chapterCounts.put("NUM", 36);
		chapterCounts.put("DEU", 34);
		chapterCounts.put("JOS", 24);
		chapterCounts.put("JUG", 21);
		chapterCounts.put("RUT", 4);
		chapterCounts.put("SA1", 31);
		chapterCounts.put("SA2", 24);
		chapterCounts.put("KI1", 22);
		chapterCounts.put("KI2", 25);
		chapterCounts.put("CH1", 29);
		chapterCounts.put("CH2", 36);
		chapterCounts.put("EZR", 10);
		chapterCounts.put("NEH", 13);
		chapterCounts.put("EST", 10);
		chapterCounts.put("JOB", 42);
		chapterCounts.put("PSM", 150);
		chapterCounts.put("PRO", 31);
		chapterCounts.put("ECC", 12);
		chapterCounts.put("SON", 8);
		chapterCounts.put("ISA", 66);
		chapterCounts.put("JER", 52);
		chapterCounts.put("LAM", 5);
		chapterCounts.put("EZE", 48);
		chapterCounts.put("DAN", 12);
		chapterCounts.put("HOS", 14);
		chapterCounts.put("JOE", 3);
		chapterCounts.put("AMO", 9);
		chapterCounts.put("OBA", 1);
		chapterCounts.put("JON", 4);
		chapterCounts.put("MIC", 7);
		chapterCounts.put("NAH", 3);
		chapterCounts.put("HAB", 3);
		chapterCounts.put("ZEP", 3);
		chapterCounts.put("HAG", 2);
		chapterCounts.put("ZEC", 14);
		chapterCounts.put("MAL", 4);
		//NT
		chapterCounts.put("MAT", 28);
		chapterCounts.put("MAK", 16);
		chapterCounts.put("LUK", 24);
		chapterCounts.put("JHN", 21);
		chapterCounts.put("ACT", 28);
		chapterCounts.put("ROM", 16);
		chapterCounts.put("CO1", 16);
		chapterCounts.put("CO2", 13);
		chapterCounts.put("GAL", 6);
		chapterCounts.put("EPH", 6);
		chapterCounts.put("PHL", 4);
		chapterCounts.put("COL", 4);
		chapterCounts.put("TS1", 5);
		chapterCounts.put("TS2", 3);
		chapterCounts.put("TI1", 6);
		chapterCounts.put("TI2", 4);
		chapterCounts.put("TIT", 3);
		chapterCounts.put("PHM", 1);
		chapterCounts.put("HEB", 13);
		chapterCounts.put("JAS", 5);
		chapterCounts.put("PE1", 5);
		chapterCounts.put("PE2", 3);
		chapterCounts.put("JN1", 5);
		chapterCounts.put("JN2", 1);
		chapterCounts.put("JN3", 1);
		chapterCounts.put("JUD", 1);
		chapterCounts.put("REV", 22);
	}
	/**
	 * get returns null for an unknown or null key, and unboxing that null to int throws
	 * NullPointerException, which the catch turns into 0; for example chapterCount("PSM") gives
	 * 150 and chapterCount("XYZ") gives 0.
	 */
	public int chapterCount(String book){
		try {
			return chapterCounts.get(book);
		} catch (Exception ex) {
			return 0;
		}
	}
}
