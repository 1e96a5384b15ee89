/*
 * Unpacks a zip archive into a directory and rejects any entry whose canonical path would land
 * outside it. extractTo walks the entries in archive order, creates folders as needed and copies
 * each file entry through AppUtils.copyStream. It returns true only if every entry succeeds. Any
 * exception is printed and gives false, and files already written before the failure stay on disk.
 * isInside compares canonical paths, so ".." segments and links are resolved before the check.
 */
package com.lorrovio.biblebookmarkfree.search;

import com.lorrovio.biblebookmarkfree.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipExtractor {

		public boolean extractTo(String zipFilename, File targetDir) {
			// entry names are decoded as BIG5; the archive is closed however the extraction ends
			try (ZipFile zipFile = new ZipFile(zipFilename, "BIG5")) {

				Enumeration<?> entries = zipFile.getEntries();

				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();

					File target = new File(targetDir, entry.getName());

					// E.g. an entry "../x" under /data/Maps resolves to /data/x, fails this check
					// and aborts the whole extraction.
					if (!isInside(targetDir, target)) {
						throw new IllegalStateException("entry outside target dir" + entry.getName());
					}

					if (entry.isDirectory()) {
						// A folder that an earlier entry already made is fine.
						if (!target.isDirectory() && !target.mkdirs()) {
							throw new IllegalStateException("cant create dir" + target.getAbsolutePath());
						}
					} else {
						// An archive need not list a folder entry before the files in it, so
						// missing parents are created here.
						if (!target.getParentFile().exists()) {
							if (!target.getParentFile().mkdirs()) {
								throw new IllegalStateException("cant create dir" + target.getParentFile().getAbsolutePath());
							}
						}
						// The entry stream is closed even if copying throws; the exception then
						// reaches the catch and the method returns false.
						InputStream is = zipFile.getInputStream(entry);
						try {
							AppUtils.copyStream(is, target);
						} finally {
							is.close();
						}
					}
				}

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

		}

		private static boolean isInside(File dir, File target) throws IOException {
			String base = dir.getCanonicalPath();
			String path = target.getCanonicalPath();
			// The separator is appended so that /data/Maps2 is not taken to be inside /data/Maps;
			// a base that already ends in one, such as the root, is used as is.
			return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}

}
