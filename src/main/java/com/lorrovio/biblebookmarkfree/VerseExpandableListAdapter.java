/*
 * Supplies an ExpandableListView with Bible rows: each group is a Bookmark (a verse, a built-in or
 * inline header, or a separator), and each group's children show the same verse in the other
 * versions in BibleRepository.bibleList, from index 1 on. One of loadChapter, showBookmarks,
 * showBookmarkMap or setBookmarks must fill items before the list asks for rows. Each of them sets
 * sortMode and calls rebuildSections, which fills the section labels and the two maps used for
 * fast-scroll indexing. Expansion state lives in the shared BibleRepository.allVerses set: the
 * expand and collapse callbacks write it, and every group bind reapplies it. The constructor
 * registers the adapter as the list's scroll listener, so manualScroll tracks touch scrolling and
 * decides whether getPositionForSection answers with a group index or a flat position.
 */
package com.lorrovio.biblebookmarkfree;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;

import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.Chapters;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;
import com.lorrovio.biblebookmarkfree.view.VerseListener;
import com.lorrovio.biblebookmarkfree.view.VerseView;
import com.lorrovio.biblebookmarkfree.view.VersionView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VerseExpandableListAdapter extends BaseExpandableListAdapter implements SectionIndexer, OnScrollListener {
    /**
     * Chooses the section scheme in rebuildSections: chapter numbers for header lists, verse
     * numbers for one chapter, or book names for bookmark ranges.
     */
    enum SortMode {ByBookName, ByVerseNumber, ByChapterNumber}

    private SortMode                   sortMode;
    private ArrayList<Bookmark>        items;
    /**
     * True only while the user is touch-scrolling; fling and idle states set it back to false.
     */
    private boolean                    manualScroll;
    private ArrayList<String>          sectionLabels;
    /**
     * Maps a section index to the group index where that section starts; keys run from 0 to
     * sectionLabels.size()-1.
     */
    private Map<Integer, Integer>      sectionToGroup;
    /**
     * Maps each group index to the section that contains it.
     */
    private Map<Integer, Integer>      groupToSection;
    /**
     * Search filter handed to every VerseView so matches are highlighted; null for plain chapter
     * views.
     */
    private SearchFilter               highlight      = null;
    private Context                    context        = BibleBookmarkApplication.getContext();
    private VerseListener              verseListener;
    private ExpandableListView         listView;

    // -------------------------------------------------------------------------

    // Constructor

    public VerseExpandableListAdapter(ExpandableListView listView, VerseListener verseListener) {
        this.verseListener = verseListener;
        this.listView = listView;
        // Registering here is what lets scroll state changes update manualScroll.
        listView.setOnScrollListener(this);
    }

    // -------------------------------------------------------------------------

    // Indexable list support

    public void rebuildSections() {
        // All three structures are replaced rather than updated, so no sections from the previous
        // items can remain.
        sectionLabels = new ArrayList<String>();
        sectionToGroup = new TreeMap<Integer, Integer>();
        groupToSection = new TreeMap<Integer, Integer>();

        boolean started = false;
        int i, j, len, k;

        switch (sortMode) {
        case ByChapterNumber:
            j = 0;
            for (i = 0, len = items.size(); i < len; i++) {
                k = items.get(i).getVerse().getChapter();
                // A section opens at chapter 1, at every chapter divisible by 5 and at the last
                // item, and the contains check keeps one label per chapter; e.g. chapters
                // 1,1,2,5,6 give "1" at group 0, "5" at group 3 and "6" at group 4, with groups 1
                // and 2 in section 0.
                if (k == 1 || (k % 5) == 0 || i == len - 1) {
                    if (!sectionLabels.contains(String.valueOf(k))) {
                        sectionLabels.add(String.valueOf(k));
                        sectionToGroup.put(new Integer(j), new Integer(i));
                        j++;
                    }
                    groupToSection.put(new Integer(i), new Integer(j - 1));
                } else {
                    groupToSection.put(new Integer(i), new Integer(j - 1));
                }
            }
            break;
        case ByVerseNumber:
            j = 0;
            for (i = 0, len = items.size(); i < len; i++) {
                Bookmark b = items.get(i);
                k = items.get(i).getVerse().getVerse();
                // Only Bible text can open a section, at verse 1, at multiples of 5 or at the last
                // item; verse 1's section points at group 0 so headers above verse 1 are reached
                // too, e.g. a header followed by verses 1 to 6 gives sections at groups 0, 5 and
                // 6.
                if (b.isBibleText() && (k == 1 || (k % 5) == 0 || i == len - 1)) {
                    sectionLabels.add(String.valueOf(k));
                    sectionToGroup.put(new Integer(j), (k == 1) ? new Integer(0) : new Integer(i));
                    j++;
                    started = true;
                }
                // Until the first section opens, leading headers are assigned to section 0.
                if (!started) {
                    groupToSection.put(new Integer(i), new Integer(0));
                } else {
                    groupToSection.put(new Integer(i), new Integer(j - 1));
                }
            }
            break;

        case ByBookName:

            String bookKey, prevBookKey = null;

            j = 0;
            for (i = 0, len = items.size(); i < len; i++) {
                Bookmark b = items.get(i);
                bookKey = items.get(i).getVerse().getBook();

                // Labels use the display name from the current Bible's book list, not the stored
                // key.
                String bookname = BibleRepository.getCurrentBible().getBookNames().getBook(bookKey).getName();

                // A section opens whenever the book key changes, and the last item always opens
                // one too; keys A,A,B,B give sections at groups 0, 2 and 3, so B's name appears
                // twice.
                if (prevBookKey == null || (!bookKey.equals(prevBookKey)) || i == len - 1) {
                    sectionLabels.add(bookname);
                    sectionToGroup.put(new Integer(j), new Integer(i));
                    j++;
                }
                groupToSection.put(new Integer(i), new Integer(j - 1));

                prevBookKey = bookKey;
            }
            break;
        }
    }

    /**
     * Get the verse number of the first visible group.
     * 
     * @return The first visible verse number, or 1, if there are no visible
     *         groups.
     */
    public int getFirstVisibleVerse() {
        // The first visible flat row may be a child row; the group part of the packed position
        // still names its parent verse.
        int childPos = listView.getFirstVisiblePosition();

        long expListPos = listView.getExpandableListPosition(childPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(expListPos);

        try {
            // If items is still null, the size call throws and the catch also returns 1.
            if (groupPos >= items.size() || groupPos < 0)
                return 1;

            Bookmark bm = items.get(groupPos);
            // For a header row this is the verse number of the header's reference, which is 0 for
            // the range headers built by showBookmarks.
            return bm.getVerse().getVerse();
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Get the flat position of the last group in the list.
     * 
     */
    public int getLastGroupFlatPosition() {
        // The flat index counts the children of every expanded group above the last group.
        long packedPos = ExpandableListView.getPackedPositionForGroup(getItemCount() - 1);
        return listView.getFlatListPosition(packedPos);
    }

    /**
     * Find the group for a given verse
     * 
     * @param verse number
     * @return 0 if not found
     */
    public int findGroupForVerse(int verse) {
        // Only the verse number is compared, so in lists spanning several chapters the first match
        // wins; a match at group 0 also returns 0, like no match.
        int ret = 0;
        for (int i = 0; i < items.size(); i++) {
            Bookmark bm = items.get(i);
            if (!bm.isBibleText())
                continue;

            if (verse == bm.getVerse().getVerse()) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public int getItemCount() {
        return items.size();
    }

    public List<Bookmark> getItems() {
        return items;
    }

    public void setBookmarks(TagGroup tag) {
        Collection<VerseRange> verses = tag.getBookmarks();
        // The tag's ranges are shown with no search highlight.
        showBookmarks(verses, null);
        highlight = null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        Bookmark bookmark = items.get(groupPosition);
        VerseRef verse = bookmark.getVerse();
        Bookmark parallel;
        VersionView v;

        // Header-like groups report zero children, so the list does not ask for child views under
        // them.
        if (bookmark.isHeaderLike()) {
            return null;
        }
        // Child position p shows version p+1, because index 0 is the version shown in the group
        // row.
        Book candidate = BibleRepository.bibleList.get(childPosition + 1);
        String name;
        // Equal values are shown once; sort name "ABC" with title "A Bible Collection" gives "ABC
        // (A Bible Collection)".
        if (candidate.getSortName().equals(candidate.getTitle())) {
            name = candidate.getSortName();
        } else {
            name = candidate.getSortName() + " (" + candidate.getTitle() + ")";
        }
        parallel = candidate.getVerse(verse);

        // A recycled row has every field reset, including a null reference and listener when
        // isSnModule is false, so nothing carries over from the version it showed before.
        if (convertView != null && convertView instanceof VersionView) {
            v = (VersionView) convertView;
            v.setTitle(name);
            if (candidate.isSnModule()) {
                v.setReference(candidate.getModuleKey());
                v.setVersionInfo(verse);
                v.setListener(verseListener);
            } else {
                v.setReference(null);
                v.setVersionInfo(verse);
                v.setListener(null);
            }
            v.setBody(parallel.getText());
            v.applyTheme();
        } else {
            if (candidate.isSnModule()) {
                v = new VersionView(context, candidate.getModuleKey(), name, parallel.getText(),
                        verse, verseListener);
            } else {
                v = new VersionView(context, null, name, parallel.getText(), verse, null);
            }
            // Only new rows get the spacing padding; recycled VersionViews keep the padding set
            // when they were created.
            v.setPadding(0, 0, 0, BibleRepository.subVersionSpacing);
        }

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every non-header group has one child per version after the first.
        if (items.get(groupPosition).isHeaderLike())
            return 0;
        else
            return BibleRepository.bibleList.size()-1;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        Bookmark bookmark = items.get(groupPosition);

        VerseView v;
        // A recycled VerseView is rebound to the new bookmark, filter and listener, and its
        // display settings are reapplied.
        if (convertView != null && convertView instanceof VerseView) {
            v = (VerseView) convertView;
            v.setVerse(bookmark);
            v.setHighlight(highlight);
            v.setListener(verseListener);
            v.applyDisplaySettings();
        } else {
            v = new VerseView(context, bookmark, highlight, verseListener);
        }

        v.setPadding(0, 0, 0, BibleRepository.mainVersionSpacing);


        // The parent of a group view is the ExpandableListView itself, which is used here to
        // reapply the stored expansion state.
        ExpandableListView lv = (ExpandableListView) parent;
        // expandAllVerses flips the meaning of allVerses: when set, it holds collapsed verses;
        // otherwise it holds expanded ones. onGroupCollapsed and onGroupExpanded keep to the same
        // rule, so each rebind restores the saved state.
        if (BibleRepository.expandAllVerses) {
            if (BibleRepository.allVerses.contains(bookmark.getVerse()))
                lv.collapseGroup(groupPosition);
            else
                lv.expandGroup(groupPosition);
        } else {
            if (BibleRepository.allVerses.contains(bookmark.getVerse()))
                lv.expandGroup(groupPosition);
            else
                lv.collapseGroup(groupPosition);
        }
        return v;
    }

    @Override
    public int getPositionForSection(int section) {
        int i;
        // While the user drags, the section maps straight to a group index and expanded children
        // are ignored; otherwise the group is turned into a flat position. E.g. a section starting
        // at group 5, with groups 0 to 4 each showing 2 children, gives 5 in this branch but 15 in
        // the other.
        if (manualScroll) {
            // Clamp to the last section
            if (section >= sectionLabels.size()) {
                section = sectionLabels.size() - 1;
            }

            i = sectionToGroup.get(section);
        } else {
            if (section >= sectionLabels.size()) {
                section = sectionLabels.size() - 1;
            }

            long packedPos = ExpandableListView.getPackedPositionForGroup(sectionToGroup
                    .get(section));
            i = listView.getFlatListPosition(packedPos);
        }
        Log.d("Scroll","getPositionForSection: ManualScroll=" + manualScroll + "section: " + section + " -> " + i);
        return i;
    }

    @Override
    public int getSectionForPosition(int position) {
        long sectionPos = listView.getExpandableListPosition(position);
        int ret;
        // 0xffffffffL is ExpandableListView's packed null value, returned for a flat position past
        // the list; it maps to the last section.
        if (sectionPos == 0xffffffffL) {
            ret = sectionLabels.size() - 1;
        } else {
            int groupPos = ExpandableListView.getPackedPositionGroup(sectionPos);
            // A negative group is treated as the first group.
            if (groupPos < 0) {
                groupPos = 0;
            }
            ret = groupToSection.get(groupPos);
        }
        Log.d("Scroll","getSectionForPosition: position " + position + " -> " + ret);
        return ret;
    }

    @Override
    public Object[] getSections() {
        // The labels become the fast-scroll indexer's section array, in the same order as the
        // section indices.
        return sectionLabels.toArray(new Object[0]);
    }

    // -------------------------------------------------------------------------

    public void loadChapter(String book, int chap) {
        highlight = null;
        // Chapters always come from the first version in bibleList, the one shown in the group
        // rows.
        Book currentVersion = BibleRepository.bibleList.get(0);

        if (chap == 0) {
            // Chapter 0 is a special chapter meaning to show headers
            items = currentVersion.loadHeaders(book);
            // Header lists are indexed by chapter number.
            sortMode = SortMode.ByChapterNumber;
            rebuildSections();
        } else {
            System.out.println("VerseExpandableListAdapter Ctor starts: " + AppUtils.getTimestamp());

            Chapters chapters = currentVersion.getChapters(book);

            ArrayList<Bookmark> verses;

            // The chapter's items are read while holding the Chapters object's monitor.
            synchronized (chapters) {
                verses = chapters.getChapter(chap).getAllItems();
            }

            items = new ArrayList<Bookmark>();
            int index;

            for (Bookmark verse : verses) {
                // Notes are inserted only for Bible text verses listed in inlineVerses, and only
                // when inline headers are enabled.
                if (BibleRepository.displayInlineHeader && verse.isBibleText()) {
                    if (BibleRepository.inlineVerses.contains(verse.getVerse())) {
                        index = -1;
                        // index -1 means append. With built-in headers not placed first, [v1, H1,
                        // H2] and the notes "A" and "---" become [v1, A, separator, H1, H2] before
                        // the verse itself is appended.
                        if (!BibleRepository.displayBuiltInHeaderFirst) {
                            // Find the start of the contiguous run of header items at the end
                            // of the list; the notes are inserted in front of it.
                            int idx;
                            for (idx = items.size() - 1; idx >= 0 && items.get(idx).isBibleHeader(); idx--) {
                                index = idx;
                            }
                        }

                        String notesRaw = AppUtils.readNoteText(verse.getVerse());
                        // Splitting on runs of CR and LF drops blank lines; a line of exactly ---
                        // becomes a separator and any other line an inline header tied to the same
                        // verse.
                        String[] notes = notesRaw.split("[\\r\\n]+");
                        Bookmark inlineHdr;
                        for (String note : notes) {
                            if (note.equals("---")) {
                                inlineHdr = new Bookmark(verse.getVerse(), "", Bookmark.BookmarkKind.Separator);
                                if (index == -1) {
                                    items.add(inlineHdr);
                                } else {
                                    items.add(index, inlineHdr);
                                }
                            } else {
                                inlineHdr = new Bookmark(verse.getVerse(), note,
                                        Bookmark.BookmarkKind.InlineHeader);
                                if (index == -1) {
                                    items.add(inlineHdr);
                                } else {
                                    items.add(index, inlineHdr);
                                }
                            }
                            // Advancing index keeps the notes in their written order, ahead of the
                            // headers.
                            if (index != -1) {
                                index++;
                            }
                        }
                    }
                }

                items.add(verse);
            }
            // A loaded chapter is indexed by verse number.
            sortMode = SortMode.ByVerseNumber;
            rebuildSections();
        }
    }

    // -------------------------------------------------------------------------

    public void showBookmarks(Collection<VerseRange> verses, SearchFilter filter) {
        highlight = filter;
        items = new ArrayList<Bookmark>();
        VerseRef ref;
        int startV, endV;
        // prev starts empty, so the first range always loads its chapter; later ranges reuse the
        // chapter list while book and chapter stay the same.
        String prev = "";
        List<Bookmark> chapverses = null;

        for (VerseRange range : verses) {
            Bookmark hdr;

            String book = range.start.getBook();
            int chapter = range.start.getChapter();
            startV = range.start.getVerse();
            // Only the start's book and chapter are used; the end supplies just its verse number.
            endV = range.end.getVerse();

            String rangeLabel = range.format(false, false);

            ref = new VerseRef(book, chapter, 0);

            // Each range is introduced by a header row whose reference is verse 0 of its chapter
            // and whose text is the formatted range.
            hdr = new Bookmark(ref, rangeLabel, range, Bookmark.BookmarkKind.BibleHeader);

            items.add(hdr);

            String chapterKey = book + ":" + chapter;
            if (!chapterKey.equals(prev)) {
                chapverses = BibleRepository.getCurrentBible().getChapters(book).getChapter(chapter)
                        .getItems();
                prev = chapterKey;
            }


            // Verse n sits at index n-1, so verses 16 to 18 add items 15 to 17; numbers outside
            // the chapter throw, and the empty catch skips them.
            for (; startV <= endV; startV++) {
                try {
                    items.add(chapverses.get(startV - 1));
                } catch (Exception ex) {
                }
            }
        }
        // Bookmark lists are indexed by book name.
        sortMode = SortMode.ByBookName;
        rebuildSections();
    }

    public void showBookmarkMap(Map<VerseRef, Bookmark> verses, SearchFilter filter) {
        highlight = filter;
        items = new ArrayList<Bookmark>();
        VerseRef ref;

        // groupVerseSet merges the map keys into ranges, and each verse row is the map's own
        // Bookmark, not one taken from the current Bible.
        for (VerseRange range : VerseRange.groupVerseSet(verses.keySet())) {
            String book = range.start.getBook();
            int chapter = range.start.getChapter();
            int startV = range.start.getVerse();
            int endV = range.end.getVerse();

            String rangeLabel = range.format(false, false);

            ref = new VerseRef(book, chapter, 0);
            Bookmark hdr = new Bookmark(ref, rangeLabel, range, Bookmark.BookmarkKind.BibleHeader);
            items.add(hdr);

            for (; startV <= endV; startV++) {
                Bookmark bm = verses.get(new VerseRef(book, chapter, startV));
                items.add(bm);
            }
        }
        sortMode = SortMode.ByBookName;
        rebuildSections();
    }

    // -------------------------------------------------------------------------

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return "asdf";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Bookmark getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal group positions, and hasStableIds below reports them as stable.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Parallel-version rows are not selectable.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // The list calls this whenever a group collapses, including through the collapseGroup
        // calls in getGroupView; it records the change under the same allVerses rule that
        // getGroupView reads back.
        Bookmark bookmark = items.get(groupPosition);
        if (BibleRepository.expandAllVerses) {
            BibleRepository.allVerses.add(bookmark.getVerse());
        } else {
            BibleRepository.allVerses.remove(bookmark.getVerse());
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Mirror of onGroupCollapsed: the set gains or loses the verse under the opposite branch.
        Bookmark bookmark = items.get(groupPosition);
        if (BibleRepository.expandAllVerses) {
            BibleRepository.allVerses.remove(bookmark.getVerse());
        } else {
            BibleRepository.allVerses.add(bookmark.getVerse());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only touch scrolling counts; flinging and idle clear the flag.
        manualScroll = (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }


    /**
     * No work per scroll frame is needed; only the state changes above matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
