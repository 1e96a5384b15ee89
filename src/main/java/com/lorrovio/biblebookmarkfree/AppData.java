package com.lorrovio.biblebookmarkfree;

import com.lorrovio.biblebookmarkfree.bookmark2.BookNames;

/**
 * The app's shared data as the reading plan wizard reaches it.
 */
public class AppData {
    private static final AppData instance = new AppData();

    public static AppData getInstance() {
        return instance;
    }

    /**
     * The current Bible's books, which a custom reading plan is picked from.
     */
    public BookNames getPlanManager() {
        return BibleRepository.getBookCatalog();
    }
}
