/*
 * Enumerates the five scopes that a search can be restricted to.
 */
package com.lorrovio.biblebookmarkfree.search;

public enum SearchScope {
    BookSelection,
    FullBible,
    OldTestament,
    NewTestament,
    LastSearchResult
}
