package com.lorrovio.biblebookmarkfree.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor
{
	public boolean extract(InputStream stream, File dstDir) throws IOException
	{
		byte[] buffer = new byte[1024];
		ZipInputStream zis = new ZipInputStream(stream);
		ZipEntry entry = null;
		// The trailing separator stops a sibling folder that shares the name prefix from passing
		// the check, e.g. "/data/plans2/x" against "/data/plans/".
		String dstPath = dstDir.getCanonicalPath() + File.separator;
		while ((entry = zis.getNextEntry()) != null)
		{
			File target = new File(dstDir, entry.getName());
			// skip entries that would be written outside the target folder
			if (!target.getCanonicalPath().startsWith(dstPath))
				continue;
			// a folder entry makes the folder, not a file of that name
			if (entry.isDirectory())
			{
				target.mkdirs();
				continue;
			}
			File dirs = new File(target.getParent());
			dirs.mkdirs();

			FileOutputStream fout = new FileOutputStream(target);

			int bytesRead;
			// read returns -1 at the end of the current entry, so each file gets only its own
			// bytes. The file is closed also when a read or write fails.
			try
			{
				while ((bytesRead = zis.read(buffer)) > 0)
					fout.write(buffer, 0, bytesRead);
			}
			finally
			{
				fout.close();
			}
		}
		zis.closeEntry();
		zis.close();

		return true;
	} //unzip

	public boolean extractFromPath(String archive, File dstDir)
	{
		try
		{
			// Make sure output dir exists
			if (!dstDir.exists())
				dstDir.mkdir();

			FileInputStream stream = new FileInputStream(archive);

			// the archive is closed also when extraction fails
			try
			{
				return extract(stream, dstDir);
			}
			finally
			{
				stream.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	} //unzip
}
