package com.lorrovio.biblebookmarkfree.bookmark2;

/**
 * One book of a BookNames list: its key (e.g. "GEN"), abbreviation and full name.
 */
public class BookEntry {
    private final String key;
    private final String abbreviation;
    private final String name;
    private final boolean oldTestament;

    public BookEntry(String key, String abbreviation, String name, boolean isOldTestament) {
        this.key = key;
        this.abbreviation = abbreviation;
        this.name = name;
        this.oldTestament = isOldTestament;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * The short label of the book grid, i.e. the abbreviation.
     */
    public String getShortName() {
        return abbreviation;
    }
}
