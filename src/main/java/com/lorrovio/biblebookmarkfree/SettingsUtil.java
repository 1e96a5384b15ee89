/*
 * Static helpers that keep the app's global state in BibleRepository in step with storage.
 * loadBibleFiles prunes incomplete Bible file sets in the bibles directory and, when none remain,
 * copies bundled ones from the assets. loadPreferences fills BibleRepository's static fields from
 * SharedPreferences and then builds the display list from BibleRepository.downloadedBibles, so
 * that map should be filled first. savePreferences writes the same fields back under matching keys
 * and dereferences the display list and color scheme that a prior load set up. Smaller helpers
 * test book ordinals and installed packages, write UTF-8 text atomically and show a share dialog.
 */
package com.lorrovio.biblebookmarkfree;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.BookCode;
import com.lorrovio.biblebookmarkfree.bookmark2.PassageHistory;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.share.ShareUtils;
import com.lorrovio.biblebookmarkfree.util.LocaleUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingsUtil {
	/**
	 * True when the verse's book enum has ordinal 39 or later; books are compared purely by their
	 * position in BookCode.
	 */
	public static boolean isAdvancedType(VerseRef verse) {
		return verse.getBookEnum().ordinal() >= 39;
	}
	
	/**
	 * Same ordinal test as isAdvancedType, but starting from a BookCode constant name; valueOf
	 * throws IllegalArgumentException for a name that is not a constant and NullPointerException
	 * for null.
	 */
	public static boolean isAdvancedTypeName(String name) {
		BookCode book = BookCode.valueOf(name);
		return book.ordinal() >= 39;
	}
	
	/**
	 * True when no verse has a book ordinal below 39, so an empty list gives true.
	 */
	public static boolean allAdvanced(List<VerseRef> verses) {
		return !anyBelowThreshold(verses);
	}
	
	/**
	 * Stops at the first verse whose book ordinal is below 39.
	 */
	private static boolean anyBelowThreshold(List<VerseRef> verses) {
		for (VerseRef verse : verses) {
			if (verse.getBookEnum().ordinal() < 39) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package manager knows no such package,
	 * which is mapped to false; the returned info itself is discarded.
	 */
	public static boolean isPackageInstalled(Context ctx, String packagename) {
		PackageManager pm = ctx.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	/**
	 * Returns the Bible files to use. Each base name must come with exactly two files, or four
	 * when the base name contains "-SN"; files in any other count are deleted, and if any complete
	 * set survives those files are returned. With none left, bundled Bibles are copied from the
	 * assets folder "Bibles" for the device language, falling back to English, and the whole
	 * directory is listed again. Any exception is reported with the locale and the directory
	 * listing, then rethrown.
	 */
	public static Collection<File> loadBibleFiles(AssetManager am) throws IOException {
		Collection<File> files = null;
		String country = "";
		String lang = "";
		Locale currentLocale = null;
		// Maps a file name without its last extension to how many files in the directory share it.
		HashMap<String, Integer> dict=new HashMap<String, Integer>();		
		Log.d("BM", "FileUtils.listFiles");
		BibleRepository.getBiblesDir().listFiles();
		files = org.apache.commons.io.FileUtils.listFiles(BibleRepository.getBiblesDir(), org.apache.commons.io.filefilter.TrueFileFilter.TRUE, null);
		Log.d("BM", "Path=" + BibleRepository.getBiblesDir()
				+ "FileUtils.listFiles size = " + files.size());

		Collection<File> files2=new ArrayList<File>();

		// Count the files sharing each base name; incomplete sets are deleted
		for (File f : files) {
			 // removeExtension drops only the last extension, so "X.txt" and "X.idx" both count
			 // towards "X", giving it a count of 2.
			 String fileName=org.apache.commons.io.FilenameUtils.removeExtension(f.getName());
			 Integer cnt=dict.get(fileName);
			 if(cnt==null) cnt=0;
			 dict.put(fileName, ++cnt);
		}
		for (File f : files) {
			 String fileName=org.apache.commons.io.FilenameUtils.removeExtension(f.getName());
			 Integer cnt=dict.get(fileName);
			 // Example: a base name counted 2 is kept when it has no "-SN", while a "-SN" base
			 // name needs exactly 4; a leftover file counted 1 is deleted in either case. The
			 // boolean from delete is not used, so a file that cannot be deleted is simply left
			 // out of the result.
			 if(fileName.contains("-SN")){
				 if(cnt==4)
					 files2.add(f);
				 else
					try
					{
						f.delete();
					}
					catch(Exception ex)
					{ }

			 }
			 else
			 {
				 if(cnt==2)
					files2.add(f);
				 else
					try
					{
						f.delete();
					}
					catch(Exception ex)
					{ }

			 }
		}
		
		// Read before the try so the error report in the catch block can include the locale.
		currentLocale = Locale.getDefault();
		Log.d("BM", "CurrentLocale=" + currentLocale.toString());
		
		try {
			// A non-empty pruned list is returned as is; only an empty one leads to copying from
			// the assets, and in that case a reference to MAT 1:1 is first added to
			// BibleRepository.allVerses.
			if(files2.size()!=0)
				return files2;
			else
				BibleRepository.allVerses.add(new VerseRef("MAT", 1, 1));

			// Language reported if copying the bundled Bibles fails
			lang = "en";
			String language = "";
			// Locales are mapped onto asset name prefixes: country CN or SG gives zh-rCN, country
			// TW or HK or any other zh language gives zh-rTW, and any other locale uses its bare
			// language code, e.g. fr_FR gives "fr".
			if (currentLocale != null) {
				country = currentLocale.getCountry();		
				if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("SG")) {
					language = "zh-rCN";
				} else if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK") || "zh".equals(currentLocale.getLanguage())) {
					language = "zh-rTW";
				} else {
					language = currentLocale.getLanguage();
				}
			} else {
				language = "en";
			}
			lang = language;

			// Every asset whose name starts with the chosen language and ends in txt or idx is
			// copied unless a file of that name already exists in the bibles directory; found
			// records that at least one asset matched, even when nothing needed copying.
			String assetNames[] =am.list("Bibles");
			boolean found = false;
			for (int i=0; i<assetNames.length; i++){
				if (assetNames[i].startsWith(language) && (assetNames[i].endsWith("txt") || assetNames[i].endsWith("idx"))) {
					File file = new File("Bibles", assetNames[i]);
					File outputfile = new File(BibleRepository.getBiblesDir(), assetNames[i]);
					if (!outputfile.exists()) {
						AppUtils.copyStreamToFile(am.open(file.getPath()), outputfile.getAbsolutePath());
					}
					found = true;
				}
			}
			// No asset matched the device language, so the English assets are copied the same way,
			// and lang is reset so an error report shows what was attempted.
			if (!found) {
				lang = "en";
				assetNames =am.list("Bibles");
				for (int i=0; i<assetNames.length; i++){
					if (assetNames[i].startsWith("en") && (assetNames[i].endsWith("txt") || assetNames[i].endsWith("idx"))) {
						File file = new File("Bibles", assetNames[i]);
						File outputfile = new File(BibleRepository.getBiblesDir(), assetNames[i]);
						if (!outputfile.exists()) {
							AppUtils.copyStreamToFile(am.open(file.getPath()), outputfile.getAbsolutePath());							
						}
					}
				}
			}

			// Listed again without recursing into subdirectories, so the result holds everything
			// now in the bibles directory, not only the files just copied.
			files = org.apache.commons.io.FileUtils.listFiles(BibleRepository.getBiblesDir(), null, false);
			return files;
		} catch (Exception e) {
			// The report holds the country, the language tried and the locale, followed by the
			// absolute path of each file in the bibles directory on its own line; the original
			// exception is rethrown after reporting.
			String info = String.format("Country=%s, Lang=%s, CurrentLocale=%s", country,
					lang, currentLocale == null ? "Null Locale" : currentLocale.toString());
			for (File file : org.apache.commons.io.FileUtils.listFiles(BibleRepository.getBiblesDir(), null,
					false)) {
				info += AppUtils.lineSeparator + file.getAbsolutePath();
			}
			AppUtils.reportExceptionWithInfo(e, info);
			throw e;
		}
	}

	/**
	 * Copies each saved setting into BibleRepository's static fields, with the second argument of
	 * each get call used when the key was never written. Key names must stay identical to those
	 * written by savePreferences.
	 */
	public static void loadPreferences(SharedPreferences prefs) {
		BibleRepository.lastSearchString = prefs.getString("LastSearchString", "");
		BibleRepository.readingHistory = new PassageHistory(prefs.getString("ReadingHistory",""));
		// The main font size goes through setCurrentScale rather than a plain field, and
		// savePreferences reads it back with getCurrentScale.
		int diff = prefs.getInt("MainFontSize", 16);
		BibleRepository.notesFontSize = prefs.getInt("NotesFontSize", 16);
		BibleRepository.setCurrentScale(diff);
		BibleRepository.stayAwake = prefs.getInt("StayAwake", 0);
		BibleRepository.mainVersionSpacing = prefs.getInt("MainVersionSpacing", 3);
		BibleRepository.subVersionSpacing = prefs.getInt("SubVersionSpacing", 3);
		BibleRepository.verseTextLineSpacing = prefs.getInt("VerseTextLineSpacing", 3);
		BibleRepository.displayBuiltInHeader = prefs.getBoolean("DisplayBuiltInHeader", true);
		BibleRepository.displayInlineHeader = prefs.getBoolean("DisplayInlineHeader", true);
		BibleRepository.useBuiltInHeader = prefs.getBoolean("UseBuiltinHeader", true);
		BibleRepository.displayVerseNumber = prefs.getBoolean("DisplayVerseNumber", true);
		BibleRepository.includeSideBySideReference = prefs.getBoolean("IncludeSideBySideReference", true);
		BibleRepository.displayBuiltInHeaderFirst = prefs.getBoolean("DisplayBuiltInHeaderFirst", true);
		BibleRepository.enableVerseScroll = prefs.getInt("EnableVerseScroll", 1);
		BibleRepository.enableChapterScroll = prefs.getInt("EnableChapterScroll", 1);
		BibleRepository.enablePageUpDown = prefs.getInt("EnablePageUpDown", 1);
		BibleRepository.leaveBookmarkPageUponOpen = prefs.getInt("LeaveBookmarkPageUponOpen", 1);
		BibleRepository.setFontPath(prefs.getString("MainVersionFontPath", null));
		BibleRepository.setSecondFontPath(prefs.getString("SubVersionFontPath", null));

		// Highlight colors default to app color resources fetched through the application
		// instance, so that instance must exist when this runs.
		BibleRepository.highlightColor1 = prefs.getInt("COLOR_HighlightColor1", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagRed));
		BibleRepository.highlightColor2 = prefs.getInt("COLOR_HighlightColor2", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagBlue));
		BibleRepository.highlightColor3 = prefs.getInt("COLOR_HighlightColor3", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagOrange));
		BibleRepository.highlightColor4 = prefs.getInt("COLOR_HighlightColor4", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagPurple));
		BibleRepository.highlightColor5 = prefs.getInt("COLOR_HighlightColor5", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagYellow));
		BibleRepository.highlightColor6 = prefs.getInt("COLOR_HighlightColor6", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagGreen));
		BibleRepository.highlightColor7 = prefs.getInt("COLOR_HighlightColor7", BibleBookmarkApplication.getInstance().getResources().getColor(R.color.CuFlagCyan));
		BibleRepository.expandAllVerses = prefs.getBoolean("AlwaysExpandAllVerse", false);
		// darkBackground must be loaded before the color scheme below, because initDefaultColors
		// takes it as an argument.
		BibleRepository.darkBackground = prefs.getBoolean("DarkBackground", false);
		
		// The scheme is only built when none exists yet, so a later call keeps the in-memory
		// colors and ignores the stored ones. Integer.MIN_VALUE is what is read for a color that
		// was never saved, while the bookmark color alone defaults to an opaque ARGB value.
		if(BibleRepository.settings==null)
		{
			BibleRepository.settings = new ColorScheme();

			BibleRepository.settings.textColor = prefs.getInt("COLOR_MainVerseForeground", Integer.MIN_VALUE);
			BibleRepository.settings.backgroundColor = prefs.getInt("COLOR_MainVerseBackground", Integer.MIN_VALUE);
			BibleRepository.settings.numberColor = prefs.getInt("COLOR_SubVerseForeground", Integer.MIN_VALUE);
			BibleRepository.settings.headingColor = prefs.getInt("COLOR_SubVerseBackground", Integer.MIN_VALUE);
			BibleRepository.settings.highlightColor= prefs.getInt("COLOR_Header", Integer.MIN_VALUE);
			BibleRepository.settings.bookmarkColor = prefs.getInt("COLOR_InlineHeader", 0xFFDAA520);
			BibleRepository.settings.linkColor = prefs.getInt("COLOR_VerseNumber", Integer.MIN_VALUE);
			BibleRepository.settings.noteColor = prefs.getInt("COLOR_VersionName", Integer.MIN_VALUE);
			BibleRepository.settings.initDefaultColors(BibleRepository.darkBackground, false);
		}
		BibleRepository.localeCode = prefs.getString("AppLanguage", null);
		BibleRepository.assetLanguage = prefs.getString("SystemBookmarkLanguage", null);
		// Without a saved asset language it is derived from the app language: locale text zh or
		// zh_TW gives zh-rTW, zh_CN or zh_SG gives zh-rCN, any Korean locale gives ko, and
		// everything else gives en.
		if (BibleRepository.assetLanguage == null) {
			Locale locale = LocaleUtils.toLocale(BibleRepository.localeCode);
			if (locale.toString().equals("zh") 
					|| locale.toString().equals("zh_TW")) {
				BibleRepository.assetLanguage = "zh-rTW";
			} else if (locale.toString().equals("zh_CN") || 
					locale.toString().equals("zh_SG")) {
				BibleRepository.assetLanguage = "zh-rCN";
			} else if (locale.getLanguage().equals("ko")) {
				BibleRepository.assetLanguage = "ko";
			} else {
				// Default language is English
				BibleRepository.assetLanguage = "en";
			}
		}
		if (BibleRepository.assetLanguage == null) {
			Locale locale = Locale.getDefault();
			if (locale != null) {
				String country = locale.getCountry();
				if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) {
					BibleRepository.assetLanguage = "zh-rTW";
				} else if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("SG")) {
					BibleRepository.assetLanguage = "zh-rCN";
				} else {
					BibleRepository.assetLanguage = "en";
				}
			} else {
				BibleRepository.assetLanguage = "en";
			}
		}
		BibleRepository.showBookGrid = prefs.getBoolean("DefaultBookGridAsSelection", false);
		BibleRepository.showTooltipTour = prefs.getBoolean("ToolTips_MainActivity_Show", true);
		BibleRepository.launchCount = prefs.getInt("AppUsedTime", 0);
		BibleRepository.showChineseEnglishStrongDictionary = prefs.getBoolean("ShowChineseEnglishStrongDictionary", false);

		// Each reading progress marker is stored as a verse key string; the empty string stands
		// for no marker and becomes null again, otherwise VerseRef.parse rebuilds the reference.
		String firstVerse = prefs.getString("ReadingProgressGreen", "");
		if (firstVerse.equals("")) {
			BibleRepository.readingProgressGreen = null;
		} else {
			BibleRepository.readingProgressGreen = VerseRef.parse(firstVerse);
		}

		String lastVerse = prefs.getString("ReadingProgressRed", "");
		if (lastVerse.equals("")) {
			BibleRepository.readingProgressRed = null;
		} else {
			BibleRepository.readingProgressRed = VerseRef.parse(lastVerse);
		}

		String startVerse = prefs.getString("ReadingProgressBlue", "");
		if (startVerse.equals("")) {
			BibleRepository.readingProgressBlue = null;
		} else {
			BibleRepository.readingProgressBlue = VerseRef.parse(startVerse);
		}

		loadDisplayBibles(prefs);
	}
			
	/**
	 * Rebuilds BibleRepository.bibleList from the comma-separated module keys under DisplayBible,
	 * keeping the saved order and marking each book selected. Keys with no entry in
	 * downloadedBibles are skipped; with no saved list, or when no saved key matches, every
	 * downloaded Bible is shown. The collator is set up again once the list is in place.
	 */
	private static void loadDisplayBibles(SharedPreferences prefs) {
		String displaylist = prefs.getString("DisplayBible", "");
		if (displaylist.equals("")) {
			BibleRepository.bibleList = new ArrayList<Book>();
			for (Book book : BibleRepository.downloadedBibles.values()) {
				book.setSelected(true);
				BibleRepository.bibleList.add(book);
			}
			if (BibleRepository.bibleList.size() == 0) {
				for (Book book : BibleRepository.downloadedBibles.values()) {
					book.setSelected(true);
					BibleRepository.bibleList.add(book);
				}
			}
		} else {
			BibleRepository.bibleList = new ArrayList<Book>();
			// savePreferences ends the list with a comma, e.g. "A,B,"; String.split drops the
			// trailing empty piece, so this yields A and B.
			for (String filename : displaylist.split(",")) {
				if (BibleRepository.downloadedBibles.containsKey(filename)) {
					Book book = BibleRepository.downloadedBibles.get(filename);
					book.setSelected(true);
					BibleRepository.bibleList.add(book);
				}
			}
			if (BibleRepository.bibleList.size() == 0) {
				for (Book book : BibleRepository.downloadedBibles.values()) {
					book.setSelected(true);
					BibleRepository.bibleList.add(book);
				}
			}
		}
		AppUtils.initCollator();
	}

	/**
	 * Keeps only the selected books from the given list, in their order, as the new display list.
	 * If none is selected, the first book of the current BibleRepository.bibleList, not of the
	 * argument, is selected and shown alone, so that list must not be empty then or get(0) throws.
	 */
	public static void setDisplayBibles(ArrayList<Book> bibleList) {
		ArrayList<Book> books =
			new ArrayList<Book>();
		for (Book book : bibleList) {
			if (book.isSelected()) {
				books.add(book);
			}
		}
		if (books.size() == 0) {
			Book book = BibleRepository.bibleList.get(0);
			book.setSelected(true);
			books.add(book);
		}
		BibleRepository.bibleList = books;
		AppUtils.initCollator();
	}

	public static void writeUtf8File(File file, String text) throws IOException {
		// AtomicFile writes to a separate new file and only replaces the target on finishWrite, so
		// readers see either the old or the complete new content.
		androidx.core.util.AtomicFile atomicFile = new androidx.core.util.AtomicFile(file);
		FileOutputStream stream = atomicFile.startWrite();
		BufferedOutputStream bos = new BufferedOutputStream(stream);
		try {
			byte[] content = text.getBytes("UTF8");
			bos.write(content);
			// The buffered bytes must be flushed into the stream before it is handed to finishWrite.
			// Otherwise part of the text would still sit in the buffer.
			bos.flush();
			atomicFile.finishWrite(stream);
		} catch (Exception e) {
			// On any failure the stream goes to failWrite instead of finishWrite, and the exception is rethrown
			// unchanged.
			atomicFile.failWrite(stream);
			throw e;
		}
	}

	/**
	 * Writes the in-memory settings to the private preferences file "BibleBookmark" under the same
	 * keys that loadPreferences reads.
	 */
	public static void savePreferences(Activity activity) {
		// Nothing is saved until a display list exists; BibleRepository.settings is dereferenced
		// below without a check, so it must also be set by then.
		if (BibleRepository.bibleList == null) {
			return;
		}
		
		SharedPreferences prefs = activity.getSharedPreferences("BibleBookmark", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MainFontSize", BibleRepository.getCurrentScale());
		editor.putInt("NotesFontSize", BibleRepository.notesFontSize);		
		editor.putString("LastSearchString", BibleRepository.lastSearchString);
		editor.putInt("StayAwake", BibleRepository.stayAwake);
		editor.putInt("MainVersionSpacing", BibleRepository.mainVersionSpacing);
		editor.putInt("SubVersionSpacing", BibleRepository.subVersionSpacing);
		editor.putInt("VerseTextLineSpacing", BibleRepository.verseTextLineSpacing);
		editor.putBoolean("DisplayBuiltInHeader", BibleRepository.displayBuiltInHeader);
		editor.putBoolean("DisplayInlineHeader", BibleRepository.displayInlineHeader);
		editor.putBoolean("UseBuiltinHeader", BibleRepository.useBuiltInHeader);
		editor.putBoolean("DisplayVerseNumber", BibleRepository.displayVerseNumber);
		editor.putBoolean("IncludeSideBySideReference", BibleRepository.includeSideBySideReference);
		editor.putBoolean("DisplayBuiltInHeaderFirst", BibleRepository.displayBuiltInHeaderFirst);
		editor.putInt("EnableVerseScroll", BibleRepository.enableVerseScroll);
		editor.putInt("EnableChapterScroll", BibleRepository.enableChapterScroll);
		editor.putInt("EnablePageUpDown", BibleRepository.enablePageUpDown);
		editor.putInt("LeaveBookmarkPageUponOpen", BibleRepository.leaveBookmarkPageUponOpen);
		editor.putString("MainVersionFontPath", BibleRepository.customFontPath);
		editor.putString("SubVersionFontPath", BibleRepository.secondFontPath);
		editor.putBoolean("AlwaysExpandAllVerse", BibleRepository.expandAllVerses);
		editor.putBoolean("DarkBackground", BibleRepository.darkBackground);

		editor.putInt("COLOR_MainVerseForeground", BibleRepository.settings.textColor);
		editor.putInt("COLOR_MainVerseBackground", BibleRepository.settings.backgroundColor);
		editor.putInt("COLOR_SubVerseForeground", BibleRepository.settings.numberColor);
		editor.putInt("COLOR_SubVerseBackground", BibleRepository.settings.headingColor);
		editor.putInt("COLOR_Header", BibleRepository.settings.highlightColor);
		editor.putInt("COLOR_InlineHeader", BibleRepository.settings.bookmarkColor);
		editor.putInt("COLOR_VerseNumber", BibleRepository.settings.linkColor);
		editor.putInt("COLOR_VersionName", BibleRepository.settings.noteColor);

		editor.putString("AppLanguage", BibleRepository.localeCode);
		editor.putString("SystemBookmarkLanguage", BibleRepository.assetLanguage);
		editor.putBoolean("DefaultBookGridAsSelection", BibleRepository.showBookGrid);
		PassageHistory readingHistory = BibleRepository.readingHistory; 
		if (readingHistory == null) {
			editor.putString("ReadingHistory", "");			
		} else {			
			editor.putString("ReadingHistory", readingHistory.toString());
		}
		
		// Module keys joined with a trailing comma, e.g. Bibles A and B give "A,B,", which
		// loadDisplayBibles splits back in the same order.
		String displaylist = "";
		for (Book bible : BibleRepository.bibleList) {
			displaylist = displaylist + bible.getModuleKey() + ",";
		}
		editor.putString("DisplayBible", displaylist);
		editor.putBoolean("ToolTips_MainActivity_Show", BibleRepository.showTooltipTour);
		editor.putInt("AppUsedTime", BibleRepository.launchCount);

		// A null marker is saved as the empty string, the value loadPreferences maps back to null.
		if (BibleRepository.readingProgressGreen == null) {
			editor.putString("ReadingProgressGreen", "");
		} else {
			editor.putString("ReadingProgressGreen", BibleRepository.readingProgressGreen.toVerseKey());
		}

		if (BibleRepository.readingProgressRed == null) {
			editor.putString("ReadingProgressRed", "");
		} else {
			editor.putString("ReadingProgressRed", BibleRepository.readingProgressRed.toVerseKey());
		}

		if (BibleRepository.readingProgressBlue == null) {
			editor.putString("ReadingProgressBlue", "");
		} else {
			editor.putString("ReadingProgressBlue", BibleRepository.readingProgressBlue.toVerseKey());
		}		
		
		editor.putInt("COLOR_HighlightColor1", BibleRepository.highlightColor1);
		editor.putInt("COLOR_HighlightColor2", BibleRepository.highlightColor2);
		editor.putInt("COLOR_HighlightColor3", BibleRepository.highlightColor3);
		editor.putInt("COLOR_HighlightColor4", BibleRepository.highlightColor4);
		editor.putInt("COLOR_HighlightColor5", BibleRepository.highlightColor5);
		editor.putInt("COLOR_HighlightColor6", BibleRepository.highlightColor6);
		editor.putInt("COLOR_HighlightColor7", BibleRepository.highlightColor7);		

		// commit writes the changes synchronously before returning, unlike apply.
		editor.commit();
		
	}

	/**
	 * Shows a dialog with the given string resource as its message; the send button passes the
	 * activity and 1 to ShareUtils.shareApp, while cancel has an empty listener and only closes
	 * the dialog.
	 */
	public static void showShareDialog(final Activity activity,
			int message, String shareText) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon_32x32).setTitle(R.string.share_title)
				.setMessage(message)
				.setPositiveButton(R.string.menu_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShareUtils.shareApp(activity, 1);
					}
				}).setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
