/*
 * Loads a language's localized book names and abbreviations from a bundled XML asset and keeps one
 * instance per short name in a static cache. load with forceReload false returns a cached instance
 * as it is, while forLanguage forces a reload whenever the cached instance is missing or empty. A
 * new instance is cached before parsing, so a parse failure leaves an empty or partial instance in
 * the map, which the next forLanguage call retries if isLoaded reports it empty. Entries are kept
 * both by key and in document order, so getBookByIndex follows the XML's Book order.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookNames {
    public static HashMap<String, BookNames> cache = new HashMap<String, BookNames>();


    public static BookNames forLanguage(String language) {
        BookNames names = cache.get(language);
        if (names == null || names.isLoaded() == false) {
            names = BookNames.load(language, true);
        }
        return names;
    }

    public static BookNames load(String shortName, boolean forceReload) {
        try {
            String xmlPath = "";

            // With forceReload true, the cached entry is always replaced by a fresh parse.
            if (!forceReload) {
                // use cache
                if (cache.containsKey(shortName)) {
                    return cache.get(shortName);
                }
            }

            // create and cache a new instance
            BookNames cache = new BookNames();
            BookNames.cache.put(shortName, cache);

            xmlPath = String.format("Bibles/BookName/BookName_%s.xml", shortName);

            InputStream is = null;
            try {
                is = BibleBookmarkApplication.getContext().getAssets().open(xmlPath);
            } catch (Exception ex) {
                // A language without its own XML asset falls back to the English file.
                xmlPath = "Bibles/BookName/BookName_en.xml";
                is = BibleBookmarkApplication.getContext().getAssets().open(xmlPath);
            }

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document;
            try {
                document = documentBuilder.parse(is);
            } finally {
                // The stream is closed even when parsing throws.
                is.close();
            }
            document.getDocumentElement().normalize();

            document.getDocumentElement().getAttribute("language");
            cache.oldTestamentName = document.getDocumentElement().getAttribute("OldTestamentName");
            cache.newTestamentName = document.getDocumentElement().getAttribute("NewTestamentName");

            NodeList nodeList = document.getElementsByTagName("Book");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node bookNode = nodeList.item(i);
                // Each Book element must carry Key, Abbreviation and Name attributes; a missing
                // one throws, ending the load with null and leaving the partly filled instance
                // cached.
                String key = bookNode.getAttributes().getNamedItem("Key").getNodeValue();
                String abbreviation = bookNode.getAttributes().getNamedItem("Abbreviation").getNodeValue();
                String name = bookNode.getAttributes().getNamedItem("Name").getNodeValue();

                // the first 39 books belong to the Old Testament
                BookEntry entry = new BookEntry(
                        key,
                        abbreviation,
                        name,
                        i < 39 ? true : false);

                // A repeated Key overwrites the map entry but is appended to the list again, so
                // the two can differ in size.
                cache.booksByKey.put(key, entry);
                cache.books.add(entry);
            }

            return cache;
        } catch (Exception exc) {
            AppUtils.reportExceptionWithInfo(exc, "LoadBookDefinition", shortName);
        }
        // Null is returned only when loading threw, after the exception is reported.
        return null;
    }

    private LinkedHashMap<String, BookEntry> booksByKey = new LinkedHashMap<>();
    private ArrayList<BookEntry> books = new ArrayList<>();
    private String oldTestamentName = "Old Testament";
    private String newTestamentName = "New Testament";

    public BookNames() {
    }

    public ArrayList<String> getBookNames(boolean fullName) {
        ArrayList<String> names = new ArrayList<String>();
        for (BookEntry book : this.booksByKey.values()) {
            if (fullName) {
                names.add(book.getName());
            } else {
                names.add(book.getAbbreviation());
            }
        }
        return names;
    }

    public BookEntry getBook(String bookKey) {
        BookEntry definition = booksByKey.get(bookKey);

        if (definition == null) {
            AppUtils.reportExceptionWithInfo(new Exception("Try to get an unknown BookKey"), "BookKey = " + bookKey, "ivBookNameMap size=" + booksByKey.size());
            // An unknown key is reported and answered with the GEN entry, so callers get null only
            // if GEN is absent too.
            definition = booksByKey.get("GEN");
        }
        return definition;
    }

    public BookEntry getBookByIndex(int index) {

        // The index is the position in XML order, 0 for the first book; an index out of range
        // throws.
        return books.get(index);
    }

    public boolean isLoaded() {
        return booksByKey.size() > 0 && books.size() > 0;
    }

    public String getNewTestamentName() {
        return newTestamentName;
    }

    public String getOldTestamentName() {
        return oldTestamentName;
    }
}
