/*
 * Builds the bookmark list for one chapter by reading verse lines from the Bible's data file,
 * starting at a stored byte offset. Heading lines from an asset file and cross-reference headers
 * can be placed before each verse. The constructor only stores its arguments. Each getItems or
 * getAllItems call rereads the file through buildItems while holding this object's lock, and only
 * getAllItems adds headings and references. Gaps are filled with empty verses, so getVerse can
 * index the plain list by verse number.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ChapterContent {
	private Book bible;
	private String bookKey="";
	private int chapter = 0;
	/**
	 * -1 means the chapter has no data, and buildItems then returns an empty list.
	 */
	private int offset=-1;
	/**
	 * Groups the text of asset lines "bookKey|chapter|verse|text" by verse number, using the
	 * number as a string key; for chapter 3 of book B, the line "B|3|15|Title" adds Title under
	 * "15". A failure keeps what was collected, which may be nothing.
	 */
	private Map<String,ArrayList<String>> loadHeaders() {
		Map<String, ArrayList<String>> headers = new HashMap<String, ArrayList<String>>();
		// The trailing "|" keeps chapter 1 from matching lines of chapter 10, because "B|1|" is
		// not a prefix of "B|10|".
		String chapterKey = bookKey + "|" + chapter + "|";
		InputStream is=null;
		try {
			String fileName = BibleRepository.getChapterFolderName()+File.separator+ bible.getShortName()+".txt";
			is=BibleBookmarkApplication.getInstance().getAssets().open(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			boolean entriesRead=false;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(chapterKey)) {
					entriesRead=true;
					// split takes a regex, so the pipe must be escaped.
					String[] tokens = line.split("\\|");
					int verse = Integer.parseInt(tokens[2]);
					String text = tokens[3];
					ArrayList<String> currentHeaders = headers.get(String
							.valueOf(verse));
					if (currentHeaders == null) {
						currentHeaders = new ArrayList<String>();
						headers.put(String.valueOf(verse), currentHeaders);
					}
					currentHeaders.add(text);
				} else {
					// entries of one chapter are contiguous
					if (entriesRead)
						break;
				}
			}
			reader.close();
			inputStreamReader.close();
			is.close();
		} catch (Exception ex) {

		} finally {
			// Closes the stream again when an exception skipped the closes above.
			try {
				if (is != null) is.close();
			} catch (Exception ignored) {
			}
		}
		return headers;
	}
	public ChapterContent(Book bible,String bookKey,int chapter,int offset){
		this.bible=bible;
		this.bookKey=bookKey;
		this.chapter=chapter;
		this.offset=offset;
	}
	public int getOffset(){
		return offset;
	}
	/**
	 * Precondition: verse is at least 1. getItems holds only verses numbered from 1 without gaps,
	 * so index verse-1 is that verse; a verse past the end, such as 7 in a 5-verse chapter, gets a
	 * new empty bookmark.
	 */
	public Bookmark getVerse(int verse){
		ArrayList<Bookmark> items=getItems();
		if(verse>items.size())
			return new Bookmark(new VerseRef(bookKey, chapter, verse),"",Bookmark.BookmarkKind.BibleText);
		return items.get(verse-1);
	}
	public ArrayList<Bookmark> getAllItems(){
		// Lock on this so that builds for one object do not overlap; buildItems itself is public
		// and takes no lock.
		synchronized(this){
			return buildItems(true);
		}
	}
	public ArrayList<Bookmark> getItems(){
		synchronized(this){
			return buildItems(false);
		}
	}
	/**
	 * applyReferences turns on the asset headings, the reference headers and the header-like lines
	 * of the data file; without it, only verses are returned.
	 */
	public ArrayList<Bookmark> buildItems(boolean applyReferences) {
		Map<String,ArrayList<String>> headers=null;
		boolean useHeaders=false;
		// headers stays null unless all three conditions hold, and useHeaders guards its later
		// use.
		if (!bible.isPreloaded()
				&& BibleRepository.useBuiltInHeader
				&& BibleRepository.displayBuiltInHeader) {
			headers=loadHeaders();
			useHeaders=true;
		} 
		ArrayList<Bookmark> items=new ArrayList<Bookmark>();
		FileInputStream fileInputStream = null;
		try{
			// -1 marks a chapter without data in the Bible file
			if(offset==-1)
				return items;
			fileInputStream = new FileInputStream(
				bible.getDataPath());
			FileChannel fileChannel = fileInputStream.getChannel();
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream,
					"UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			int verseActive = 0;
			// A FileInputStream shares its position with its channel, and the reader has not read
			// yet, so the first readLine starts at the chapter's offset.
			fileChannel.position(offset);
			String line;
			String versePrefix=null;
			while ((line = reader.readLine()) != null) {
				Bookmark header = Bookmark.parse(line);
				// an unreadable line, such as a blank one, is skipped
				if (header == null)
					continue;
				VerseRef verseRef = header.getVerse();
				if (BibleRepository.displayBuiltInHeader || !header.isBibleHeader()) {
					// The prefix comes from the first line that is kept, and the first later line
					// without it ends the chapter through the break below.
					if(versePrefix==null)
						versePrefix = verseRef.getBook() + "|" + verseRef.getChapter() + "|";
					if(line.startsWith(versePrefix)){
						if(!header.isHeaderLike()){
							int verseNumber=verseRef.getVerse();
							// fill in verses missing from the file with empty text
							for (int i=verseActive+1;i<verseNumber;i++){
								items.add(new Bookmark(new VerseRef(verseRef.getBook(),verseRef.getChapter(),i),"",Bookmark.BookmarkKind.BibleText));
							}
							verseActive=verseNumber;
							if (useHeaders && applyReferences) {
								ArrayList<String> lines = headers.get(String.valueOf(verseRef.getVerse()));
								if (lines != null) {
									for (String item : lines) {
										items.add(new Bookmark(new VerseRef(bookKey, chapter, 0),item,Bookmark.BookmarkKind.BibleHeader));
									}
								}
							}
							// References for this verse go in parentheses in a header with verse
							// 0, just before the verse.
							if(BibleRepository.includeSideBySideReference && applyReferences){
								Collection references=BibleRepository.getContentReferences(header.getVerse());
								if(references.size()>0){
									Bookmark refHeader=new Bookmark(new VerseRef(header.getVerse().getBook(),header.getVerse().getChapter(),0),"("+VerseRange.formatRanges(references)+")",new VerseRange(header.getVerse()),Bookmark.BookmarkKind.BibleHeader);
									items.add(refHeader);
								}
							}

							items.add(header);
						}else{
							if (BibleRepository.useBuiltInHeader && applyReferences) {
								// cut the text at an ASCII or full-width opening parenthesis
								String text=header.getText();
								int index=text.indexOf('(');
								if(index>=0){
									header.setText(text.substring(0,index).trim());
								}
								// The search runs on the original text, not on the text already
								// cut above.
								index=text.indexOf('\uFF08');
								if(index>=0){
									header.setText(text.substring(0,index).trim());
								}
								// A heading that is empty after trimming is dropped.
								if(!header.getText().equals(""))
									items.add(header);
							}
						}
					}else{
						break;
					}
				}
			}
			// Pads the end of the list up to the table's verse count; with verseActive 20 and a
			// count of 22, verses 21 and 22 are added.
			int count=VerseCountTable.getVerseCount(bookKey, chapter);
			for (int i=verseActive+1;i<=count;i++){
				items.add(new Bookmark(new VerseRef(bookKey,chapter,i),"",Bookmark.BookmarkKind.BibleText));
			}
			reader.close();
			fileChannel.close();
			fileInputStream.close();
		} catch (Exception e) {
			// The error is reported with file details, and the items read so far are still
			// returned.
			AppUtils.reportExceptionWithInfo(e, "Bible Filename="
					+ bible.getDataPath(), "BookKey=" + bookKey,
					"ChapterNumber=" + chapter,
					AppUtils.describeFile(new File(bible.getDataPath())));
		} finally {
			try {
				if (fileInputStream != null) fileInputStream.close();
			} catch (Exception ignored) {
			}
		}
		return items;
	}
}
