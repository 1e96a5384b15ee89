package com.lorrovio.biblebookmarkfree.setting;

import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads the full font name (name id 4) from the "name" table of a TrueType file, preferring the
 * Windows record in the given locale's language, then English, then any record.
 */
public class PathNameResolver {

	/**
	 * @return the font's full name, or null when the file can't be read or holds no name.
	 */
	public static String resolveFontName(String ttfPath, Locale locale) {
		try (RandomAccessFile file = new RandomAccessFile(ttfPath, "r")) {
			file.seek(4);
			int numTables = file.readUnsignedShort();
			long nameTable = -1;
			for (int i = 0; i < numTables; i++) {
				file.seek(12 + 16 * i);
				byte[] tag = new byte[4];
				file.readFully(tag);
				file.readInt();
				if ("name".equals(new String(tag, "ISO-8859-1"))) {
					nameTable = file.readInt() & 0xFFFFFFFFL;
					break;
				}
			}
			if (nameTable < 0) return null;
			file.seek(nameTable + 2);
			int count = file.readUnsignedShort();
			long strings = nameTable + file.readUnsignedShort();
			int wanted = windowsLanguageId(locale);
			String best = null;
			int bestScore = 0;
			for (int i = 0; i < count; i++) {
				file.seek(nameTable + 6 + 12 * i);
				int platform = file.readUnsignedShort();
				file.readUnsignedShort();
				int language = file.readUnsignedShort();
				int nameId = file.readUnsignedShort();
				int length = file.readUnsignedShort();
				int offset = file.readUnsignedShort();
				if (nameId != 4 || length == 0) continue;
				int score = platform != 3 ? 1 : language == wanted ? 4 : language == 0x0409 ? 3 : 2;
				if (score <= bestScore) continue;
				byte[] text = new byte[length];
				file.seek(strings + offset);
				file.readFully(text);
				// Mac records (platform 1) are single-byte; Unicode and Windows records are UTF-16BE.
				best = new String(text, Charset.forName(platform == 1 ? "ISO-8859-1" : "UTF-16BE")).trim();
				bestScore = score;
			}
			return best == null || best.isEmpty() ? null : best;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The font name of the file at path, or its file name without extension when it has none.
	 */
	public static String resolveDisplayName(String path, Locale locale) {
		String name = resolveFontName(path, locale);
		return name != null ? name : org.apache.commons.io.FilenameUtils.getBaseName(path);
	}

	// Windows language ids of the app's Asian languages; every other language takes English.
	private static int windowsLanguageId(Locale locale) {
		String language = locale == null ? "" : locale.getLanguage();
		if (language.equals("zh")) return "TW".equals(locale.getCountry()) ? 0x0404 : 0x0804;
		if (language.equals("ko")) return 0x0412;
		if (language.equals("ja")) return 0x0411;
		return 0x0409;
	}
}
