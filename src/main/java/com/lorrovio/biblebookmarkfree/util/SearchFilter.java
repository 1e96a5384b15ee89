/*
 * Turns a free-text search query into case-insensitive regex patterns and tests lines against
 * them. parseQuery appends patterns to the shared public list, and matches accepts a line only
 * when every pattern finds a hit, so a line must contain every term.
 */
package com.lorrovio.biblebookmarkfree.util;

import com.lorrovio.biblebookmarkfree.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFilter
{
	public ArrayList<Pattern> patterns = new ArrayList<>();

	public SearchFilter()
	{
		super();
	}

    /**
     * Longer strings come first, and strings of equal length are ordered alphabetically.
     */
    public class LengthComparator implements Comparator<String>
    {
        @Override
        public int compare(String lhs, String rhs)
        {
	        if (lhs.length() > rhs.length())
	        {
		        return -1;
	        }
	        else if (lhs.length() < rhs.length())
	        {
		        return 1;
	        }

	        return lhs.compareTo(rhs);
        }
    }

	public boolean matches(String line)
	{
		try
		{
			boolean fail = false;

			// An empty list, for example after a query made only of punctuation, matches nothing.
			if (patterns.size() == 0)
			{
				return false;
			}

			for (int i = 0; i < patterns.size(); ++i)
			{
				final Pattern linePatt = patterns.get(i);
				if (!linePatt.matcher(line).find())
				{
					fail = true;
					break;
				}
			}

			if (fail)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			// An error while matching also counts as no match.
			return false;
		}

		return true;
	}

	public boolean parseQuery(String queryOriginal)
	{
		try
		{
			// Strip regex metacharacters and punctuation from the query
			String query = queryOriginal.replaceAll("[\\|\\^\\$\\*\\-\\(\\)\\[\\]\\\\,.:;!?'{}/=~`<>%@#&_]", "");

			// Match quoted text such as "mary and" there's no way to establish a new word has started so we take
			// everything between quotes regardless of words

			ArrayList<String> queries = new ArrayList<>();

			// Each quoted phrase, quotes included, is taken out as one term and deleted from the
			// text, so the rest can be split on spaces.
			Pattern p = Pattern.compile("\".*?\"");
			Matcher m = p.matcher(query);
			StringBuffer sb = new StringBuffer();
			while (m.find())
			{
				queries.add(m.group());
				m.appendReplacement(sb, "");
			}
			m.appendTail(sb);

			String[] queryWords = sb.toString().split(" ");
			Collections.addAll(queries, queryWords);

			// Handle longest words first
			Collections.sort(queries, new LengthComparator());

			ArrayList<String> tempQueries = new ArrayList<>();

			for (String line : queries)
			{
				String lineElem = line.trim();

				// Drops empty pieces left by repeated spaces and any lone plus sign.
				if (!lineElem.equals("") && !lineElem.equals("+"))
				{
					tempQueries.add(lineElem);
				}
			}
			queries = tempQueries;

			// For the query "mary and" +joseph bread, "mary and" and joseph get word boundaries
			// and bread does not.
			for (int i = 0; i < queries.size(); ++i)
			{
				String line = queries.get(i);
				if (line.startsWith("\""))
				{
					line = line.substring(1, line.length() > 1 && line.endsWith("\"") ? line.length()-1 : line.length()); // remove quotes
					line = line.replaceAll("\\+", "").trim();

					if (!line.equals(""))
					{
						// Don't allow match inside another word
						String scannerPatt = String.format("(?:\\b)(%s)(?:\\b)", line);

						patterns.add(Pattern.compile(scannerPatt, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
					}
				}
				else if (line.startsWith("+"))
				{
					line = line.substring(1).trim();

					if (!line.equals(""))
					{
						// Don't allow match inside another word
						String scannerPatt = String.format("(?:\\b)(%s)(?:\\b)", line);

						patterns.add(Pattern.compile(scannerPatt, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
					}
				}
				else
				{
					line = line.replaceAll("\\+", "").trim();

					if (!line.equals(""))
					{
						// With no boundaries, bread also matches inside breads or shortbread.
						String scannerPatt = String.format("(%s)", line);

						patterns.add(Pattern.compile(scannerPatt, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
					}
				}
			}
		}
		catch (Exception e)
		{
			// If a later term fails to compile, the patterns already added stay in the list and
			// false is returned.
			AppUtils.reportExceptionWithInfo(e, queryOriginal);

			return false;
		}

		return true;
	}
}
