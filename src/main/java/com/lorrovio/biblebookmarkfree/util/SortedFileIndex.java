package com.lorrovio.biblebookmarkfree.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Prefix lookup in a UTF-8 text file whose lines are sorted. The field reader is opened here and
 * used for the binary search; each lookup closes it, and the next one opens it again.
 */
public class SortedFileIndex
{
	private final Charset charset = Charset.forName("UTF-8");
	RandomAccessFile raf = null;
	private String path;

	public SortedFileIndex(String path)
	{
		super();

		try
		{
			this.path = path;
			raf = new RandomAccessFile(this.path, "r");

		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	private String decode(byte[] bytes)
	{
		return new String(bytes, charset);
	}

	/**
	 * Binary search over byte offsets. Each probe lands mid-line, so the rest of that line is
	 * skipped and the key is read from the start of the next line.
	 */
	private long findOffset(String word) throws IOException
	{
		long knownOffset = 0;
		// The upper bound is the file length in bytes, not a line count.
		long topOffset = raf.length();

		// Move to beginning of file
		raf.seek(0);

		// Read the key at position 0
		String firstKeyInFile = readKey();

		// If it's not less than mentioned word then other word might come after it.
		// So we have to move to the start of the file and return offset = 0
		if (firstKeyInFile == null || firstKeyInFile.compareTo(word) >= 0)
		{
			raf.seek(0);
			return 0;
		}

		// Binary search for position in file
		while(knownOffset <= topOffset)
		{
			long firstSeekPoint = (topOffset-knownOffset)/2 + knownOffset;
			raf.seek(firstSeekPoint);
			raf.readLine();

			String currentLineProbablyStartingWithCorrectWord = readKey();

			if (currentLineProbablyStartingWithCorrectWord != null && currentLineProbablyStartingWithCorrectWord.compareTo(word) < 0)
			{
				// Probe key is before the word, so the target lies later in the file.
				knownOffset = firstSeekPoint+1;

			}
			else
			{
				topOffset=firstSeekPoint-1;
			}
		}

		// Read line containing where we found our word or the line which will follow that word if we didn't
		// find it
		raf.seek(knownOffset);
		raf.readLine();

		// The returned offset is at the start of a line.
		return raf.getFilePointer();
	}

	public ArrayList<String> findLines(String word)
	{
		try
		{
			ArrayList<String> lines = new ArrayList<>();

			// The field reader is opened again when an earlier lookup closed it.
			if (raf == null)
				raf = new RandomAccessFile(path, "r");

			// Find byte offset of first line with requested prefix
			long offset = findOffset(word);

			raf.close();
			raf = null;

			FileInputStream fileStream = new FileInputStream(path);
			FileChannel fc = fileStream.getChannel();
			BufferedReader br = new BufferedReader(new InputStreamReader(fileStream, "UTF-8"));

			// Start reading at the found offset
			fc.position(offset);

			// Lines are sorted, so all lines with the prefix are contiguous; the first
			// non-matching line ends the run.
			for(String line; (line=br.readLine()) != null; )
			{
				if (line.startsWith(word))
				{
					lines.add(line);
				}
				else
				{
					break;
				}
			}

			br.close();

			return lines;
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	public String findLine(String word)
	{
		try
		{
			if (raf == null)
				raf = new RandomAccessFile(path, "r");

			// Find byte offset of first line with requested prefix
			long offset = findOffset(word);

			// Closes the field reader; the next lookup opens it again.
			raf.close();
			raf = null;

			FileInputStream fileStream = new FileInputStream(path);
			FileChannel fc = fileStream.getChannel();
			BufferedReader br = new BufferedReader(new InputStreamReader(fileStream, "UTF-8"));

			// Start reading at the found offset
			fc.position(offset);

			final String newline = System.getProperty("line.separator");
			String line = br.readLine();

			// No line after the offset when the word sorts past the end of the file
			if (line != null)
			{
				// The file stores line breaks as the two characters backslash and n; these become
				// the platform line separator.
				line = line.replace("\\n", newline);
			}

			br.close();

			// Might not have found it, but found surrounding lines
			if (line != null && line.startsWith(word))
			{
				return line;
			}

			return null;
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * Reads the next 5 bytes at the current position as the key. Comparisons therefore use only a
	 * 5-byte prefix, and a multi-byte character split at the boundary decodes to a replacement
	 * character.
	 */
	public String readKey() throws IOException
	{
		byte[] bytes = new byte[5];
		raf.read(bytes);

		return decode(bytes);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased at runtime, so the original throwable propagates
		// unchanged. The return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
