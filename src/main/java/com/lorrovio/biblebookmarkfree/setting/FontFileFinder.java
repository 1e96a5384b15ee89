/*
 * Finds TrueType font files and maps a display name to each file's full path. It searches
 * recursively under the app's fonts folder and two external-storage folders. Names come from
 * PathNameResolver, cached per path in a static map. A file whose name cannot be resolved is
 * listed under its base file name instead. The result is a TreeMap, so it is sorted by name, and a
 * name found twice keeps the file scanned last.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.os.Environment;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FontFileFinder {
	/**
	 * Static cache of path to resolved font name, shared by all calls; a null entry makes the next
	 * call resolve that path again.
	 */
	static Map<String,String> fontNames = new TreeMap<String,String>();

	private static String decodeFontName(String fileName)
	{
		return PathNameResolver.resolveFontName(fileName, AppUtils.defaultLocale);
	}
	
	/**
	 * Search font directory and return all found font faces
	 * @return A mapping of FontName to FileFullPath
	 */
	public static Map<String, String> findFontFiles() {
		if (fontNames==null) {
			fontNames = new TreeMap<String,String>();
		}
		List<String> fontDirs = new ArrayList<String>();
		fontDirs.add(new File(BibleRepository.getAppDir(), "fonts").getPath());
		fontDirs.add(new File(Environment.getExternalStorageDirectory(), "ifont/cache").getPath());
		fontDirs.add(new File(Environment.getExternalStorageDirectory(), "font").getPath());
		Map<String, String> result = new TreeMap<String, String>();
		for (String dirPath : fontDirs) {
			try {
				File dirFile = new File(dirPath);
				// A missing or unreadable folder is skipped without error.
				if (!dirFile.exists() || !dirFile.canRead()) continue;
				// A null extension filter with recursion on lists every file in all subfolders.
				for (File file : org.apache.commons.io.FileUtils.listFiles(dirFile, null, true)) {
					// Only the extension test is lowercased, with a fixed locale, so ".TTF" also
					// matches; the path keeps its case for case-sensitive file systems.
					String fileName = file.getAbsolutePath();
					if (fileName.toLowerCase(Locale.ENGLISH).endsWith("ttf")) {
						String fontName = fontNames.get(fileName);
						if (fontName==null) fontName = decodeFontName(fileName);
						System.out.println(fileName+":"+fontName);
						if (fontName!=null) {
							// Keyed by font name, so two files resolving to the same name leave
							// only the later path.
							result.put(fontName, fileName);
							fontNames.put(fileName,fontName);
						}
						else {
							// For "/sdcard/font/Serif.ttf" this gives "Serif".
							String fName=org.apache.commons.io.FilenameUtils.getBaseName(fileName);
							result.put(fName, fileName);
							fontNames.put(fileName,fontName);
						}
					}
				}
			} catch (Exception e) {
				// An exception ends the scan of the current folder only; the loop moves on to the
				// next one.
				e.printStackTrace();
			}
		}
		return result;
	}
}
