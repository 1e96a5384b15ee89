/*
 * Supplies the ViewPager with pages, each an inflated layout holding a zoomable expandable list of
 * verses whose VerseExpandableListAdapter is filled according to the current display context. Each
 * set... method chooses the display context, the book key or verse data and the page count. It
 * then marks every live page stale and calls the base notifyDataSetChanged, so the pager asks
 * getItemPosition and rebuilds the pages. instantiateItem builds each page and records it in
 * pageViews by position, and destroyItem drops it again. Touches on each list go first to a scale
 * detector whose listener zooms the list, then to a gesture detector whose tap and double-tap
 * handlers open other activities or toggle verses and groups.
 */
package com.lorrovio.biblebookmarkfree;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrovio.biblebookmarkfree.MainActivity.DisplayContext;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;
import com.lorrovio.biblebookmarkfree.view.VerseView;
import com.lorrovio.biblebookmarkfree.view.ZoomScaleDetector;
import com.lorrovio.biblebookmarkfree.view.ZoomableExpandableListView;

import java.util.Collection;
import java.util.Map;

public class ChapterPagerAdapter extends PagerAdapter {
	MainActivity activity;
	MainActivity.DisplayContext displayContext;
	String bookKey;
	TagGroup bookmarks;
	Collection<VerseRange> verses;
	/**
	 * Read only in the SearchResult context, where it takes precedence over verses;
	 * setSearchResults clears it, and the other setters leave it untouched.
	 */
	Map<VerseRef,Bookmark> versesByPage;
	/**
	 * One for every context except BookChapter, where setBookChapter makes it the chapter count
	 * plus one.
	 */
	int pageCount;
	SearchFilter location=null;
	
	/**
	 * Live pages keyed by pager position. Each page's tag is a Boolean: TRUE when instantiateItem
	 * builds it, FALSE once invalidateAllViews marks it stale.
	 */
	SparseArray<View> pageViews = new SparseArray<View>();
	
	public ChapterPagerAdapter(MainActivity mainActivity) {
		activity=mainActivity;
	}	

