/*
 * Finds the profile's verse notes whose text passes a filter, within an inclusive span of books.
 * It collects every BookCode whose enum position lies between the two named books. It then reads
 * the note file of each profile verse in those books, appends the matches to the caller's list and
 * counts them.
 */
package com.lorrovio.biblebookmarkfree.search;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.bookmark2.BookCode;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VerseRangeSearch {
	public static int searchVerses(String firstBook, String lastBook, SearchFilter filter, List<VerseRef> result) {
		// valueOf throws IllegalArgumentException for an unknown code; if firstBook comes after
		// lastBook, the set is empty and 0 is returned.
		int firstIndex = BookCode.valueOf(firstBook).ordinal();
		int lastIndex = BookCode.valueOf(lastBook).ordinal();

		Set<BookCode> books = new HashSet<BookCode>();
		for (BookCode b : BookCode.values()) {
			if (b.ordinal() >= firstIndex && b.ordinal() <= lastIndex) {
				books.add(b);
			}
		}

		int candidates = 0;
		for (VerseRef v : BibleRepository.profileVerses) {
			if (books.contains(v.getBookEnum())) {
				String content = AppUtils.readFileText(BibleRepository.getNoteFile(v));
				if (filter.matches(content)) {
					result.add(v);
					candidates++;
				}
			}
		}

		// This counts only the verses added by this call, which can differ from result.size() when
		// the list already held entries.
		return candidates;
	}

}
