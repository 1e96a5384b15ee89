/*
 * Hosts the main reading screen: a pager of verse lists whose content depends on the
 * DisplayContext named in the launching intent's "DisplayContext" extra, plus a left slide-out
 * menu that opens the app's other screens. onCreate picks a layout, checks the storage permission
 * and calls loadContent, which builds the pager and its adapter and then calls applyIntentContext.
 * Its show methods fill the adapter and jump to page 0, or, for book-chapter reading, to the page
 * whose index is the chapter number. Verse actions return through onActivityResult as RequestCode
 * ordinals and act on the items flagged as favorite in the current page's list, which
 * getCurrentListView finds. State is shared through static fields of BibleRepository (selected
 * verses, reading history, tag groups, settings) and through lvBookKey, lvCurrentChapterNumber and
 * lvVerseNumber, where -999 means no pending scroll.
 */
package com.lorrovio.biblebookmarkfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.lorrovio.biblebookmarkfree.book.BookActivity;
import com.lorrovio.biblebookmarkfree.bookmark.BookmarkActivity;
import com.lorrovio.biblebookmarkfree.bookmark2.Book;
import com.lorrovio.biblebookmarkfree.bookmark2.BookCode;
import com.lorrovio.biblebookmarkfree.bookmark2.Bookmark;
import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRange;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import com.lorrovio.biblebookmarkfree.chapter.ChapterActivity;
import com.lorrovio.biblebookmarkfree.download.BibleDownloadActivity;
import com.lorrovio.biblebookmarkfree.hymns.HymnsActivity;
import com.lorrovio.biblebookmarkfree.map.BibleMapActivity;
import com.lorrovio.biblebookmarkfree.map.LocationCache;
import com.lorrovio.biblebookmarkfree.photo.PhotoGridViewActivity;
import com.lorrovio.biblebookmarkfree.photo.PhotoPagerViewActivity;
import com.lorrovio.biblebookmarkfree.readingplan.ReadingPlanActivity;
import com.lorrovio.biblebookmarkfree.search.SearchActivity;
import com.lorrovio.biblebookmarkfree.search.VerseRangeSearch;
import com.lorrovio.biblebookmarkfree.search2.WordCount;
import com.lorrovio.biblebookmarkfree.setting.SettingActivity2;
import com.lorrovio.biblebookmarkfree.share.ShareActivity;
import com.lorrovio.biblebookmarkfree.share.ShareUtils;
import com.lorrovio.biblebookmarkfree.util.AppSettingsOpener;
import com.lorrovio.biblebookmarkfree.util.ListScrollHelper;
import com.lorrovio.biblebookmarkfree.util.PermissionHelper;
import com.lorrovio.biblebookmarkfree.util.SearchFilter;
import com.lorrovio.biblebookmarkfree.view.VerseListener;
import com.lorrovio.biblebookmarkfree.widget.DailyVerseAppWidgetProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends BaseActivity implements VerseListener {

    /**
     * The one permission checked in onCreate and requested when missing. The same array is passed
     * back to PermissionHelper when the answer arrives, so the answer is judged against it.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The kind of content the pager shows. Each show method and gotoBookChapter set it. The title
     * bar, the Back key, the seek bar and getCurrentListView read it. It stays null until
     * applyIntentContext runs.
     */
    private DisplayContext lvDisplayContext;
    /**
     * The name of the tag group shown in the Bookmark context. Only showBookmark sets it and only
     * updateTitleBar reads it.
     */
    private String bookmarkTag;
    /**
     * The book key of the chapter being read. gotoBookChapter hands this field, not its own
     * argument, to the adapter. The title bar, the map chooser and collectCurrentChapterVerses
     * read it too.
     */
    private String lvBookKey;
    private MenuDrawer mMenuDrawer;
    /**
     * The pager whose item index is the chapter number in book-chapter reading and 0 in every
     * other context.
     */
    HackyViewPager ivViewPager;
    ChapterPagerAdapter vpAdapter;
    /**
     * The chapter on screen, starting at 1. List contexts set it to 0 so that the reading-history
     * and seek-bar code see no real chapter.
     */
    private int lvCurrentChapterNumber = 1;

    /**
     * The verse to scroll to once the page is shown; -999 means none. setChapterNumber resets it
     * when the chapter changes, and scrollToVerse resets it after use, so a target is applied at
     * most once.
     */
    private int lvVerseNumber = -999;
    /**
     * The Bible name captured by the last loadContent. onResume compares it with the current name
     * to decide whether to reload everything.
     */
    private String versionName = null;
    /**
     * Set only while a tooltip tour runs. It is built when BibleRepository.showTooltipTour is set
     * at load time.
     */
    private TooltipTour tooltipHelper = null;

    /**
     * Shared by every slide-out menu button wired in setupMenuDrawer. It closes the drawer without
     * animation before acting, then passes the button id through the same switch that the options
     * menu uses, so both entry points behave alike.
     */
    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mMenuDrawer.closeMenu(false);
            handleMenuItem(v.getId());
        }
    };

    /**
     * Maps a menu or drawer id to its action. It returns true for ids it knows and false
     * otherwise, and onOptionsItemSelected hands that value back to the framework. Screens that
     * answer are started with a RequestCode ordinal, so onActivityResult can turn the number back
     * into the enum.
     */
    public boolean handleMenuItem(int itemId) {
        switch (itemId) {

            case R.id.btn_share:

                startActivity(new Intent(this, ShareActivity.class));
                return true;

            case R.id.btn_select_bookmark:

                openBookmarkSelector();
                return true;

            case R.id.btn_bible_download:
                Intent intent;
                intent = new Intent(this, BibleDownloadActivity.class);
                // There is no OptionMenuDownload branch in onActivityResult. A newly chosen Bible
                // is picked up by onResume, which reloads when the current Bible's name differs
                // from versionName.
                startActivityForResult(intent, RequestCode.OptionMenuDownload.ordinal());
                return true;

            case R.id.btn_hymns:

                openHymns();
                return true;

            case R.id.btn_bible_map:

                showPhotoMapChooser(false);
                return true;

            case R.id.btn_view_verse_with_notes:

                // Opens a second copy of this activity. applyIntentContext dispatches on the
                // AllNotes value to showAllNotes, which lists every verse in
                // BibleRepository.profileVerses.
                Intent notesIntent = new Intent(this, MainActivity.class);

                notesIntent.putExtra("DisplayContext", DisplayContext.AllNotes.toString());
                notesIntent.putExtra("SearchNotes", true);

                startActivity(notesIntent);

                return true;

            case R.id.btn_view_all_photos:

                // Another copy of this activity, in the AllPhotos context, lists the verses in
                // BibleRepository.imageVerses.
                Intent photosIntent = new Intent(this, MainActivity.class);
                photosIntent.putExtra("DisplayContext", DisplayContext.AllPhotos.toString());
                startActivity(photosIntent);

                return true;

            case R.id.btn_view_reading_history:

                // The history screen returns Ret_BookKey and Ret_ChapterNumber, handled in the
                // SelectReadingHistory branch of onActivityResult.
                Intent historyIntent = new Intent(this, ReadingHistoryActivity.class);
                startActivityForResult(historyIntent, RequestCode.SelectReadingHistory.ordinal());

                return true;

            case R.id.btn_reading_plan:

                Intent planIntent = new Intent(this, ReadingPlanActivity.class);
                // Uses its own request code. onActivityResult has no SelectReadingPlan branch, so
                // any answer is ignored.
                startActivityForResult(planIntent, RequestCode.SelectReadingPlan.ordinal());

                return true;

            case R.id.btn_search_bible:

                Intent searchIntent = new Intent(this, SearchActivity.class);
                // Passes the current book key to the search screen. The OptionMenuSearch result
                // branch does nothing.
                searchIntent.putExtra("BookKey", lvBookKey);
                startActivityForResult(searchIntent, RequestCode.OptionMenuSearch.ordinal());
                return true;

            case R.id.btn_setting:

                // On RESULT_OK, the Setting branch of onActivityResult reapplies colors and
                // language, rebuilds the pager and keeps the first visible verse.
                Intent settingIntent = new Intent(this, SettingActivity2.class);
                startActivityForResult(settingIntent, RequestCode.Setting.ordinal());
                return true;
        }

        return false;
    }

    /**
     * Opens the bookmark list in its select mode. The chosen group's path comes back as
     * Ret_SelectedTagGroupPath and is shown through showBookmark in the BookmarkSelect branch.
     */
    public void openBookmarkSelector() {

        Intent intent;
        intent = new Intent(this, BookmarkActivity.class);
        intent.putExtra("BookmarkOperation", BookmarkActivity.BookmarkMode.SelectBookmark.ordinal());
        startActivityForResult(intent, RequestCode.BookmarkSelect.ordinal());
    }

    /**
     * In bezel mode a drag from the screen edge opens the drawer. In TOUCH_MODE_NONE drags do
     * nothing, and the drawer opens only from the menu key or the bookmark label.
     */
    public void setMenuDrawerEnabled(boolean pEnabled) {

        mMenuDrawer.setTouchMode(pEnabled ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
    }

    /**
     * Encodes every verse in BibleRepository.selectedVerses as verse keys, each followed by '|'.
     * Two verses give "k1|k2|". It then opens a new copy of this activity in the SelectCompare
     * context, where showSelectCompare parses the list back. It reads the shared selection, so
     * verses selected in other chapters are included.
     */
    private void openCompareActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        StringBuilder sb = new StringBuilder();
        for (VerseRef vr : BibleRepository.selectedVerses) {
            sb.append(vr.toVerseKey());
            sb.append('|');
        }

        intent.putExtra("DisplayContext", DisplayContext.SelectCompare.toString());
        intent.putExtra("VerseList", sb.toString());

        startActivity(intent);
    }

    private void openHymns() {

        Intent intent = new Intent(this, HymnsActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the map screen's intent from the current display context, so the map can work from
     * the same source: bookmark path, book, search criteria, a single Strong's verse,
     * cross-reference list or side-by-side key. It also adds every verse selected on the current
     * page as SelectedVerseList.
     */
    private void openBibleMap(final boolean blnPhoneDefault) {

        Intent intent = new Intent(this, BibleMapActivity.class);

        intent.putExtra("DisplayContext", lvDisplayContext.toString());
        switch (lvDisplayContext) {

            case Bookmark:

                intent.putExtra("Bookmark", getIntent().getStringExtra("BookmarkPath"));
                break;

            // In the LocationVerses context this screen closes instead of opening another map.
            case LocationVerses:
                finish();
                return;

            case BookChapter:
            case BookHeader:

                intent.putExtra("Book", lvBookKey);
                break;

            case SearchResult:

                String pSearchCriteria = getIntent().getStringExtra("SearchCriteria");
                boolean blnSearchNotes = getIntent().getBooleanExtra("SearchNotes", false);

                intent.putExtra("SearchCriteria", pSearchCriteria);
                intent.putExtra("SearchNotes", blnSearchNotes);
                break;

            // The Strong's view sends its own single verse, built from BookKey, ChapterNumber and
            // VerseNumber. Both numbers default to 1.
            case StrongNumberDictionary:

                String strBookKey = getIntent().getStringExtra("BookKey");
                int intChapterIndex = getIntent().getIntExtra("ChapterNumber", 1);
                int intVerseIndex = getIntent().getIntExtra("VerseNumber", 1);

                VerseRef vr = new VerseRef(strBookKey, intChapterIndex, intVerseIndex);

                intent.putExtra("VerseList", vr.toVerseKey());
                break;

            case TreasuryOfScriptureKnowledge:

                String strKey = getIntent().getStringExtra("VerseList");
                intent.putExtra("VerseList", strKey);
                break;

            case SideBySideReference:

                String strVerseKey = getIntent().getStringExtra("VerseKey");
                intent.putExtra("VerseKey", strVerseKey);
                break;

            // These contexts add nothing beyond the context name and the selected verses.
            case AllPhotos:
            case AllNotes:

                break;
        }

        // Each selected verse key is followed by '|', so two verses give "k1|k2|".
        ArrayList<VerseRef> vlist = new ArrayList<VerseRef>();
        collectSelectedVerses(vlist);

        String strLis = "";
        for (VerseRef vr : vlist) {

            strLis += vr.toVerseKey() + "|";
        }

        intent.putExtra("SelectedVerseList", strLis);

        // Started with the Setting request code, so a RESULT_OK from the map lands in the Setting
        // branch of onActivityResult and refreshes the pager.
        startActivityForResult(intent, RequestCode.Setting.ordinal());
    }

    /**
     * Moving to a different chapter drops any pending verse target, because lvVerseNumber refers
     * to a verse in the old chapter. Setting the same chapter keeps it. With chapter 3 and target
     * 10, setChapterNumber(3) keeps 10, while setChapterNumber(4) turns it to -999.
     */
    public void setChapterNumber(int pChapterNumber) {

        if (lvCurrentChapterNumber != pChapterNumber) {
            lvVerseNumber = -999;

        }
        lvCurrentChapterNumber = pChapterNumber;
    }

    public void setDisplayContext(DisplayContext pDisplayContext) {

        lvDisplayContext = pDisplayContext;
    }

    private void setBookKey(String pBookKey) {

        lvBookKey = pBookKey;
    }

    public void onDataLoaded(int pChapterNumber) {
    }

    /**
     * In book-chapter reading the item index is the chapter number, and elsewhere callers pass 0.
     * Every call in this class passes false, so jumps made by code are not animated.
     */
    public void setPagerItem(int pChapterNumber, boolean pSmoothScroll) {

        Log.d("ViewPager", "ivViewPager.setCurrentItem=" + pChapterNumber);
        ivViewPager.setCurrentItem(pChapterNumber, pSmoothScroll);
    }

    /**
     * Steps the cross-reference view one verse forward or back within the chapter named by the
     * intent's BookKey and ChapterNumber. An increment of 1 moves forward and any other value
     * moves back. The new verse number and its cross-reference list are written back into the
     * intent, so later reads of the intent and showTreasuryOfScriptureKnowledge see the moved
     * verse.
     */
    public void moveVerse(int increment) {
        String strBookKey;
        String strBookName;
        int intChapterIndex;
        int intVerseIndex;

        strBookKey = getIntent().getStringExtra("BookKey");
        strBookName = BibleRepository.getCurrentBible().getBookNames().getBook(strBookKey).getName();
        intChapterIndex = getIntent().getIntExtra("ChapterNumber", 1);
        intVerseIndex = getIntent().getIntExtra("VerseNumber", 1);

        setBookKey(strBookKey);
        setChapterNumber(intChapterIndex);
        lvVerseNumber = intVerseIndex;

        ArrayList<Bookmark> bmVerseList = BibleRepository.getCurrentBible().getChapters(strBookKey).getChapter(intChapterIndex).getItems();

        if (increment == 1) {
            // Keeps the verse between 1 and the number of items in the chapter. At verse 31 of a
            // 31-item chapter a forward step stays on 31, and at verse 1 a back step stays on 1.
            if (lvVerseNumber < bmVerseList.size()) {
                lvVerseNumber++;
            }
        } else {
            if (lvVerseNumber > 1) {
                lvVerseNumber--;
            }
        }

        VerseRef vr = new VerseRef(strBookKey, intChapterIndex, lvVerseNumber);

        getIntent().putExtra("VerseNumber", lvVerseNumber);
        // Replaces VerseList with the cross-references of the new verse.
        // showTreasuryOfScriptureKnowledge, called at the end, reads this extra.
        getIntent().putExtra("VerseList", BibleRepository.readTskVerseTags(this, vr));
        TextView tvVerseText = (TextView) findViewById(R.id.verse_results);

        // The header line is the book name with chapter and verse, such as "Name 3:16", then the
        // line separator, followed by the verse text.
        String strVerseText = String.format("%s %s:%s", strBookName, intChapterIndex, lvVerseNumber) + AppUtils.lineSeparator;

        strVerseText += BibleRepository.getCurrentBible().getVerse(vr).getText();

        tvVerseText.setText(strVerseText);
        showTreasuryOfScriptureKnowledge();
    }

    /**
     * Opens the photos stored for the verse. One file goes straight to the pager viewer at
     * position 0, two or more go to the grid, and none opens nothing.
     */
    @Override
    public void showVersePhotos(VerseRef pVerseRef) {

        Intent intent;
        ArrayList<String> flist = BibleRepository.findChapterFiles(pVerseRef);

        if (flist.size() > 0) {

            if (flist.size() == 1) {
                intent = new Intent(this, PhotoPagerViewActivity.class);
            } else {
                intent = new Intent(this, PhotoGridViewActivity.class);
            }

            intent.putExtra("VerseKey", pVerseRef.toVerseKey());
            intent.putExtra("StartPosition", 0);
            startActivity(intent);
        }
    }

    /**
     * Lists every tag group that contains the verse. Tapping one opens a new copy of this activity
     * in the Bookmark context on that group's path. The tags and titles arrays are filled in the
     * same set order, so a tapped index maps back to its group.
     */
    @Override
    public void showBookmarkChoices(VerseRef pVerseRef) {

        Set<TagGroup> tglist = TagGroup.getGroupsForVerse(pVerseRef);

        final TagGroup[] tags = new TagGroup[tglist.size()];
        final String[] titles = new String[tglist.size()];
        int intIndex = 0;
        for (TagGroup tg : tglist) {

            tags[intIndex] = tg;
            titles[intIndex] = tg.getName();
            intIndex++;
        }

        String txt = getResources().getString(R.string.title_choose_bookmark_to_open, pVerseRef.getDisplayReference());
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setTitle(txt);
        builder.setCancelable(true);

        builder.setItems(titles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.putExtra("DisplayContext", DisplayContext.Bookmark.toString());
                intent.putExtra("BookmarkPath", tags[which].getPath());
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.btn_close, null);
        dialog = builder.show();
    }

    /**
     * Only the reading contexts open the book picker. Its answer returns in the Book branch of
     * onActivityResult.
     */
    public void tvBook_onClick(View v) {

        if (lvDisplayContext == DisplayContext.BookChapter || lvDisplayContext == DisplayContext.BookHeader) {

            Intent intent;
            intent = new Intent(this, BookActivity.class);
            intent.putExtra("BookKey", lvBookKey);
            intent.putExtra("ChapterNumber", lvCurrentChapterNumber);

            startActivityForResult(intent, RequestCode.Book.ordinal());
        }
    }


    /**
     * Opens the chapter picker for the current book. It reuses the Book request code, so its
     * answer is handled exactly like the book picker's: Ret_BookKey, Ret_ChapterNumber and the
     * new-page flag.
     */
    public void tvChapter_onClick(View v) {

        if (lvDisplayContext == DisplayContext.BookChapter || lvDisplayContext == DisplayContext.BookHeader) {

            Intent intent = new Intent(this, ChapterActivity.class);

            intent.putExtra("ReadingBookKey", lvBookKey);
            intent.putExtra("BookKey", lvBookKey);
            intent.putExtra("ChapterNumber", lvCurrentChapterNumber);

            startActivityForResult(intent, RequestCode.Book.ordinal());
        }
    }

    /**
     * The Bible order screen's RESULT_DOWNLOAD and RESULT_ORDER_CHANGED are handled in the
     * BookOrder branch of onActivityResult.
     */
    public void tvVersion_onClick(View v) {

        Intent intent = new Intent(this, BibleOrderActivity.class);
        startActivityForResult(intent, RequestCode.BookOrder.ordinal());
    }

    /**
     * Tapping the bookmark label opens the drawer with animation, just as the menu key does.
     */
    public void tvBookmark_onClick(View v) {

        mMenuDrawer.openMenu(true);
    }

    /**
     * Fills the book, colon and chapter labels from the display context. The reading contexts show
     * the book name, ':' and the chapter number. Every other context puts one title in the book
     * label and clears the other two.
     */
    public void updateTitleBar() {

        TextView tvBook = (TextView) findViewById(R.id.tv_bible_book);
        TextView tvColon = (TextView) findViewById(R.id.tv_colon);
        TextView tvChapter = (TextView) findViewById(R.id.tv_bible_chapter);

        switch (lvDisplayContext) {

            case BookHeader:
            case BookChapter:

                tvBook.setText(BibleRepository.getCurrentBible().getBookNames().getBook(lvBookKey).getName());
                tvColon.setText(":");
                tvChapter.setText(String.valueOf(lvCurrentChapterNumber));
                break;

            case AllPhotos:
                String txt;
                txt = getResources().getString(R.string.title_all_photos);
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;

            case AllNotes:

                txt = getResources().getString(R.string.title_all_notes);
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;

            case TreasuryOfScriptureKnowledge:

                txt = getResources().getString(R.string.title_cross_references);
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;

            case LocationVerses:

                txt = getIntent().getStringExtra("LocationNameWithLanguage");
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;

            case Bookmark:

                // the built-in highlight colors share one title
                if (bookmarkTag.equals("BLUE") || bookmarkTag.equals("GREEN") || bookmarkTag.equals("ORANGE")
                        || bookmarkTag.equals("PURPLE") || bookmarkTag.equals("RED")
                        || bookmarkTag.equals("LIGHTPINK") || bookmarkTag.equals("POWDERBLUE")) {

                    tvBook.setText(R.string.highlight);
                } else {

                    // A user-made tag shows its own name.
                    tvBook.setText(bookmarkTag);
                }

                tvColon.setText("");
                tvChapter.setText("");
                break;

            case SearchResult:

                String pSearchCriteria = getIntent().getStringExtra("SearchCriteria");
                // SearchCriteria has the form "range|text", and the title shows the part after the
                // first '|'. "X,Y|grace" shows the search-result title followed by ": grace".
                String[] args = pSearchCriteria.split("\\|");

                txt = getResources().getString(R.string.title_search_result);
                txt = txt + ": " + args[1];
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;

            case SelectCompare:

                txt = getResources().getString(R.string.menu_open_compare);
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;


            case SideBySideReference:

                txt = getResources().getString(R.string.compare);
                tvBook.setText(txt);
                tvColon.setText("");
                tvChapter.setText("");
                break;

            case StrongNumberDictionary:

                // ByStrongNumber defaults to true, as in showStrongNumberDictionary. When it is
                // false, the title comes from MetaDataDisplayText instead of the Strong number.
                boolean blnCompareByStrongNumber = getIntent().getBooleanExtra("ByStrongNumber", true);
                if (blnCompareByStrongNumber) {

                    txt = getIntent().getStringExtra("StrongNumber");
                    tvBook.setText("SN - " + txt);
                } else {

                    String strBookName1 = getIntent().getStringExtra("MetaDataDisplayText");

                    tvBook.setText(strBookName1);
                }

                tvColon.setText("");
                tvChapter.setText("");
                break;

        }
    }

    /**
     * Also refreshes versionName, which onResume compares against to decide whether to reload.
     */
    public void updateVersionLabel() {

        versionName = BibleRepository.getCurrentBibleName();
        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        tvVersionName.setText(versionName);
    }

    @Override
    public void openStrongNumber(String pBibleShortName, VerseRef pVerseRef, String pTitle) {

        // The intent comes from AppUtils.createStrongIntent. It is started without a request code,
        // so no result comes back here.
        Intent intent = AppUtils.createStrongIntent(this, pBibleShortName, pVerseRef, pTitle);
        startActivity(intent);
    }

    /**
     * Reads the DisplayContext extra and dispatches to the matching show method; with no extra, it
     * opens book-chapter reading. Contexts other than book-chapter reading set the chapter to 0
     * because they show a single page, page 0. loadContent calls this method, and so do the bible
     * order, inline header and settings results, so it must rebuild the pager from the intent and
     * the current fields alone.
     */
    private void applyIntentContext() {

        Intent intent = getIntent();

        String strDisplayContext = intent.getStringExtra("DisplayContext");
        if (strDisplayContext == null) {

            // With no context and no book yet, the latest reading-history entry supplies the book
            // and chapter. If a book is already held, that book and chapter are reopened.
            if (lvBookKey == null) {
                VerseRef vr = BibleRepository.readingHistory.latest();
                setBookKey(vr.getBook());
                setChapterNumber(vr.getChapter());
            }

            gotoBookChapter(lvBookKey, lvCurrentChapterNumber, true);
        } else if (strDisplayContext.equals(DisplayContext.BookChapter.toString())) {

            String strBookKey = intent.getStringExtra("BookKey");
            int intChapterIndex = intent.getIntExtra("ChapterNumber", 1);
            // VerseNumber defaults to -999, meaning no verse to scroll to.
            int intVerseIndex = intent.getIntExtra("VerseNumber", -999);

            setBookKey(strBookKey);
            setChapterNumber(intChapterIndex);
            lvVerseNumber = intVerseIndex;

            // A launch from the daily verse widget also selects that verse. Verse numbers of 0 or
            // less are ignored.
            boolean blnDailyWidget = intent.getBooleanExtra("DailyWidget", false);
            if (blnDailyWidget && intVerseIndex > 0) {
                VerseRef vr = new VerseRef(strBookKey, intChapterIndex, intVerseIndex);
                BibleRepository.selectedVerses.add(vr);
            }

            gotoBookChapter(lvBookKey, lvCurrentChapterNumber, true);
        } else if (strDisplayContext.equals(DisplayContext.Bookmark.toString())) {

            String pBookmarkPath = intent.getStringExtra("BookmarkPath");
            TagGroup tagGroup = TagGroup.findByPath(pBookmarkPath);
            // A path that matches no group closes the screen.
            if (tagGroup == null) {
                finish();
            } else {
                setChapterNumber(0);
                showBookmark(tagGroup);
            }
        } else if (strDisplayContext.equals(DisplayContext.SearchResult.toString())) {

            String pSearchCriteria = getIntent().getStringExtra("SearchCriteria");
            boolean blnSearchNotes = getIntent().getBooleanExtra("SearchNotes", false);
            setChapterNumber(0);
            showSearchResults(pSearchCriteria, blnSearchNotes);
        } else if (strDisplayContext.equals(DisplayContext.AllPhotos.toString())) {

            showAllPhotos();
            setChapterNumber(0);
        } else if (strDisplayContext.equals(DisplayContext.AllNotes.toString())) {

            setChapterNumber(0);
            showAllNotes();
        } else if (strDisplayContext.equals(DisplayContext.TreasuryOfScriptureKnowledge.toString())) {

            showTreasuryOfScriptureKnowledge();
            updateTitleBar();
        } else if (strDisplayContext.equals(DisplayContext.LocationVerses.toString())) {

            setChapterNumber(0);
            showLocationVerses();
        } else if (strDisplayContext.equals(DisplayContext.BookHeader.toString())) {

            setChapterNumber(0);
            // Shows the header page of the book already held in lvBookKey.
            showBookHeader(lvBookKey);
        } else if (strDisplayContext.equals(DisplayContext.StrongNumberDictionary.toString())) {

            setChapterNumber(0);
            showStrongNumberDictionary();
        } else if (strDisplayContext.equals(DisplayContext.SideBySideReference.toString())) {

            setChapterNumber(0);
            showSideBySideReference();
        } else if (strDisplayContext.equals(DisplayContext.SelectCompare.toString())) {
            setChapterNumber(0);
            showSelectCompare();
        }
    }

    /**
     * Parses the '|'-joined keys made by openCompareActivity, sorts them, groups neighbours into
     * ranges and shows them on page 0. It then clears BibleRepository.selectedVerses.
     */
    private void showSelectCompare() {

        lvDisplayContext = DisplayContext.SelectCompare;

        String vs = getIntent().getStringExtra("VerseList");
        List<VerseRef> vlist = new ArrayList<VerseRef>();
        // String.split drops trailing empty pieces, so the final '|' adds nothing. The check skips
        // empty pieces elsewhere, such as the one between "||".
        for (String v : vs.split("\\|")) {

            if (!v.equals("")) {
                vlist.add(VerseRef.parse(v));
            }
        }

        // Sorted before grouping, as in the other list views, so groupVerses sees verses in verse
        // order.
        Collections.sort(vlist);

        ArrayList<VerseRange> rlist = VerseRange.groupVerses(vlist);
        vpAdapter.setSelectCompareVerses(rlist);
        setPagerItem(0, false);
        onDataLoaded(0);
        updateChapterSeekBar();
        BibleRepository.selectedVerses.clear();
    }

    /**
     * Gathers the verses for the Strong's view in one of two ways: by searching a named Bible for
     * a Strong number, or by parsing a ';'-separated verse list. It then removes duplicates, sorts
     * the verses and groups them into ranges on page 0.
     */
    private void showStrongNumberDictionary() {

        lvDisplayContext = DisplayContext.StrongNumberDictionary;

        List<VerseRef> vlist = new ArrayList<VerseRef>();

        boolean blnCompareByStrongNumber = getIntent().getBooleanExtra("ByStrongNumber", true);
        if (blnCompareByStrongNumber) {

            String strUsedByBible = getIntent().getStringExtra("BibleKey");
            String strsn = getIntent().getStringExtra("StrongNumber");

            // An unknown Bible name leaves the list empty, so the page shows no verses.
            Book bible = BibleRepository.findBibleByName(strUsedByBible);
            if (bible != null) {

                try {

                    vlist = bible.searchSn(strsn);

                } catch (FileNotFoundException e) {

                    // A FileNotFoundException from the search leads to a warning that offers the
                    // download screen; Cancel closes this screen.
                    AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                    b.setIcon(R.drawable.ic_warning);
                    b.setTitle(R.string.warning);
                    b.setCancelable(false);
                    b.setMessage(R.string.msg_need_to_download_latest_bible_zip);

                    b.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent;
                            intent = new Intent(MainActivity.this, BibleDownloadActivity.class);
                            startActivityForResult(intent, RequestCode.OptionMenuDownload.ordinal());
                        }
                    });
                    b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MainActivity.this.finish();
                        }
                    });
                    dialog = b.show();
                    finish();
                }
            }
        } else {

            // VerseListData holds keys separated by ';'. Every piece is parsed, with no check for
            // empty pieces.
            String vs = getIntent().getStringExtra("VerseListData");
            for (String v : vs.split(";")) {

                vlist.add(VerseRef.parse(v));
            }
        }
        // Passing the list through a HashSet drops repeated verses, and sorting then restores
        // verse order. "a;b;a" becomes the two verses a and b, in order.
        Set<VerseRef> set = new HashSet<VerseRef>(vlist);
        vlist = new ArrayList<VerseRef>(set);
        Collections.sort(vlist);

        ArrayList<VerseRange> rlist = VerseRange.groupVerses(vlist);
        vpAdapter.setStrongNumberVerses(rlist);
        setPagerItem(0, false);
        onDataLoaded(0);
    }

    /**
     * Shows the references that BibleRepository.getContentReferences returns for the verse in
     * VerseKey, already grouped into ranges, on page 0.
     */
    private void showSideBySideReference() {

        lvDisplayContext = DisplayContext.SideBySideReference;

        ArrayList<VerseRange> rlist;
        VerseRef pVerseRef;
        String strVerseKey = getIntent().getStringExtra("VerseKey");

        pVerseRef = VerseRef.parse(strVerseKey);

        rlist = BibleRepository.getContentReferences(pVerseRef);

        vpAdapter.setSideBySideReferences(rlist);
        setPagerItem(0, false);
        onDataLoaded(0);
        updateChapterSeekBar();
    }

    /**
     * Shows the header page of the given book on page 0 and stores that book as the one being
     * read.
     */
    private void showBookHeader(String pBookKey) {

        lvDisplayContext = DisplayContext.BookHeader;

        lvBookKey = pBookKey;
        setChapterNumber(0);
        vpAdapter.setBookHeader(pBookKey);
        setPagerItem(0, false);
        onDataLoaded(0);
    }

    /**
     * Runs the search described by pSearchCriteria and shows the hits on page 0, or closes the
     * screen with a toast. The criteria string is "begin,end|query". For "X,Y|grace" the range
     * runs from book code X to Y and the query is "grace". A notes search fills a verse list. A
     * text search fills a TreeMap keyed by VerseRef, so its hits arrive ordered by verse.
     */
    private void showSearchResults(final String pSearchCriteria, boolean pSearchNotes) {

        lvDisplayContext = DisplayContext.SearchResult;

        TreeMap<VerseRef, Bookmark> chMap = new TreeMap<VerseRef, Bookmark>();
        ArrayList<VerseRef> vlist = new ArrayList<VerseRef>();

        String[] paras = pSearchCriteria.split("\\|");
        String strRange = paras[0];
        String strSearchText = paras[1];
        String[] renPara = strRange.split(",");
        String strBeginCode = renPara[0];
        String strEndCode = renPara[1];

        int intCount;

        SearchFilter sf = new SearchFilter();
        // A query the filter cannot parse is reported with the same empty-result toast.
        if (!sf.parseQuery(strSearchText)) {
            String strMsg = getResources().getString(R.string.msg_error_empty_result);
            Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
            this.finish();
        } else {

            if (pSearchNotes) {

                intCount = VerseRangeSearch.searchVerses(strBeginCode, strEndCode, sf, vlist);
            } else {

                intCount = BibleRepository.getCurrentBible().loadVerses(strBeginCode, strEndCode, sf, chMap);
            }

            // The count decides the outcome. 0 closes with the empty-result toast. Anything from 1
            // to maxCount - 1 shows the hits and a count toast. A count equal to maxCount or above
            // closes with the too-big toast.
            if (intCount == 0) {

                String strMsg = getResources().getString(R.string.msg_error_empty_result);
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
                this.finish();
            } else if (intCount < AppUtils.maxCount) {

                // Notes hits are grouped into ranges. Text hits go to the adapter page by page.
                // Both are passed the same filter.
                if (pSearchNotes) {
                    ArrayList<VerseRange> rlist = VerseRange.groupVerses(vlist);
                    vpAdapter.setSearchResults(rlist, sf);
                } else {

                    vpAdapter.setSearchResultsByPage(chMap, sf);
                }

                setPagerItem(0, false);
                onDataLoaded(0);
                String strMsg = getResources().getString(R.string.pattern_message_total_search_words_in_range, String.valueOf(intCount));
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
            } else {

                String strMsg = getResources().getString(R.string.msg_this_search_is_too_big, String.valueOf(AppUtils.maxCount));
                Toast.makeText(this, strMsg, Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
    }

    /**
     * Lists the verses LocationCache holds for LocationKey, grouped into ranges on page 0. The
     * location's display name is parsed as a query and passed as the adapter's filter. If it does
     * not parse, the list is shown with no filter.
     */
    private void showLocationVerses() {

        lvDisplayContext = DisplayContext.LocationVerses;

        String pLocationKey = getIntent().getStringExtra("LocationKey");
        String pSearchText = getIntent().getStringExtra("LocationNameWithLanguage");

        ArrayList<VerseRange> rlist = VerseRange.groupVerses(new ArrayList<VerseRef>(LocationCache.getVersesAtLocation(pLocationKey)));

        SearchFilter sf = new SearchFilter();
        if (sf.parseQuery(pSearchText)) {

            vpAdapter.setLocationVerses(rlist, sf);
        } else {
            vpAdapter.setLocationVerses(rlist, null);
        }

        setPagerItem(0, false);
        onDataLoaded(0);
    }

    /**
     * Opens the notes editor for one verse. A RESULT_OK refreshes the pager through the Notes
     * branch of onActivityResult.
     */
    @Override
    public void openVerseNotes(final VerseRef pVerseRef) {

        Intent intent;

        intent = new Intent(this, NotesActivity.class);

        intent.putExtra("BookKey", pVerseRef.getBook());
        intent.putExtra("ChapterNumber", pVerseRef.getChapter());
        intent.putExtra("VerseNumber", pVerseRef.getVerse());

        startActivityForResult(intent, RequestCode.Notes.ordinal());
    }

    /**
     * Asks BibleRepository.fillMapList for the map and photo entries of the current book. A single
     * entry opens the map at once. Otherwise a chooser lists them: entry 0 is the map, and entry n
     * opens the maps-pack photo pager at position n - 1, so entry 3 starts at photo 2. Any
     * exception is reported and no screen opens.
     */
    private void showPhotoMapChooser(final boolean blnPhoneDefault) {

        try {

            ArrayList<String> pmlist = new ArrayList<String>();
            ArrayList<String> chooseLabels = new ArrayList<String>();

            BibleRepository.fillMapList(lvBookKey, pmlist, chooseLabels);

            if (pmlist.size() == 1) {

                openBibleMap(blnPhoneDefault);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                builder.setIcon(R.drawable.ic_bible_map);
                builder.setTitle(R.string.title_choose_map_photo);

                builder.setItems(pmlist.toArray(new String[0]), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {

                            openBibleMap(blnPhoneDefault);
                        } else {
                            Intent intent;
                            intent = new Intent(MainActivity.this, PhotoPagerViewActivity.class);
                            intent.putExtra("StartPosition", which - 1); // Extra zero for map
                            intent.putExtra("UseMapsPack", true);
                            // The book key is passed as a filter only in book-chapter reading.
                            if (lvDisplayContext == DisplayContext.BookChapter) {
                                intent.putExtra("BookKey", lvBookKey);
                            }
                            startActivity(intent);
                        }
                    }
                });

                dialog = builder.show();
            }
        } catch (Exception e) {
            AppUtils.reportException(e);
        }
    }

    /**
     * Collects the tag groups that hold any selected verse, lets the user tick some, and removes
     * every selected verse from each ticked group. The TreeSet merges groups shared by several
     * verses and gives a stable order, so a dialog index maps back through the tags array. With no
     * selection nothing happens; with no groups a short toast says so.
     */
    private void removeBookmarks() {

        final ArrayList<VerseRef> verses = new ArrayList<VerseRef>();
        int intCount = collectSelectedVerses(verses);
        if (intCount == 0) {
            return;
        }

        Set<TagGroup> tlist = new TreeSet<TagGroup>();

        for (VerseRef v : verses) {

            Set<TagGroup> tgs = TagGroup.getGroupsForVerse(v);
            if (tgs == null || tgs.size() == 0) {
                continue;
            } else {

                tlist.addAll(tgs);
            }
        }

        if (tlist.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.msg_no_bookmarks_for_current_verses), Toast.LENGTH_SHORT).show();
            return;
        }

        final TagGroup[] tags = new TagGroup[tlist.size()];
        final String[] titles = new String[tlist.size()];
        final boolean[] selected = new boolean[tlist.size()];

        int intIndex = 0;
        for (TagGroup tg : tlist) {

            tags[intIndex] = tg;
            titles[intIndex] = tg.getName();
            selected[intIndex] = false;
            intIndex++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setTitle(getResources().getString(R.string.msg_choose_bookmarks_to_remove));

        // Ticks are not acted on as they change. The Remove button reads them from the list view.
        builder.setMultiChoiceItems(titles, selected, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            }
        });

        String strBtnText = getResources().getString(R.string.action_remove);
        builder.setPositiveButton(strBtnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog alertDialog = (AlertDialog) dialog;
                // The array holds an entry for each item the user touched. Ticking items 0 and 2
                // and then unticking 2 leaves {0: true, 2: false}, so only group 0 loses the
                // verses.
                SparseBooleanArray checkedRecords = alertDialog.getListView().getCheckedItemPositions();

                int intRemovedGroupCount = 0;
                int key;
                for (int n = 0; n < checkedRecords.size(); n++) {

                    // unchecked items stay in the array with a false value
                    if (!checkedRecords.valueAt(n)) {
                        continue;
                    }

                    key = checkedRecords.keyAt(n);

                    TagGroup tagGroup = tags[key];
                    for (VerseRef v : verses) {
                        tagGroup.removeVerse(v);
                    }
                    intRemovedGroupCount++;
                }

                // Saving, clearing the selection and refreshing happen only when at least one
                // group was ticked.
                if (intRemovedGroupCount == 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_no_bookmarks_are_removed), Toast.LENGTH_SHORT).show();
                } else {
                    BibleRepository.getTagGroups().save();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_selected_bookmark_removed), Toast.LENGTH_SHORT).show();
                    applySelectionAction(1);
                    vpAdapter.notifyDataSetChanged2();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_no_bookmarks_are_removed), Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        dialog = builder.show();
    }

    /**
     * The menu key opens the drawer. Back first closes an open drawer; otherwise it drops this
     * chapter's selection and then either asks before closing a task root or closes with
     * RESULT_OK. The volume keys page the current verse list unless music is playing. Any other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {

            mMenuDrawer.openMenu(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mMenuDrawer != null) {

                // Back while the drawer is open or opening only closes it.
                int drawerState = mMenuDrawer.getDrawerState();
                if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                    return true;
                }
            }

            if (lvDisplayContext != null) {

                Set<VerseRef> set;
                String strBookKey;
                int intChapterIndex;
                switch (lvDisplayContext) {

                    case BookChapter:

                        // Back in book-chapter view drops only the selection made in the chapter
                        // shown. Selections in other chapters survive.
                        if (lvDisplayContext.equals(MainActivity.DisplayContext.BookChapter)) {

                            strBookKey = lvBookKey;
                            intChapterIndex = lvCurrentChapterNumber;

                            set = new HashSet<>();

                            for (VerseRef vr : BibleRepository.selectedVerses) {
                                if (vr.getBook().equals(strBookKey) && vr.getChapter() == intChapterIndex) {

                                    set.add(vr);
                                }
                            }

                            BibleRepository.selectedVerses.removeAll(set);
                        }

                        break;

                    default:
                        break;
                }
            }

            // When this activity is the root of its task, the user must confirm with the replace
            // button before it closes. Otherwise it returns RESULT_OK to whatever started it and
            // closes.
            if (isTaskRoot()) {
                AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                b.setIcon(R.drawable.ic_warning);
                b.setTitle(R.string.warning);
                b.setMessage(R.string.msg_are_you_sure_regarding_new_task);
                b.setNegativeButton(R.string.btn_no, null);
                b.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
                dialog = b.show();
            } else {

                setResult(RESULT_OK);
                this.finish();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            try {

                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // While music plays, the volume keys keep their normal role.
                if (am.isMusicActive()) {
                    return super.onKeyDown(keyCode, event);
                }

                final ExpandableListView listView = getCurrentListView();
                // If no page is built yet, the key is still consumed.
                if (listView == null) {
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Scrolls by 80% of the list height, so some rows stay in view: a
                            // 1000-pixel list moves 800 pixels, upward for volume up. The
                            // zero-delay post runs the scroll from the message queue after this
                            // key event returns.
                            int intScroll = (int) (listView.getHeight() * 0.8);
                            ListScrollHelper.smoothScrollListBy(listView, intScroll * -1);
                        }
                    }, 0);
                } else {

                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            int intScroll = (int) (listView.getHeight() * 0.8);
                            ListScrollHelper.smoothScrollListBy(listView, intScroll);
                        }
                    }, 0);
                }
            } catch (Exception ignored) {
            }

            // The volume keys are consumed whether or not the scroll worked, so the volume does
            // not change while reading.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches onKeyDown: volume key releases are consumed unless music is playing, so neither the
     * press nor the release reaches the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am.isMusicActive()) {
                return super.onKeyUp(keyCode, event);
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Wraps the given layout in a left-side drawer that sits behind the content, with the
     * navigation menu as its panel, and points every menu button at mItemClickListener. On any
     * exception it reports it and returns false, and onCreate then sets the layout directly.
     */
    private boolean setupMenuDrawer(int id) {

        try {

            mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
            mMenuDrawer.setContentView(id);
            mMenuDrawer.setMenuView(R.layout.navigation_menu);

            findViewById(R.id.btn_select_bookmark).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_reading_plan).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_view_verse_with_notes).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_view_all_photos).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_view_reading_history).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_search_bible).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_bible_map).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_hymns).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_share).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_setting).setOnClickListener(mItemClickListener);
            findViewById(R.id.btn_bible_download).setOnClickListener(mItemClickListener);

            return true;
        } catch (Exception e) {
            AppUtils.reportException(e);

            return false;
        }
    }

    /**
     * Shows every verse in BibleRepository.profileVerses on page 0, copied into a new list, sorted
     * and grouped into ranges.
     */
    private void showAllNotes() {

        lvDisplayContext = DisplayContext.AllNotes;

        List<VerseRef> tagverse = new ArrayList<VerseRef>();
        tagverse.addAll(BibleRepository.profileVerses);
        Collections.sort(tagverse);

        ArrayList<VerseRange> rlist = VerseRange.groupVerses(tagverse);

        vpAdapter.setAllNotes(rlist);

        setPagerItem(0, false);
        onDataLoaded(0);
    }

    /**
     * Adds the selected verses to the chosen group. A group that is a child of
     * BibleRepository.bookmarkTagGroups is treated as a highlight color and handled by name
     * through addHighlightColor. Any other group gets the verses directly, the selection is
     * cleared and a toast gives the count and group name. The tag groups are saved either way.
     */
    private void addVersesToBookmark(final TagGroup tg) {

        if (BibleRepository.bookmarkTagGroups.containsChild(tg)) {

            addHighlightColor(tg.getName());
        } else {
            ArrayList<VerseRef> verses = new ArrayList<VerseRef>();
            int intCount = collectSelectedVerses(verses);
            if (intCount > 0) {

                tg.addVerses(verses);
                applySelectionAction(1);
                vpAdapter.notifyDataSetChanged2();
                String strMsg = getResources().getString(R.string.msg_bookmarks_added, String.valueOf(intCount), tg.getName());
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
            }
        }

        BibleRepository.getTagGroups().save();
    }

    /**
     * Opens the bookmark chooser only when SettingsUtil.allAdvanced accepts every selected verse;
     * otherwise it shows the share dialog. The chosen group returns in the BookmarkAdd branch,
     * which collects the selection again from the page.
     */
    private void addSelectedToBookmark() {

        ArrayList<VerseRef> verses = new ArrayList<VerseRef>();
        if (collectSelectedVerses(verses) == 0) {
            return;
        }

        if (SettingsUtil.allAdvanced(verses)) {

            Intent intent = new Intent(this, BookmarkActivity.class);
            intent.putExtra("Title", getResources().getString(R.string.title_add_bookmark));
            intent.putExtra("BookmarkOperation", BookmarkActivity.BookmarkMode.ChooseToAddVerse.ordinal());
            startActivityForResult(intent, RequestCode.BookmarkAdd.ordinal());
        } else {
            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "AddBookmark");
        }
    }

    /**
     * In book-chapter reading, fills the gap between the first and last selected verses. The first
     * loop finds the first and last selected non-header items. The second marks every item whose
     * verse hashCode lies between those two verses' hash codes, both ends included. With no
     * selection nothing changes.
     */
    private void selectChapterRange() {

        if (lvDisplayContext == MainActivity.DisplayContext.BookChapter) {

            VerseRef vStartVerse = null;
            VerseRef vEndVerse = null;

            ExpandableListView listView = getCurrentListView();
            if (listView == null) {

                return;
            }
            List<Bookmark> flist;
            VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

            flist = vmAdapter.getItems();
            for (Bookmark bk : flist) {

                if (bk.isHeaderLike()) {
                    continue;
                }

                // The first selected item sets both ends; later selected items move only the end.
                if (vStartVerse == null && bk.isFavorite()) {
                    vStartVerse = bk.getVerse();
                    vEndVerse = vStartVerse;
                }

                if (vStartVerse != null & bk.isFavorite()) {

                    vEndVerse = bk.getVerse();
                }
            }

            if (vStartVerse == null) {
                return;
            }

            for (Bookmark bk : flist) {

                if (bk.getVerse().hashCode() >= vStartVerse.hashCode() && bk.getVerse().hashCode() <= vEndVerse.hashCode()) {

                    bk.setFavorite(true);
                }
            }

            vmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the verse of every item in the chapter named by lvBookKey and lvCurrentChapterNumber,
     * whatever the display context, and returns the item count.
     */
    private int collectCurrentChapterVerses(ArrayList<VerseRef> pSelectedVerses) {

        ArrayList<Bookmark> flist = BibleRepository.getCurrentBible().getChapters(lvBookKey).getChapter(lvCurrentChapterNumber).getItems();
        for (Bookmark b : flist) {
            pSelectedVerses.add(b.getVerse());
        }

        return flist.size();
    }


    /**
     * Reads the selection from the current page's list: non-header items whose favorite flag is
     * set are appended in list order and counted. It returns 0 when no page is built yet. The
     * bookmark, highlight, copy, share and map actions all start here, so they act only on the
     * page in view.
     */
    private int collectSelectedVerses(ArrayList<VerseRef> pSelectedVerses) {

        ExpandableListView listView = getCurrentListView();
        if (listView == null) {

            return 0;
        }
        VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

        List<Bookmark> flist = vmAdapter.getItems();
        int intCount = 0;
        for (Bookmark bk : flist) {

            if (!bk.isHeaderLike() && bk.isFavorite()) {
                pSelectedVerses.add(bk.getVerse());
                intCount++;
            }
        }

        return intCount;
    }

    /**
     * Shares either the selected verses or the whole chapter as plain text through the system
     * chooser. When there is nothing to share, no chooser opens. The text comes from grouping the
     * verses into ranges and formatting them with their verse text.
     */
    private void shareSelectedVerses(boolean blnFromSelection) {

        ArrayList<VerseRef> verses = new ArrayList<VerseRef>();
        int intCount;

        if (blnFromSelection) {
            intCount = collectSelectedVerses(verses);
        } else {

            intCount = collectCurrentChapterVerses(verses);
        }
        if (intCount == 0) {

            return;
        }

        String txt = VerseRange.formatWithText(VerseRange.groupVerses(verses));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, txt);

        if (blnFromSelection) {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share_header)));
        } else {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share_chapter)));
        }
    }

    /**
     * Copies the selected verses, or with false the whole chapter, to the clipboard, then shows a
     * count toast and clears the shared selection. From Honeycomb on it uses the framework
     * clipboard class; before that, the older text clipboard.
     */
    @SuppressLint("NewApi")
    private void copySelectedVerses(boolean blnCopySelection) {

        ArrayList<VerseRef> verses = new ArrayList<VerseRef>();
        int intCount;
        if (blnCopySelection) {
            intCount = collectSelectedVerses(verses);
        } else {
            intCount = collectCurrentChapterVerses(verses);
        }
        if (intCount == 0) {
            return;
        }

        String txt = VerseRange.formatWithText(VerseRange.groupVerses(verses));

        if (BibleRepository.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", txt);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(txt);
        }

        String strMsg = getResources().getString(R.string.msg_copy_done, String.valueOf(intCount));
        Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();

        BibleRepository.selectedVerses.clear();
        ExpandableListView listView = getCurrentListView();
        VerseExpandableListAdapter adapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes the selected verses out of their tag groups through TagGroup.removeVerses, then clears
     * the selection, refreshes the pager and saves the tag groups.
     */
    private void removeHighlights() {

        ArrayList<VerseRef> vlist = new ArrayList<VerseRef>();
        int intCount = collectSelectedVerses(vlist);
        if (intCount == 0) {
            return;
        }

        TagGroup.removeVerses(vlist);

        applySelectionAction(1);
        vpAdapter.notifyDataSetChanged2();
        BibleRepository.getTagGroups().save();
    }

    /**
     * Keeps the group's name for the title bar and shows its verses on page 0.
     */
    private void showBookmark(TagGroup bookmark) {

        lvDisplayContext = DisplayContext.Bookmark;

        bookmarkTag = bookmark.getName();

        vpAdapter.setBookmarks(bookmark);
        setPagerItem(0, false);
        onDataLoaded(0);
    }

    /**
     * Asks a camera app to write a photo into the verse's image file. From Android N on, a content
     * URI from the FileProvider authority is passed, because file URIs may not be shared across
     * apps there; older versions get the file URI. The Camera result branch reads
     * BibleRepository.currentVerse, set earlier by the verse menu.
     */
    private void takePhoto(VerseRef pVerseRef) {

        if (SettingsUtil.isAdvancedType(pVerseRef)) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = BibleRepository.getImageFile(pVerseRef);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri savedFileUri = FileProvider.getUriForFile(this, "com.lorrovio.biblebookmarkfree.files", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, savedFileUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }

            startActivityForResult(intent, RequestCode.Camera.ordinal());
        } else {
            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "TakePhoto");
        }
    }

    /**
     * Opens an image picker. The ImportPhoto branch copies the chosen stream into the image file
     * of BibleRepository.currentVerse.
     */
    private void importPhoto(VerseRef pVerseRef) {

        if (SettingsUtil.isAdvancedType(pVerseRef)) {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, RequestCode.ImportPhoto.ordinal());
        } else {
            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "ImportPhoto");
        }
    }

    private void openCrossReference(VerseRef pVerseRef) {

        // createTreasuryIntent may return null, and then nothing opens.
        Intent intent = AppUtils.createTreasuryIntent(getApplicationContext(), pVerseRef);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows the '|'-separated cross-reference keys from the intent's VerseList as ranges on page
     * 0. Unlike the other lists they are not sorted first, so the ranges follow the stored order.
     * moveVerse calls this again after it rewrites VerseList.
     */
    private void showTreasuryOfScriptureKnowledge() {

        lvDisplayContext = DisplayContext.TreasuryOfScriptureKnowledge;

        String vs = getIntent().getStringExtra("VerseList");

        List<VerseRef> vlist = new ArrayList<VerseRef>();
        for (String v : vs.split("\\|")) {
            if (!v.equals("")) {
                vlist.add(VerseRef.parse(v));
            }
        }

        ArrayList<VerseRange> rlist = VerseRange.groupVerses(vlist);

        vpAdapter.setTreasuryVerses(rlist);
        setPagerItem(0, false);
        onDataLoaded(0);
        updateChapterSeekBar();
    }

    /**
     * Shows every verse in BibleRepository.imageVerses on page 0, copied, sorted and grouped into
     * ranges.
     */
    private void showAllPhotos() {

        lvDisplayContext = DisplayContext.AllPhotos;

        List<VerseRef> tagverse = new ArrayList<VerseRef>();
        tagverse.addAll(BibleRepository.imageVerses);
        Collections.sort(tagverse);

        ArrayList<VerseRange> rlist = VerseRange.groupVerses(tagverse);

        vpAdapter.setAllPhotos(rlist);

        setPagerItem(0, false);
        onDataLoaded(0);
    }

    /**
     * Moves the selected verses into the color group named pColorName. It first calls
     * TagGroup.removeVerses on them, then adds them to that child of
     * BibleRepository.bookmarkTagGroups, then rebuilds the color index so the index sees the new
     * membership. It is gated by SettingsUtil.allAdvanced and ends by clearing the selection,
     * refreshing and saving.
     */
    private void addHighlightColor(String pColorName) {

        ArrayList<VerseRef> vlist = new ArrayList<VerseRef>();
        int intCount = collectSelectedVerses(vlist);
        if (intCount == 0) {
            return;
        }

        if (SettingsUtil.allAdvanced(vlist)) {

            TagGroup.removeVerses(vlist);

            TagGroup tag = BibleRepository.bookmarkTagGroups.getChildNamed(pColorName);
            tag.addVerses(vlist);

            TagGroup.rebuildColorIndex();

            applySelectionAction(1);
            vpAdapter.notifyDataSetChanged2();
            BibleRepository.getTagGroups().save();
        } else {
            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "AddHightlight");
        }
    }

    /**
     * Offers two editors for the verse: index 0 opens the notes editor and index 1 the inline
     * header editor. Each returns to its own result branch. It is gated by
     * SettingsUtil.isAdvancedType.
     */
    private void showNotesDialog(final VerseRef pVerseRef) {

        if (SettingsUtil.isAdvancedType(pVerseRef)) {
            String inline = getResources().getString(R.string.title_edit_inline_header);
            String header = getResources().getString(R.string.title_edit_notes);

            final CharSequence[] items = {header, inline};

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            builder.setTitle(items[0] + " / " + items[1]);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Intent intent;

                    if (item == 0) {
                        intent = new Intent(MainActivity.this, NotesActivity.class);
                        intent.putExtra("BookKey", pVerseRef.getBook());
                        intent.putExtra("ChapterNumber", pVerseRef.getChapter());
                        intent.putExtra("VerseNumber", pVerseRef.getVerse());

                        startActivityForResult(intent, RequestCode.Notes.ordinal());
                    } else {
                        intent = new Intent(MainActivity.this, InlineHeaderActivity.class);
                        intent.putExtra("BookKey", pVerseRef.getBook());
                        intent.putExtra("ChapterNumber", pVerseRef.getChapter());
                        intent.putExtra("VerseNumber", pVerseRef.getVerse());
                        startActivityForResult(intent, RequestCode.InlineHeader.ordinal());
                    }

                }
            });

            dialog = builder.show();
        } else {
            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "AddNotes");
        }

    }

    /*
     * 0 = select all, 1 = clear the selection, 2 = invert the selection
     */
    private void applySelectionAction(int pAction) {

        ExpandableListView listView = getCurrentListView();
        if (listView == null) {
            return;
        }
        VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

        List<Bookmark> flist;

        switch (pAction) {

            // Select-all and invert act on the favorite flags of the non-header items on the
            // current page.
            case 0:
            case 2:

                flist = vmAdapter.getItems();

                for (Bookmark bk : flist) {

                    if (!bk.isHeaderLike()) {

                        switch (pAction) {

                            case 0:
                                bk.setFavorite(true);
                                break;
                            case 1:
                                bk.setFavorite(false);
                                break;
                            case 2:
                                bk.toggleFavorite();
                                break;
                        }
                    }
                }

                break;

            // Clearing works on the shared BibleRepository.selectedVerses, not on the items.
            case 1:
                BibleRepository.selectedVerses.clear();
                break;

        }

        // Redraws the page in every case, so the checkmarks match the new state.
        vmAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selection menu. The range entry at index 4 exists only in book-chapter reading, so
     * indices 0 to 3 mean the same in both lists.
     */
    private void showAppropriateContextMenu() {

        CharSequence[] items;

        if (lvDisplayContext == DisplayContext.BookChapter) {
            items = new CharSequence[]{getResources().getString(R.string.menu_select_all_header), getResources().getString(R.string.menu_select_none_header), getResources().getString(R.string.menu_invert_all_header), getResources().getString(R.string.menu_open_compare), getResources().getString(R.string.menu_select_range_header)};
        } else {
            items = new CharSequence[]{getResources().getString(R.string.menu_select_all_header), getResources().getString(R.string.menu_select_none_header), getResources().getString(R.string.menu_invert_all_header), getResources().getString(R.string.menu_open_compare)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    applySelectionAction(0);
                } else if (which == 1) {
                    applySelectionAction(1);
                } else if (which == 2) {
                    applySelectionAction(2);
                } else if (which == 3) {
                    openCompareActivity();
                } else if (which == 4) {
                    selectChapterRange();
                }
            }
        });

        dialog = builder.show();
    }

    /**
     * When the package checked in the code is installed, shows a warning whose OK button starts
     * the system uninstall screen for the package in the URI. A failure to start it is ignored.
     */
    private void showOldAppUninstallDialog() {

        if (SettingsUtil.isPackageInstalled(getApplicationContext(), "com.lorrovio.biblebookmark")) {
            AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
            b.setIcon(R.drawable.ic_warning);
            b.setTitle(R.string.warning);
            b.setMessage(R.string.you_free_trial_app_installed);

            b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        Uri pack = Uri.parse("package:com.lorrovio.biblebookmarkfree");
                        Intent intent = new Intent(Intent.ACTION_DELETE, pack);
                        MainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });

            dialog = b.show();
        }
    }

    /**
     * The dialog cannot be dismissed by Back or by tapping outside. Its only button shares the app
     * and closes this screen.
     */
    private void showShareAndExitDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        b.setIcon(R.drawable.ic_warning);
        b.setTitle(R.string.warning);
        b.setCancelable(false);
        b.setMessage(R.string.msg_do_you_want_to_share_before_exit);

        b.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ShareUtils.shareApp(MainActivity.this, 2);
                MainActivity.this.finish();
            }
        });

        dialog = b.show();
    }

    private void showRateDialog() {

        // The rate prompt cannot be dismissed except by its buttons: No does nothing more, and
        // Rate hands off to ShareUtils.rateApp.
        AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        b.setIcon(R.drawable.ic_warning);
        b.setTitle(R.string.warning);
        b.setCancelable(false);
        b.setMessage(R.string.msg_please_rate_app);

        b.setNegativeButton(R.string.btn_no, null);

        b.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ShareUtils.rateApp(MainActivity.this);
            }
        });

        dialog = b.show();
    }

    /**
     * Loads the current Bible and builds the pager, then hands off to applyIntentContext. When
     * BibleRepository.init reports no Bible, only a warning that closes the screen is shown. Any
     * exception becomes an error dialog. The prompt dialog at the end is shown on every path.
     */
    private void loadContent() {

        VerseRef vr;

        try {

            boolean blnBibleAvaible = BibleRepository.init(this);
            if (blnBibleAvaible) {

                versionName = BibleRepository.getCurrentBibleName();

                // The flag drops as soon as the tour starts, so it runs once per load.
                // onTooltipTourFinished later decides whether it stays off.
                if (BibleRepository.showTooltipTour) {

                    BibleRepository.showTooltipTour = false;
                    try {

                        tooltipHelper = new TooltipTour(this, (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipRelativeLayout));
                        tooltipHelper.start();
                    } catch (Exception ex) {
                    }

                    // Adds the verse with book code MAT, chapter 1, verse 2 to
                    // BibleRepository.allVerses when the tour starts.
                    BibleRepository.allVerses.add(new VerseRef(BookCode.MAT.toString(), 1, 2));
                }

                // Only launches as task root are counted. The rate prompt appears on the 15th,
                // 150th and 300th.
                if (isTaskRoot()) {

                    BibleRepository.launchCount = BibleRepository.launchCount + 1;
                    if (BibleRepository.launchCount == 15 || BibleRepository.launchCount == 150 || BibleRepository.launchCount == 300) {
                        showRateDialog();
                    }
                }

                Intent intent = getIntent();

                String strDisplayContext;
                strDisplayContext = intent.getStringExtra("DisplayContext");
                // The cross-reference layout has a scrollable header with the verse text above the
                // pager, filled here from BookKey, ChapterNumber and VerseNumber.
                if (DisplayContext.TreasuryOfScriptureKnowledge.toString().equals(strDisplayContext)) {

                    String strBookKey = intent.getStringExtra("BookKey");
                    String bookName = BibleRepository.getCurrentBible().getBookNames().getBook(strBookKey).getName();

                    int intChapterIndex = intent.getIntExtra("ChapterNumber", 1);
                    int intVerseIndex = intent.getIntExtra("VerseNumber", 1);

                    setBookKey(strBookKey);
                    setChapterNumber(intChapterIndex);
                    lvVerseNumber = intVerseIndex;

                    vr = new VerseRef(strBookKey, intChapterIndex, intVerseIndex);

                    TextView tv = (TextView) this.findViewById(R.id.verse_results);

                    String strVerseText = String.format("%s %s:%s", bookName, intChapterIndex, intVerseIndex) + AppUtils.lineSeparator;
                    strVerseText += BibleRepository.getCurrentBible().getVerse(vr).getText();
                    tv.setMovementMethod(new ScrollingMovementMethod());
                    tv.setText(strVerseText);
                    // Special books use the custom typeface when one is loaded.
                    if (vr.isSpecialBook()) {
                        Typeface typeface = BibleRepository.customTypeface;
                        if (typeface != null) {
                            tv.setTypeface(typeface);
                        }
                    }
                }
                ivViewPager = (HackyViewPager) findViewById(R.id.view_pager);
                ivViewPager.setBackgroundColor(BibleRepository.settings.backgroundColor);
                ivViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int pChapterNumber) {

                        onPageChanged(pChapterNumber);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });

                // ViewPager fires onPageSelected only when the item changes. This callback covers
                // a current-chapter page that finishes updating in place, so the title, seek bar
                // and scroll still run.
                ivViewPager.setOnPageFinishUpdateListener(new HackyViewPager.OnPageFinishUpdateListener() {
                    @Override
                    void onPageFinishUpdate(int pChapterNumber) {

                        if (lvCurrentChapterNumber == pChapterNumber) {
                            onPageChanged(pChapterNumber);
                        }
                    }
                });

                // The adapter is created after the listeners are set and before
                // applyIntentContext, which fills it.
                vpAdapter = new ChapterPagerAdapter(this);
                ivViewPager.setAdapter(vpAdapter);

                applyIntentContext();
                updateVersionLabel();
            } else {

                AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                b.setIcon(R.drawable.ic_warning);
                b.setTitle(R.string.warning);
                b.setMessage(R.string.msg_no_bible_file);

                b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });

                dialog = b.show();
            }
        } catch (Exception e) {

            dialog = AppUtils.createErrorDialog(this, e);
            dialog.show();
        }

        AppUtils.showPromptDialog(this, false);
    }

    /**
     * Called by TooltipTour after its last tip. A finished tour stays off; the flag is saved at
     * once.
     */
    public void onTooltipTourFinished(boolean pFinished) {

        // pFinished true turns the tour off for later loads; false asks for it again. The
        // preferences are saved at once.
        BibleRepository.showTooltipTour = !pFinished;
        SettingsUtil.savePreferences(this);
    }

    /**
     * Shows the chapter seek bar and arrows only for book-chapter reading of a book that
     * SettingsUtil.isAdvancedTypeName accepts. Other books hide them with GONE; other contexts
     * hide the bar with INVISIBLE and the arrows with GONE. The bar appears only for books of more
     * than two chapters, with max set to the chapter count and progress at the current chapter, so
     * a 50-chapter book at chapter 7 gives max 50 and progress 7.
     */
    private void updateChapterSeekBar() {

        final SeekBar sbChapter = (SeekBar) findViewById(R.id.sb_chapter);
        final ImageView ivChapterSelectPrevious = (ImageView) findViewById(R.id.iv_chapter_select_previous);
        final ImageView ivChapterSelectNext = (ImageView) findViewById(R.id.iv_chapter_select_next);
        try {

            if (lvDisplayContext == DisplayContext.BookChapter) {
                if (SettingsUtil.isAdvancedTypeName(lvBookKey)) {

                    ivChapterSelectPrevious.setVisibility(View.VISIBLE);
                    ivChapterSelectNext.setVisibility(View.VISIBLE);

                    int intChapterCount = BibleRepository.getCurrentBible().getChapters(lvBookKey).getChapterCount();
                    if (intChapterCount <= 2) {
                        sbChapter.setVisibility(View.INVISIBLE);
                    } else {
                        sbChapter.setVisibility(View.VISIBLE);
                        sbChapter.setMax(intChapterCount);
                        sbChapter.setProgress(lvCurrentChapterNumber);
                        sbChapter.setVisibility(View.VISIBLE);

                        // Dragging changes only the chapter label. Releasing records the chapter
                        // in reading history and moves the pager to it. Each call installs a new
                        // listener whose starting value is the chapter current at that moment.
                        sbChapter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            int intSelectedChapterIndex = lvCurrentChapterNumber;

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                intSelectedChapterIndex = progress;
                                TextView tvChapterText = (TextView) MainActivity.this.findViewById(R.id.tv_bible_chapter);
                                tvChapterText.setText(String.valueOf(intSelectedChapterIndex));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                                BibleRepository.readingHistory.record(lvBookKey, intSelectedChapterIndex);
                                setPagerItem(intSelectedChapterIndex, false);
                            }
                        });
                    }
                } else {

                    sbChapter.setVisibility(View.GONE);
                    ivChapterSelectPrevious.setVisibility(View.GONE);
                    ivChapterSelectNext.setVisibility(View.GONE);
                }
            } else {

                sbChapter.setVisibility(View.INVISIBLE);
                ivChapterSelectPrevious.setVisibility(View.GONE);
                ivChapterSelectNext.setVisibility(View.GONE);
            }

            // A zero enableChapterScroll hides the seek bar and a zero enablePageUpDown hides the arrows,
            // whatever the view.
            if (BibleRepository.enableChapterScroll == 0) {
                sbChapter.setVisibility(View.INVISIBLE);
            }
            if (BibleRepository.enablePageUpDown == 0) {
                ivChapterSelectPrevious.setVisibility(View.INVISIBLE);
                ivChapterSelectNext.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

            AppUtils.reportException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Initialises Firebase Analytics for this context; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        try {

            // When AppUtils.isPremium is true, only the share-and-exit dialog is shown, and no
            // layout or content loads.
            boolean blnPremium = AppUtils.isPremium();
            if (blnPremium) {

                showShareAndExitDialog();
            } else {

                showOldAppUninstallDialog();
                Intent intent = getIntent();
                String strDisplayContext = intent.getStringExtra("DisplayContext");
                Log.d("BM", "onCreate:DisplayContext=" + strDisplayContext);
                // Cross-reference launches use the layout with the verse header, and all others
                // use the main layout. In both cases the drawer wrapper is tried first, with a
                // plain content view as the fallback.
                if (DisplayContext.TreasuryOfScriptureKnowledge.toString().equals(strDisplayContext)) {

                    boolean result = setupMenuDrawer(R.layout.activity_display_item);
                    if (!result) {
                        setContentView(R.layout.activity_display_item);
                    }
                } else {

                    boolean result = setupMenuDrawer(R.layout.activity_main);
                    if (!result) {

                        setContentView(R.layout.activity_main);
                    }
                }

                // Content loads now when the storage permission is held; otherwise it loads after
                // the answer reaches onRequestPermissionsResult.
                if (PermissionHelper.hasPermissions(this, storagePermissions)) {
                    loadContent();
                } else {
                    PermissionHelper.requestPermissions(this, RequestCode.RequestPermission.ordinal(), storagePermissions);
                }
            }
        } catch (Exception e) {

            dialog = AppUtils.createErrorDialog(this, e);
            dialog.show();
        }

    }

    /**
     * Runs for a page the pager settles on. It stores the page index as the chapter, which clears
     * a target left for another chapter, refreshes the title and seek bar, and scrolls to any
     * pending verse. Swiping from chapter 3 with target 10 to chapter 4 scrolls nowhere, because
     * setChapterNumber has reset the target to -999.
     */
    private void onPageChanged(int pChapterNumber) {

        setChapterNumber(pChapterNumber);
        updateTitleBar();
        updateChapterSeekBar();

        scrollToVerse(lvVerseNumber);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu's item ids go through handleMenuItem, the same switch as the drawer
        // buttons.
        menuInflater.inflate(R.menu.activity_main, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return handleMenuItem(item.getItemId());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RequestCode.RequestPermission.ordinal()) {

            // A result of 1 loads the content. -1 shows the denial message, whose OK opens the app
            // settings and closes this screen. Any other value does nothing here.
            int r = PermissionHelper.onRequestPermissionsResult(this, RequestCode.RequestPermission.ordinal(), permissions, grantResults, storagePermissions);
            if (r == 1) {

                loadContent();
            } else if (r == -1) {

                AlertDialog.Builder b;
                b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                b.setMessage(R.string.msg_permission_denied);
                b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppSettingsOpener.open(MainActivity.this);
                        MainActivity.this.finish();
                    }
                });

                dialog = b.show();
            }
        }
    }

    /**
     * Turns requestCode back into its RequestCode by ordinal, so every request started here must
     * use an ordinal; a number outside the enum throws ArrayIndexOutOfBoundsException. Branches
     * that read data first check for RESULT_OK or their own result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int intChapterIndex;
        Intent intent;
        String strBookKey;

        RequestCode intRequestCode = RequestCode.values()[requestCode];
        if (intRequestCode == RequestCode.Book) {

            if (resultCode == RESULT_OK) {

                strBookKey = data.getStringExtra("Ret_BookKey");
                intChapterIndex = data.getIntExtra("Ret_ChapterNumber", 1);

                boolean blnStartNewPageForBookChapter = data.getBooleanExtra("Ret_StartNewPageForBookChapter", false);
                // Either opens the chosen chapter in a new copy of this activity, or jumps in
                // place and drops any pending verse target.
                if (blnStartNewPageForBookChapter) {
                    intent = new Intent(this, MainActivity.class);

                    intent.putExtra("BookKey", strBookKey);
                    intent.putExtra("ChapterNumber", intChapterIndex);
                    intent.putExtra("DisplayContext", DisplayContext.BookChapter.toString());
                    startActivity(intent);
                } else {
                    setBookKey(strBookKey);
                    setChapterNumber(intChapterIndex);
                    lvVerseNumber = -999;
                    gotoBookChapter(strBookKey, intChapterIndex, false);
                }
            }
        } else if (intRequestCode == RequestCode.BookmarkSelect) {

            if (resultCode == RESULT_OK) {

                String pBookmarkPath = data.getStringExtra("Ret_SelectedTagGroupPath");
                TagGroup tag = TagGroup.findByPath(pBookmarkPath);
                showBookmark(tag);
            }
        } else if (intRequestCode == RequestCode.BookmarkAdd) {
            if (resultCode == RESULT_OK) {

                String pBookmarkPath = data.getStringExtra("Ret_SelectedTagGroupPath");
                TagGroup tag = TagGroup.findByPath(pBookmarkPath);
                addVersesToBookmark(tag);
            }
        } else if (intRequestCode == RequestCode.ContextMenu) {

            if (resultCode == RESULT_OK) {

                String strActionEnum = data.getStringExtra("Ret_ActionEnum");
                String strSelectedVerse = data.getStringExtra("Ret_SelectedVerse");
                VerseRef vr = VerseRef.parse(strSelectedVerse);
                // The menu's verse is kept in BibleRepository.currentVerse because the camera and
                // gallery results arrive later and read it from there.
                BibleRepository.currentVerse = vr;

                // Ret_ActionEnum holds an enum constant name; valueOf throws
                // IllegalArgumentException for a name that is not one.
                VerseOptionActivity.VerseAction action = VerseOptionActivity.VerseAction.valueOf(strActionEnum);
                switch (action) {

                    case HighlightText:
                        String strText = data.getStringExtra("Ret_HighlightText");
                        highlightKeyword(vr, strText);
                        break;
                    case Statistics:
                        showStatisticsDialog(vr);
                        break;
                    case AddBookmark:
                        addSelectedToBookmark();
                        break;
                    case RemoveBookmark:
                        removeBookmarks();
                        break;
                    case SelectAll:
                        showAppropriateContextMenu();
                        break;
                    case Copy:
                        copySelectedVerses(true);
                        break;
                    case CopyAll:
                        copySelectedVerses(false);
                        break;
                    case Camera:
                        takePhoto(vr);
                        break;
                    case ImportPhoto:
                        importPhoto(vr);
                        break;
                    case Map:
                        showPhotoMapChooser(false);
                        break;
                    case Notes:
                        showNotesDialog(vr);
                        break;
                    case Share:
                        shareSelectedVerses(true);
                        break;
                    case ShareAllorNone:
                        shareSelectedVerses(false);
                        break;
                    case CrossReference:
                        openCrossReference(vr);
                        break;
                    case Highlight_Green:
                        addHighlightColor(ThemeColor.GREEN.toString());
                        break;
                    case Highlight_Blue:
                        addHighlightColor(ThemeColor.BLUE.toString());
                        break;
                    case Highlight_Red:
                        addHighlightColor(ThemeColor.RED.toString());
                        break;
                    case Highlight_Orange:
                        addHighlightColor(ThemeColor.ORANGE.toString());
                        break;
                    case Highlight_Purple:
                        addHighlightColor(ThemeColor.PURPLE.toString());
                        break;
                    case Highlight_6:
                        addHighlightColor(ThemeColor.LIGHTPINK.toString());
                        break;
                    case Highlight_7:
                        addHighlightColor(ThemeColor.POWDERBLUE.toString());
                        break;
                    case Highlight_White:
                        removeHighlights();
                        break;

                    case Progress_Green:
                    case Progress_Red:
                    case Progress_Blue:
                        showProgressDialog(action, vr);
                        break;

                    default:
                        break;
                }
            }
        } else if (intRequestCode == RequestCode.OptionMenuSearch) {

            // nothing to do
        } else if (intRequestCode == RequestCode.BookOrder) {

            if (resultCode == BibleOrderActivity.RESULT_DOWNLOAD) {

                Intent dintent;
                dintent = new Intent(this, BibleDownloadActivity.class);
                startActivityForResult(dintent, RequestCode.OptionMenuDownload.ordinal());
            } else if (resultCode == BibleOrderActivity.RESULT_ORDER_CHANGED) {

                // Remembers the first visible verse, rebuilds the pager from the intent, then
                // scrolls the rebuilt list back to that verse and updates the home screen widgets.
                ExpandableListView listView = getCurrentListView();
                if (listView != null) {

                    VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

                    int intLastVerseKeyIndex = vmAdapter.getFirstVisibleVerse();

                    applyIntentContext();
                    updateVersionLabel();

                    listView = getCurrentListView();
                    if (listView != null) {
                        vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
                        listView.invalidate();
                        vmAdapter.rebuildSections();
                        scrollToVerse(intLastVerseKeyIndex);
                    }

                    DailyVerseAppWidgetProvider.updateAllWidgets(this);

                }
            }
        } else if (intRequestCode == RequestCode.BookChapter) {

            // nothing to do
        } else if (intRequestCode == RequestCode.SelectReadingHistory) {

            if (resultCode == RESULT_OK) {

                strBookKey = data.getStringExtra("Ret_BookKey");
                intChapterIndex = data.getIntExtra("Ret_ChapterNumber", 1);
                setBookKey(strBookKey);
                setChapterNumber(intChapterIndex);
                gotoBookChapter(strBookKey, intChapterIndex, false);
            }
        } else if (intRequestCode == RequestCode.Notes) {

            if (resultCode == RESULT_OK) {
                vpAdapter.notifyDataSetChanged2();
            }
        } else if (intRequestCode == RequestCode.InlineHeader) {

            if (resultCode == RESULT_OK) {

                vpAdapter.notifyDataSetChanged2();
                ExpandableListView listView = getCurrentListView();
                if (listView != null) {

                    VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

                    int intLastVerseKeyIndex = vmAdapter.getFirstVisibleVerse();

                    applyIntentContext();
                    updateVersionLabel();

                    listView = getCurrentListView();
                    if (listView != null) {
                        vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
                        listView.invalidate();
                        vmAdapter.rebuildSections();
                        scrollToVerse(intLastVerseKeyIndex);
                    }
                }
            }
        } else if (intRequestCode == RequestCode.Setting) {

            if (resultCode == RESULT_OK) {

                // Logs the eight theme colors in hex. %X prints an int in two's complement, so
                // opaque black (-16777216) shows as 0xFF000000.
                String strFormat = "0x%X,0x%X,0x%X,0x%X,0x%X,0x%X,0x%X,0x%X";
                String strColor = String.format(strFormat, BibleRepository.settings.textColor, BibleRepository.settings.backgroundColor, BibleRepository.settings.numberColor, BibleRepository.settings.headingColor, BibleRepository.settings.highlightColor, BibleRepository.settings.bookmarkColor, BibleRepository.settings.linkColor, BibleRepository.settings.noteColor);
                System.out.println("Color=" + strColor);

                vpAdapter.notifyDataSetChanged2();
                boolean blnFreeVersionWarningForColor = data.getBooleanExtra("Ret_FreeVersionWarningForColor", false);
                if (blnFreeVersionWarningForColor) {
                    SettingsUtil.showShareDialog(this, R.string.msg_non_share_options_color, "ChangeColor");
                }
                boolean blnFreeVersionWarningForFontChange = data.getBooleanExtra("Ret_FreeVersionWarningForFontChange", false);
                if (blnFreeVersionWarningForFontChange) {
                    SettingsUtil.showShareDialog(this, R.string.msg_non_share_options_font, "ChangeFont");
                }

                boolean blnColorChanged = data.getBooleanExtra("Ret_ColorChanged", false);

                if (blnColorChanged) {

                    ivViewPager.setBackgroundColor(BibleRepository.settings.backgroundColor);
                    // After ten minutes (1000 * 60 * 10 = 600000 ms), this thread resets the
                    // settings colors to the defaults for the current background setting. Any
                    // failure is ignored.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(1000 * 60 * 10);
                                BibleRepository.settings.initDefaultColors(BibleRepository.darkBackground, true);
                            } catch (Exception _e) {
                            }
                        }
                    }.start();
                }

                boolean blnAppLanguageChanged = data.getBooleanExtra("Ret_AppLanguageChanged", false);
                if (blnAppLanguageChanged) {

                    // A language change restarts the screen with the same intent.
                    Intent intent1 = getIntent();
                    finish();
                    startActivity(intent1);
                }

                // As in the bible order branch, the first visible verse survives the rebuild.
                ExpandableListView listView = getCurrentListView();
                if (listView != null) {

                    VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

                    int intLastVerseKeyIndex = vmAdapter.getFirstVisibleVerse();

                    applyIntentContext();
                    updateVersionLabel();

                    listView = getCurrentListView();
                    if (listView != null) {
                        vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
                        listView.invalidate();
                        vmAdapter.rebuildSections();
                        scrollToVerse(intLastVerseKeyIndex);
                    }
                }

                updateChapterSeekBar();
            }
        } else if (intRequestCode == RequestCode.Camera) {

            if (resultCode == RESULT_OK) {

                // The camera wrote to the image file of BibleRepository.currentVerse, so that
                // verse is added to the verses with photos. The dialog lets the user retake the
                // photo, and No refreshes the pager.
                BibleRepository.imageVerses.add(BibleRepository.currentVerse);

                AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                b.setIcon(R.drawable.ic_warning);
                b.setTitle(R.string.warning);
                b.setMessage(R.string.msg_you_can_replace_photo);

                b.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        VerseRef vr = BibleRepository.currentVerse;
                        if (vr != null) {
                            takePhoto(vr);
                        }
                    }
                });

                b.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            vpAdapter.notifyDataSetChanged2();
                        } catch (Exception ex) {

                        }
                    }
                });

                dialog = b.show();
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, R.string.msg_saving_photo_error, Toast.LENGTH_LONG).show();
            }
        } else if (intRequestCode == RequestCode.ImportPhoto) {

            if (resultCode == RESULT_OK) {
                // Copies the picked image into the verse's image file. On an IOException the error
                // toast shows and the verse is not added.
                Uri uri = data.getData();
                try {
                    AppUtils.copyStreamToFile(getContentResolver().openInputStream(uri), BibleRepository.getImageFile(BibleRepository.currentVerse).getAbsolutePath());
                    BibleRepository.imageVerses.add(BibleRepository.currentVerse);

                    AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                    b.setIcon(R.drawable.ic_warning);
                    b.setTitle(R.string.warning);
                    b.setMessage(R.string.msg_you_can_replace_photo_from_gallery);

                    b.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            VerseRef vr = BibleRepository.currentVerse;
                            if (vr != null) {
                                importPhoto(vr);
                            }
                        }
                    });

                    b.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                vpAdapter.notifyDataSetChanged2();
                            } catch (Exception ex) {

                            }
                        }
                    });

                    dialog = b.show();
                } catch (IOException e) {
                    Toast.makeText(this, getResources().getString(R.string.msg_saving_photo_error, e.toString()), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The verse from the menu is removed from the selection first. Behind the
     * SettingsUtil.isAdvancedType gate, the text is split at single spaces and each word becomes a
     * highlight pattern, so "grace peace" gives two patterns.
     */
    private void highlightKeyword(VerseRef vr, String strText) {

        if (vr != null) {

            BibleRepository.selectedVerses.remove(vr);
        }

        if (!SettingsUtil.isAdvancedType(vr)) {

            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "Keyword Highlight");
            return;
        }

        ArrayList<String> slist = new ArrayList<String>();
        String[] results = strText.split(" ");

        for (String s : results) {
            slist.add(s);
        }

        compileHighlightPatterns(slist);
    }

    /**
     * Replaces every pattern in BibleRepository.searchPatterns with one per word, keyed by the
     * word itself, then redraws the current page so the new patterns apply.
     */
    private void compileHighlightPatterns(final ArrayList<String> pSearchTextList) {

        if (BibleRepository.searchPatterns == null) {
            BibleRepository.searchPatterns = new HashMap<String, Pattern>();
        }

        BibleRepository.searchPatterns.clear();

        String bibleShortName = BibleRepository.getCurrentBible().getShortName();
        for (String pareSearchText : pSearchTextList) {

            // no word boundaries for Chinese, Japanese and Korean texts
            String regex;
            if (bibleShortName.startsWith("zh") || bibleShortName.startsWith("ja") || bibleShortName.startsWith("ko")) {
                regex = String.format("(%s)", Pattern.quote(pareSearchText));
            } else {
                // Pattern.quote makes the word literal, so "a.b" matches only a real dot. Outside
                // the CJK case, \b stops "love" from matching inside "beloved". Matching ignores
                // case, including non-ASCII letters.
                regex = String.format("(?:\\b)(%s)(?:\\b)", Pattern.quote(pareSearchText));
            }

            BibleRepository.searchPatterns.put(pareSearchText, Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }

        ExpandableListView listView = getCurrentListView();
        if (listView != null) {

            VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
            vmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts words over the non-header items of the current page and lists each count with a
     * checkbox. Highlight passes the ticked words to highlightKeyword; Search opens the search
     * screen with them. The first Bible in BibleRepository.bibleList decides, through isSnModule,
     * whether counting uses numbers only.
     */
    private void showStatisticsDialog(final VerseRef pVerseRef) {

        if (pVerseRef != null) {

            BibleRepository.selectedVerses.remove(pVerseRef);
        }

        if (!SettingsUtil.isAdvancedType(pVerseRef)) {

            SettingsUtil.showShareDialog(this, R.string.msg_non_share_options, "Statistics");
            return;
        }

        ExpandableListView listView = getCurrentListView();
        if (listView == null) {
            return;
        }
        VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
        List<Bookmark> vslist = vmAdapter.getItems();
        ArrayList<Bookmark> vlist = new ArrayList<Bookmark>();

        for (Bookmark v : vslist) {

            if (v.isHeaderLike()) {
                continue;
            }
            vlist.add(v);
        }

        boolean blnNumberOnly = BibleRepository.bibleList.get(0).isSnModule();
        Map<?, WordCount> wc = WordCount.countWordsWithStopWords(BibleRepository.getCurrentBible().getShortName(), vlist, blnNumberOnly);

        final String[] titles = new String[wc.size()];
        final WordCount[] wcs = new WordCount[wc.size()];
        final boolean[] selected = new boolean[wc.size()];

        int intIndex = 0;
        for (WordCount w : wc.values()) {
            titles[intIndex] = w.toString();
            wcs[intIndex] = w;
            selected[intIndex] = false;
            intIndex++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setTitle(R.string.title_word_count);
        builder.setIcon(R.drawable.ic_statics);
        builder.setMultiChoiceItems(titles, selected, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            }
        });

        builder.setPositiveButton(R.string.action_highlight, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog alertDialog = (AlertDialog) dialog;
                SparseBooleanArray checkedRecords = alertDialog.getListView().getCheckedItemPositions();

                String searchText = "";
                int key;
                for (int n = 0; n < wcs.length; n++) {

                    // SparseBooleanArray.get returns false for positions never touched, so only
                    // ticked words are joined, each followed by a space: ticking words 0 and 2
                    // gives "w0 w2 ".
                    key = checkedRecords.get(n) == true ? 1 : 0;
                    if (key == 1) {
                        searchText += wcs[n].word + " ";
                    }
                }

                highlightKeyword(pVerseRef, searchText);
            }
        });

        builder.setNeutralButton(R.string.action_search, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog alertDialog = (AlertDialog) dialog;
                SparseBooleanArray checkedRecords = alertDialog.getListView().getCheckedItemPositions();

                String searchText = "";
                int key;
                for (int n = 0; n < wcs.length; n++) {

                    key = checkedRecords.get(n) == true ? 1 : 0;
                    if (key == 1) {
                        searchText += wcs[n].word + " ";
                    }
                }

                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                searchIntent.putExtra("SearchText", searchText);
                startActivityForResult(searchIntent, RequestCode.OptionMenuSearch.ordinal());
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        dialog = builder.show();
    }

    /**
     * Manages three reading markers, one per color. The dialog shows the stored marker with its
     * text. The negative button, labelled yes when a marker exists and cancel otherwise, jumps to
     * it. Set stores the menu's verse and Clear removes the marker, and both save the preferences
     * and refresh the pager.
     */
    private void showProgressDialog(final VerseOptionActivity.VerseAction pAction, final VerseRef verse) {

        if (verse != null) {
            BibleRepository.selectedVerses.remove(verse);
        }

        // Each color holds its own marker verse: BibleRepository.readingProgressGreen, Red or Blue.
        VerseRef vFavorite = null;
        int iIcon = R.drawable.ic_progress_green;
        switch (pAction) {

            case Progress_Green:
                vFavorite = BibleRepository.readingProgressGreen;
                break;

            case Progress_Red:
                iIcon = R.drawable.ic_progress_red;
                vFavorite = BibleRepository.readingProgressRed;
                break;

            case Progress_Blue:
                iIcon = R.drawable.ic_progress_blue;
                vFavorite = BibleRepository.readingProgressBlue;
                break;

            default:
                break;
        }

        String strText;
        if (vFavorite != null) {
            ArrayList<VerseRef> vlist = new ArrayList<VerseRef>();
            vlist.add(vFavorite);
            strText = VerseRange.formatWithText(VerseRange.groupVerses(vlist));
        } else {
            strText = "";
        }

        AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        b.setIcon(iIcon);
        b.setTitle(R.string.title_progress_bookmark);
        b.setCancelable(true);

        b.setMessage(strText);

        int intActiveButtonText = vFavorite == null ? R.string.cancel : R.string.yes;

        b.setNegativeButton(intActiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                VerseRef vDestination;
                switch (pAction) {

                    case Progress_Green:
                        vDestination = BibleRepository.readingProgressGreen;
                        break;

                    case Progress_Red:
                        vDestination = BibleRepository.readingProgressRed;
                        break;

                    case Progress_Blue:
                        vDestination = BibleRepository.readingProgressBlue;
                        break;

                    default:
                        vDestination = null;
                }

                if (vDestination != null) {

                    // In book-chapter reading the jump happens in place. lvCurrentChapterNumber is
                    // assigned directly, not through setChapterNumber, so the verse target
                    // survives when the pager lands on that chapter. Elsewhere a new copy of this
                    // activity opens on the marker.
                    if (DisplayContext.BookChapter == lvDisplayContext) {

                        lvBookKey = vDestination.getBook();
                        lvCurrentChapterNumber = vDestination.getChapter();
                        lvVerseNumber = vDestination.getVerse();

                        gotoBookChapter(lvBookKey, lvCurrentChapterNumber, true);
                    } else {

                        Intent sintent = new Intent(BibleBookmarkApplication.getAppContext(), MainActivity.class);

                        sintent.putExtra("DisplayContext", DisplayContext.BookChapter.toString());
                        sintent.putExtra("BookKey", vDestination.getBook());
                        sintent.putExtra("ChapterNumber", vDestination.getChapter());
                        sintent.putExtra("VerseNumber", vDestination.getVerse());
                        MainActivity.this.startActivityForResult(sintent, RequestCode.BookChapter.ordinal());
                    }

                }
            }
        });

        b.setPositiveButton(R.string.action_set, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (pAction) {

                    case Progress_Green:
                        BibleRepository.readingProgressGreen = verse;
                        break;

                    case Progress_Red:
                        BibleRepository.readingProgressRed = verse;
                        break;

                    case Progress_Blue:
                        BibleRepository.readingProgressBlue = verse;
                        break;

                    default:
                        break;
                }

                vpAdapter.notifyDataSetChanged2();

                SettingsUtil.savePreferences(MainActivity.this);
            }
        });

        b.setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (pAction) {

                    case Progress_Green:
                        BibleRepository.readingProgressGreen = null;
                        break;

                    case Progress_Red:
                        BibleRepository.readingProgressRed = null;
                        break;

                    case Progress_Blue:
                        BibleRepository.readingProgressBlue = null;
                        break;

                    default:
                        break;
                }

                vpAdapter.notifyDataSetChanged2();

                SettingsUtil.savePreferences(MainActivity.this);
            }
        });

        dialog = b.show();
    }

    @Override
    public void onVerseUpdated(String previousValue, VerseRef verseRef, String returnValue, String strTextData) {
    }

    /**
     * Finds the verse list of the page in view: page lvCurrentChapterNumber in book-chapter
     * reading, page 0 otherwise. It returns null while the adapter or that page's view is not
     * built, and callers treat null as nothing to act on.
     */
    private ExpandableListView getCurrentListView() {

        ChapterPagerAdapter adapter = (ChapterPagerAdapter) ivViewPager.getAdapter();
        if (adapter == null) {
            return null;
        }

        ExpandableListView listView;
        int pageNumber;
        if (DisplayContext.BookChapter == lvDisplayContext) {
            pageNumber = lvCurrentChapterNumber;
        } else {
            pageNumber = 0;
        }

        View pageView = adapter.getPageView(pageNumber);
        if (pageView == null) {

            return null;
        }

        listView = (ExpandableListView) pageView.findViewById(R.id.listViewVerses);

        return listView;
    }

    /*
     * -1 scrolls to the last verse of the page
     */
    public void scrollToVerse(int pVerseNumber) {
        try {

            // Values below -1, such as -999, mean there is no target.
            if (pVerseNumber < -1) {
                return;
            }

            if (vpAdapter == null) {
                return;
            }

            ExpandableListView listView = getCurrentListView();
            if (listView == null) {
                return;
            }

            VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();

            int groupPosition;
            if (pVerseNumber == -1) {

                groupPosition = vmAdapter.getLastGroupFlatPosition();
            } else {

                groupPosition = vmAdapter.findGroupForVerse(pVerseNumber);
            }

            // The selection is posted so that it runs after the list has laid out its rows.
            listView.post(new Runnable() {

                @Override
                public void run() {

                    listView.setSelectedGroup(groupPosition);
                }
            });

            // The target is used once, so later page changes do not scroll again.
            lvVerseNumber = -999;
        } catch (Exception ex) {
            AppUtils.reportException(ex);
        }
    }

    public void onTopVerseArrowClick(View pView) {

        // Verse 0 asks the adapter for the group of verse 0; the bottom arrow uses -1, which means
        // the last group.
        scrollToVerse(0);
    }

    public void onBottomVerseArrowClick(View pView) {

        scrollToVerse(-1);
    }

    public void onTSK_LeftClick(View v) {

        // The cross-reference view's arrows step the verse shown in its header back or forward.
        moveVerse(-1);
    }

    public void onTSK_RightClick(View v) {

        moveVerse(1);
    }

    /**
     * Saves the display context and the first visible verse; onRestoreInstanceState reads the
     * verse back as the scroll target. Failures while reading the list are ignored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (lvDisplayContext != null) {

            outState.putString("DisplayContext", lvDisplayContext.toString());
        }

        try {

            if (vpAdapter != null) {

                ExpandableListView listView = getCurrentListView();
                if (listView != null) {

                    VerseExpandableListAdapter vmAdapter = (VerseExpandableListAdapter) listView.getExpandableListAdapter();
                    lvVerseNumber = vmAdapter.getFirstVisibleVerse();
                    outState.putInt("CurrentVerseNumber", lvVerseNumber);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key gives -999, meaning no scroll.
        lvVerseNumber = savedInstanceState.getInt("CurrentVerseNumber", -999);
    }

    /**
     * Releases keep-screen-on, records the chapter in reading history when reading, and saves
     * preferences. It then writes the current book and chapter into this activity's intent, so a
     * later rebuild by applyIntentContext opens where the reader left off.
     */
    @Override
    protected void onPause() {
        super.onPause();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (DisplayContext.BookChapter == lvDisplayContext) {
            BibleRepository.readingHistory.record(lvBookKey, lvCurrentChapterNumber);
        }

        SettingsUtil.savePreferences(this);

        getIntent().putExtra("BookKey", lvBookKey);
        getIntent().putExtra("ChapterNumber", lvCurrentChapterNumber);
    }

    /**
     * Keeps the screen on when BibleRepository.stayAwake is positive, and reloads everything when
     * the current Bible name differs from versionName. It then relabels the version and refreshes
     * the pager. Exceptions are swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            if (BibleRepository.stayAwake > 0) {

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            String strBibleVersion = BibleRepository.getCurrentBibleName();
            boolean bibleChanged = !strBibleVersion.equals(versionName);
            if (bibleChanged) {
                loadContent();
            }

            updateVersionLabel();
            vpAdapter.notifyDataSetChanged2();

        } catch (Exception ex) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switches to book-chapter reading and moves to the chapter page. The adapter is given
     * lvBookKey, not pBookKey, so callers set lvBookKey first, as every caller here does.
     */
    private void gotoBookChapter(String pBookKey, int pChapterNumber, boolean blnSetItem) {

        Log.d("ViewPager", "MainActivity:GotoBookChapter:pBookKey=" + pBookKey + ",ChapterNumber=" + pChapterNumber);

        setDisplayContext(DisplayContext.BookChapter);

        vpAdapter.setBookChapter(lvBookKey);
        setPagerItem(pChapterNumber, false);
    }

    /**
     * These names travel as strings in the DisplayContext extra and are compared through toString,
     * so renaming a constant changes what every launching intent must send.
     */
    public enum DisplayContext {
        BookChapter,
        Bookmark,
        SearchResult,
        TreasuryOfScriptureKnowledge,
        LocationVerses,
        AllNotes,
        AllPhotos,
        BookHeader,
        StrongNumberDictionary,
        SideBySideReference,
        SelectCompare
    }
}