	private View createPageView(String bookKey, int pageNumber) {
		// The page is inflated with no parent; instantiateItem adds it to the pager afterwards.
		LayoutInflater inflater = (LayoutInflater)BibleBookmarkApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View page = inflater.inflate(R.layout.page, null, false);
		
		final ZoomableExpandableListView listView=(ZoomableExpandableListView)page.findViewById(R.id.listViewVerses);

		// Fast scroll is only enabled when BibleRepository.enableVerseScroll is above zero.
		listView.setFastScrollEnabled(BibleRepository.enableVerseScroll>0);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setGroupIndicator(null);
		listView.setChildIndicator(null);
		
		//If the list exists already
		VerseExpandableListAdapter adapter = (VerseExpandableListAdapter)listView.getExpandableListAdapter();
		// When the list has no adapter yet, a new one is created for this list and the activity.
		if (adapter == null) {
			adapter = new VerseExpandableListAdapter(listView, activity);
		}
		
		// Switching on a null displayContext throws, so one of the set... methods must run before
		// any page is built. Only BookChapter uses pageNumber; every other context has a page
		// count of one.
		switch (displayContext) {
		case BookChapter:
			// The pager position is the chapter number, so position 0 loads chapter 0, the header
			// page that setBookChapter counts in. A book with 3 chapters has 4 pages, 0 to 3.
			adapter.loadChapter(bookKey, pageNumber);
			break;
		case BookHeader:
			// Chapter 0 holds the book's headers.
			adapter.loadChapter(bookKey, 0);
			break;
		case LocationVerses:
			adapter.showBookmarks(verses, location);
			break;
		case SearchResult:
			// A map set by setSearchResultsByPage wins over a plain collection. When both are
			// null, nothing is loaded.
			if (versesByPage != null) {
				adapter.showBookmarkMap(versesByPage, location);
			} else if (verses != null) {
				adapter.showBookmarks(verses, location);
			}
			break;
		case SideBySideReference:
			adapter.showBookmarks(verses, location);
			break;
		case AllNotes:
			adapter.showBookmarks(verses, location);
			break;
		case AllPhotos:
			adapter.showBookmarks(verses, location);
			break;
		case SelectCompare:
			adapter.showBookmarks(verses, location);
			break;
		case StrongNumberDictionary:
			adapter.showBookmarks(verses, location);
			break;
		case TreasuryOfScriptureKnowledge:
			adapter.showBookmarks(verses, location);
			break;
		case Bookmark:
			adapter.setBookmarks(bookmarks);
			break;
		default:
			System.out.println("Should not arrive here.");
			break;
		}
				
		// The adapter is attached only after it has been filled for the current context.
		listView.setAdapter(adapter);
		// Each page gets its own detectors, and their listeners are bound to this page's list.
		final GestureDetector gestureDetector = new GestureDetector(BibleBookmarkApplication.getAppContext(), new GestureListener(listView));
		final ZoomScaleDetector scaleDetector = new ZoomScaleDetector(BibleBookmarkApplication.getAppContext(),new ScaleListener(listView));
		
		//Scaling only detected when event not passed to tap detector, see onTouch event below.
		listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
            	// The scale detector sees every event. The gesture detector is skipped while the
            	// list's cache is active, which ScaleListener switches on from the start to the
            	// end of a pinch, so a pinch does not also fire taps.
            	try {	    
            		scaleDetector.onTouchEvent(event);
            		if (!listView.isCacheActive()) gestureDetector.onTouchEvent(event);
            	} catch (Exception ex) {
            		Log.e("Err", ex.toString(), ex);
            	}
                
                // Returning false leaves the event to the list's own handling, so it still
                // scrolls.
                return false;
            }
        });
        
		// A long press on a verse row selects the verse if it is not flagged yet and refreshes the
		// list. It then opens VerseOptionActivity with the verse key, and the result returns under
		// the ContextMenu request code. Other rows are consumed without any action.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view,int position, long id) {
				if (view instanceof VerseView){
					VerseView verseView= (VerseView)view;
					if (verseView == null) return true;
					if (verseView.isBlank()) return true;
					
					if (verseView.isFlagged() == false) {
						verseView.toggleVerse();
						VerseExpandableListAdapter vadapter = (VerseExpandableListAdapter)((ExpandableListView)parent).getExpandableListAdapter();
						vadapter.notifyDataSetChanged();
					}

					Intent intent = new Intent(BibleBookmarkApplication.getAppContext(),VerseOptionActivity.class);
					VerseRef ref = verseView.getVerse().getVerse();					
					intent.putExtra("SelectedVerse",ref.toVerseKey());
					activity.startActivityForResult(intent,RequestCode.ContextMenu.ordinal());
				}
				return true;
			}
		});
		
		// Consuming every group click stops the list from expanding or collapsing groups itself;
		// onDoubleTap does that instead.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
			
		});
		
		return page;
	}

	/**
	 * Turns confirmed single taps and double taps on one list into navigation or selection. Each
	 * handler maps the touch point to a packed row position and acts on the group's Bookmark.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private ZoomableExpandableListView listView;
		
		public GestureListener(ZoomableExpandableListView zoomableExpandableListView) {
			listView=zoomableExpandableListView;
		}
	    	    
		@Override
		public boolean onSingleTapConfirmed(MotionEvent args) {
			try {
		        long rowId = listView.pointToRowId((int)args.getX(), (int)args.getY());
		        // A tap below the last row hits no row.
		        if (rowId == AdapterView.INVALID_ROW_ID) return false;
				// A child position of 0 or more means a child row was tapped, and single taps
				// ignore child rows.
				int groupPosition = ExpandableListView.getPackedPositionGroup(rowId);
				int childPosition = ExpandableListView.getPackedPositionChild(rowId);
				if (childPosition >= 0) return false;				
				
				//list was clicked and not the item
				VerseExpandableListAdapter adapter = (VerseExpandableListAdapter)listView.getExpandableListAdapter();
				// Group rows are handled by kind. A chapter-0 Bible header opens MainActivity in
				// BookChapter mode at the header's start verse. Other Bible headers open the verse
				// intent, but only in BookChapter. Inline headers and separators open
				// InlineHeaderActivity. A plain verse opens a Strong's lookup or toggles its
				// favorite.
				Bookmark v = adapter.getGroup(groupPosition);
				if (v.isBibleHeader() && v.getVerse().getChapter()==0) {
					//Book header
					VerseRef ref = v.getRange().start;
					String book = ref.getBook();
					int chapter = ref.getChapter();
					int verse = ref.getVerse();
					
					Intent intent = new Intent(BibleBookmarkApplication.getAppContext(), MainActivity.class);					
					intent.putExtra("DisplayContext", DisplayContext.BookChapter.toString());
					intent.putExtra("BookKey", book );
					intent.putExtra("ChapterNumber", chapter);
					intent.putExtra("VerseNumber", verse );
					activity.startActivityForResult(intent,RequestCode.BookChapter.ordinal());
					return true;
				} else if (v.isBibleHeader()) {
					// Outside BookChapter, a Bible header that is not a book header falls through
					// and the tap returns false.
					if (displayContext == DisplayContext.BookChapter) {
						//Its cross reference header
						VerseRange r = v.getRange();
						if (r != null) {
							VerseRef vref = r.start;
							             				
							Intent intent = AppUtils.createVerseIntent(BibleBookmarkApplication.getAppContext(), vref);
							if (intent != null) activity.startActivity(intent);
							return true;
						}
					}
				} else if (v.isInlineHeader() || v.isSeparator()) {
					Intent intent = new Intent(activity, InlineHeaderActivity.class);
					intent.putExtra("BookKey", v.getVerse().getBook());
					intent.putExtra("ChapterNumber", v.getVerse().getChapter());
					intent.putExtra("VerseNumber", v.getVerse().getVerse());
					activity.startActivityForResult(intent,RequestCode.InlineHeader.ordinal());				
				} else {
					// Only the first Bible in bibleList decides between a Strong's lookup and
					// selecting the verse.
					if (BibleRepository.bibleList.get(0).isSnModule()) {
						//Strong Number and is installed
						activity.startActivity(AppUtils.createStrongIntent(activity,BibleRepository.bibleList.get(0).getModuleKey(),v.getVerse(),""));
					} else {				
						//Select or unselect the verse
						v.toggleFavorite();
						adapter.notifyDataSetChanged();	
					}
				}
			} catch (Exception ex) {
				// Any failure is reported, and the tap then returns false.
				AppUtils.reportException(ex);
			}
			
			// The touch listener ignores what the gesture detector returns, so this value has no
			// effect there.
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent args) {	
			// On a non-header row, the horizontal position decides first. If x divided by the
			// screen width is below BibleRepository.treasuryTapWidthRatio, the treasury intent
			// opens. For example, a ratio of 0.2 on a 1080-pixel-wide screen catches taps left of
			// x=216.
			try {
				VerseExpandableListAdapter adapter = (VerseExpandableListAdapter)listView.getExpandableListAdapter();
				long rowId  = listView.pointToRowId((int)args.getX(), (int)args.getY());
				if (rowId == AdapterView.INVALID_ROW_ID ) return false; 
				
				int groupPosition = ExpandableListView.getPackedPositionGroup(rowId);
				int childPosition = ExpandableListView.getPackedPositionChild(rowId);
				Bookmark v = adapter.getGroup(groupPosition);
				
				float x = args.getX();
				float w = AppUtils.getScreenSize(activity)[0];   					
				if (!v.isBibleHeader() && x/w < BibleRepository.treasuryTapWidthRatio) {
					VerseRef ref = v.getVerse();
					Intent intent = AppUtils.createTreasuryIntent(BibleBookmarkApplication.getAppContext(), ref);				
					if (intent != null) activity.startActivity(intent);	
					return true;
				} else if (childPosition >= 0) {
					//Expand or collapse group item
					if (listView.isGroupExpanded(groupPosition)) {
						listView.collapseGroup(groupPosition);
					} else {
						listView.expandGroup(groupPosition);
					}
				} else {
					if (v.isBibleHeader() && v.getVerse().getChapter()==0) {
						//Book hdr	
						VerseRef ref = v.getRange().start;
						String book = ref.getBook();
						int chapter = ref.getChapter();
						int verse = ref.getVerse();
						
						Intent intent = new Intent(BibleBookmarkApplication.getAppContext(), MainActivity.class);					
						intent.putExtra("DisplayContext", DisplayContext.BookChapter.toString());
						intent.putExtra("BookKey", book );
						intent.putExtra("ChapterNumber", chapter);
						intent.putExtra("VerseNumber", verse );
						activity.startActivityForResult(intent,RequestCode.BookChapter.ordinal());						
						return true;
					} else if (v.isBibleHeader()) {
						//Switch to book chapter 
						if (displayContext==DisplayContext.Bookmark || displayContext == DisplayContext.SearchResult ||
								displayContext==DisplayContext.TreasuryOfScriptureKnowledge || displayContext==DisplayContext.LocationVerses ||
								displayContext==DisplayContext.AllNotes || displayContext==DisplayContext.AllPhotos ||
								displayContext==DisplayContext.BookHeader || displayContext == DisplayContext.StrongNumberDictionary || displayContext==DisplayContext.SideBySideReference ||
								displayContext==DisplayContext.SelectCompare) {
							String book = v.getVerse().getBook();
							VerseRange range = v.getRange();
							for(Bookmark verseText : range.getVerseTexts()) {
								// Verse number 0 is skipped, so header entries are never added to
								// the selection.
								if (verseText.getVerse().getVerse()>0) BibleRepository.selectedVerses.add( verseText.getVerse() );
							}
							
							int chapter = v.getVerse().getChapter();
							Intent intent = new Intent(BibleBookmarkApplication.getAppContext(), MainActivity.class);					
							intent.putExtra("DisplayContext", DisplayContext.BookChapter.toString());
							intent.putExtra("BookKey", book );
							intent.putExtra("ChapterNumber", chapter);
							intent.putExtra("VerseNumber", range.start.getVerse() );
							activity.startActivityForResult(intent,RequestCode.BookChapter.ordinal());
							return true;
						} else if (displayContext == DisplayContext.BookChapter) {
							VerseRange r = v.getRange();
							if (r != null) {
								VerseRef vref = r.start;
			             				
								Intent intent = AppUtils.createVerseIntent(BibleBookmarkApplication.getAppContext(), vref);
								if (intent != null) activity.startActivity(intent);
								return true;
							}
						}
					} else {
						// A plain verse group toggles between expanded and collapsed.
						if (listView.isGroupExpanded(groupPosition)) {
							listView.collapseGroup(groupPosition);
						} else {
							listView.expandGroup(groupPosition);
						}					
					}
				}
				// Only paths that did not return earlier reach this refresh, chiefly the expand
				// and collapse toggles.
				adapter.notifyDataSetChanged();
			} catch (Exception ex) {
				AppUtils.reportException(ex);
			}
	        // The double tap is reported as consumed even when no branch acted or an error was
	        // reported.
	        return true;
	    }
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.d("ViewPager","Destroy Item="+ position);
		((ViewPager) container).removeView((View) object);
		pageViews.remove(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public int getItemPosition(Object object) {
		// For a page in pageViews whose tag is TRUE, this returns the page's index within
		// pageViews, so the pager keeps the page. A stale page (tag FALSE) or an unknown object
		// gives POSITION_NONE, which makes the pager destroy and rebuild it.
		int index = POSITION_NONE;
		for (int i=0;i< pageViews.size();i++) {
			int key = pageViews.keyAt(i);
			View objectView = pageViews.get(key);
			if (object == objectView) {
				//Check tag to see if invalidated
				if ((Boolean)objectView.getTag()) {
					index = i;				
					break;
				} else {
					Log.d("ViewPager","Invalidate Position "+ key);
					break;
				}
			}
		}
		return index;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view serves as its own key object, as instantiateItem returns the view itself.
		return (view == (View) object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		Log.d("ViewPager","Instantiate Item="+ position);
		// Builds the page from the current fields, so a set... method must have run before.
		View page = createPageView(bookKey,position);
		// TRUE marks the page as current for getItemPosition until invalidateAllViews clears it.
		page.setTag(Boolean.TRUE);
	    pageViews.put(position,page);
	    
	    // The container must be a HackyViewPager; it is told of each added page through
	    // onPageAdded.
	    HackyViewPager viewPager = (HackyViewPager) container;
	    viewPager.addView(page);	    
	    viewPager.onPageAdded(position);
	    
		return page;
	}
		
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Refreshes each live page's list adapter in place and does not call the base method, so
		// pages are not recreated. The set... methods call super.notifyDataSetChanged when pages
		// must be rebuilt.
		int i=0;	
		
		for (;i< pageViews.size();i++) {
			int key = pageViews.keyAt(i);
			View page = pageViews.get(key);
			if (page == null) continue;
			
			ExpandableListView listView=(ExpandableListView)page.findViewById(R.id.listViewVerses);			
			VerseExpandableListAdapter adapter = (VerseExpandableListAdapter)listView.getExpandableListAdapter();
			adapter.notifyDataSetChanged();
		}
	} 
	
	/**
	 * Drives pinch zoom on one list. Begin activates its cache, end clears the cache and passes
	 * the final factor to BibleRepository.updateScaledHeight, then every live page is refreshed.
	 */
	private class ScaleListener implements ZoomScaleDetector.ZoomScaleListener {
		/**
		 * Last size from computeScaledSize, starting at 0. The zoom is reapplied only when that
		 * size changes, so successive factors that map to the same size apply only the first.
		 */
		private int lastSpan;
		private ZoomableExpandableListView listView;
		
		public ScaleListener(ZoomableExpandableListView zoomableExpandableListView) {
			listView=zoomableExpandableListView;
		}
		
		@Override
		public boolean onScaleBegin(final ZoomScaleDetector detector) {
			try {
				listView.setCacheActive(true);
				// Only on SDK 10 and below is the cache built explicitly; elsewhere the flag alone
				// is set.
				if (BibleRepository.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					//build the cache only on SDK 10 and below
					listView.buildCache();
				}
			} catch (Exception ex) {
				Log.d(this.getClass().getName(), ex.toString());
				listView.setCacheActive(false);
			} finally {
				// The zoom resets to 1 whether or not the cache setup failed.
				listView.setZoom(1.0f);
			}
			
			return true;
		}

		@Override
		public void onScaleEnd(final ZoomScaleDetector detector) {
			try {
				listView.clearCache();
				listView.setZoom(1.0f);
				BibleRepository.updateScaledHeight(detector.getScaleFactor());
		    	
				System.out.println("Confirmed onScaleEnd: " + detector.getScaleFactor() );
			} catch (Exception ex) {
				listView.setZoom(1.0f);
				Log.d(this.getClass().getName(), ex.toString());
			} finally {
				listView.invalidate();
				// Clearing the flag lets the gesture detector receive taps again.
				listView.setCacheActive(false);
			}
			
			// Refreshes every page's list so the scale committed above shows on all live pages,
			// not only this one.
			ChapterPagerAdapter.this.notifyDataSetChanged();
		}

		@Override
        public boolean onScale(final ZoomScaleDetector detector) {
			//Check new size
			try {
				int size = BibleRepository.computeScaledSize(detector.getScaleFactor());
				
		        if ( lastSpan != size) {
					lastSpan=size;
					listView.setZoom(detector.getScaleFactor());
		        }
			} catch (Exception ex) {
				listView.setCacheActive(false);
				listView.setZoom(1.0f);
				Log.d(this.getClass().getName(), ex.toString());
			} finally {
				listView.invalidate();
			}
			
			return false;
	    }
	}

	/**
	 * Refreshes every live page's list, as notifyDataSetChanged does.
	 */
	public void notifyDataSetChanged2() {
		notifyDataSetChanged();
	}

	public View getPageView(int position) {
		// Null for positions that have no live page.
		return pageViews.get(position);
	}
	
	/**
	 * Each set... method below follows one pattern: set the context, clear the fields it does not
	 * use, store its data, set the page count, mark pages stale and ask the pager to rebuild them.
	 */
	public void setAllNotes(Collection<VerseRange> notes) {
		displayContext = DisplayContext.AllNotes;
		bookKey = null;
		location=null;
		bookmarks = null;
		verses = notes;
		pageCount = 1;
		
		invalidateAllViews();
		super.notifyDataSetChanged();
	}
	
	public void setAllPhotos(Collection<VerseRange> photos) {
		displayContext = DisplayContext.AllPhotos;
		bookKey = null;
		location=null;
		bookmarks = null;
		verses = photos;
		pageCount = 1;
		
		invalidateAllViews();
		super.notifyDataSetChanged();
	}

	public void setBookHeader(String bookKeyArg) {
		displayContext = DisplayContext.BookHeader;
		bookKey = bookKeyArg;
		location=null;
		bookmarks = null;
		verses = null;
		pageCount = 1;

		invalidateAllViews();
		super.notifyDataSetChanged();
	}

	public void setBookChapter(String bookKeyArg) {
		Log.d("ViewPager","SetBookTo:"+ bookKeyArg);
		displayContext = DisplayContext.BookChapter;
		location=null;
		// Bookmarks and verses are kept when the same book is set again, and cleared only on a
		// book change.
		if (bookKey == null || !bookKey.equals(bookKeyArg)) {
			bookKey = bookKeyArg;
			bookmarks = null;
			verses = null;
		}
		
		// The first Bible's chapter count plus one page for chapter 0; a book of 50 chapters gives
		// 51 pages.
		pageCount = BibleRepository.bibleList.get(0).getChapters(bookKey).getChapterCount()+1;
		
		invalidateAllViews();
	    super.notifyDataSetChanged();
		
	}
	
	public void setBookmarks(TagGroup bookmarks) {
		displayContext = DisplayContext.Bookmark;
		location=null;
		bookKey = null;
		this.bookmarks = bookmarks;
		verses = null;
		pageCount = 1;
		
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}
	
	public void setLocationVerses(Collection<VerseRange> verses, SearchFilter location) {
		displayContext = DisplayContext.LocationVerses;	
		this.location=location;
		bookKey = null;
		bookmarks = null;
		this.verses = verses;
		pageCount = 1;
				
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}

	public void setSearchResults(Collection<VerseRange> verses, SearchFilter location) {
		displayContext = DisplayContext.SearchResult;	
		this.location=location;
		bookKey = null;
		bookmarks = null;
		this.verses = verses;
		// Clearing the map makes createPageView fall back to the collection.
		versesByPage = null;
		pageCount = 1;
				
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}

	public void setSearchResultsByPage(Map<VerseRef,Bookmark> versesByPage, SearchFilter location) {
		displayContext = DisplayContext.SearchResult;	
		this.location=location;
		bookKey = null;
		bookmarks = null;
		verses = null;
		this.versesByPage = versesByPage;
		pageCount = 1;
		
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}

	public void setSideBySideReferences(Collection<VerseRange> verses) {
		displayContext = DisplayContext.SideBySideReference;	
		location=null;
		bookKey = null;
		bookmarks = null;
		this.verses = verses;
		pageCount = 1;
				
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}

	public void setSelectCompareVerses(Collection<VerseRange> verses) {
		displayContext = DisplayContext.SelectCompare;	
		location=null;
		bookKey = null;
		bookmarks = null;
		this.verses = verses;
		pageCount = 1;

		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}

	public void setStrongNumberVerses(Collection<VerseRange> verses) {
		displayContext = DisplayContext.StrongNumberDictionary;	
		location=null;
		bookKey = null;
		bookmarks = null;
		this.verses = verses;
		pageCount = 1;
				
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}

	public void setTreasuryVerses(Collection<VerseRange> verses) {
		displayContext = DisplayContext.TreasuryOfScriptureKnowledge;	
		location=null;
		bookKey = null;
		bookmarks = null;
		this.verses = verses;
		pageCount = 1;
				
		invalidateAllViews();
	    super.notifyDataSetChanged();	
	}
	
	/**
	 * Marks every page as stale so that getItemPosition lets the pager recreate it.
	 */
	private void invalidateAllViews() {
		int i=0;
		Log.d("ViewPager","InvalidateAllView");
		
		for (;i< pageViews.size();i++) {
			int key = pageViews.keyAt(i);
			View page = pageViews.get(key);
			page.setTag(Boolean.FALSE);
		}
	}
}
