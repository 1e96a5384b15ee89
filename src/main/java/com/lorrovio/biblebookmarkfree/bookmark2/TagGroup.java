/*
 * Holds a named tree of bookmark groups, each with child groups keyed by name and a collection of
 * VerseRanges, and loads and saves that tree as XML. parseXml builds the tree and marks the
 * _Highlight group as BibleRepository.bookmarkTagGroups; save writes the user root back to
 * Bookmark.xml in the same element layout. Two static indexes are shared by all groups and are
 * rebuilt after loading: rebuildColorIndex maps verses to highlight colors, and rebuildVerseGroups
 * maps verses to the groups that cover them. addVerses, removeVerse and removeVerses keep the
 * indexes in step with later edits.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

import androidx.core.util.AtomicFile;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BibleBookmarkApplication;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.ThemeColor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TagGroup implements Comparable<TagGroup> {

    /**
     * Maps a verse to the ThemeColor ordinal of the highlight group covering it. It is filled only
     * by rebuildColorIndex and trimmed by removeVerses.
     */
    private static HashMap<VerseRef, Integer> colorByVerse = new HashMap<>();
    /**
     * Maps a verse to each indexed group whose ranges cover it; groups under an underscore-named
     * parent are left out.
     */
    private static HashMap<VerseRef, Set<TagGroup>> groupsByVerse = new HashMap<>();
    private Boolean expanded = false;
    /**
     * The TreeMap keyed by group name keeps sibling names unique and iterates them in name order.
     */
    private Map<String, TagGroup> children = new TreeMap<String, TagGroup>();
    /**
     * Starts as a TreeSet; setBookmarks replaces it with whatever list it is given.
     */
    private Collection<VerseRange> bookmarks = new TreeSet<VerseRange>();
    private TagGroup parent = null;
    private int sortOrder = 0;
    private String name;

    /**
     * The first segment picks the root: the app language name selects the user tree, and the
     * display language selects the system tree. Anything else, or a null or empty path, is
     * reported and falls back to the user tree. Each later segment descends by exact child name.
     * For X/A/B where A is missing, step i=2 sees null, reports and returns the user root; for X/A
     * where A is missing, null is returned.
     */
    public static TagGroup findByPath(String pPath) {
        if (pPath == null || pPath.equals("")) {
            AppUtils.reportExceptionWithInfo(new Exception("GetTagGroupByPath is null"), "pPath=" + pPath);
            return BibleRepository.getTagGroups();
        }
        String[] lvSubPaths = pPath.split("/");
        TagGroup lvCurrentTagGroup;
        if (BibleRepository.getAppLanguageName(BibleBookmarkApplication.getAppContext()).equals(lvSubPaths[0])) {
            lvCurrentTagGroup = BibleRepository.getTagGroups();
        } else if (BibleRepository.getDisplayLanguage(BibleBookmarkApplication.getAppContext()).equals(lvSubPaths[0])) {
            lvCurrentTagGroup = BibleRepository.getSystemTagGroups();
        } else {
            AppUtils.reportExceptionWithInfo(new Exception("GetTagGroupByPath"), "pPath=" + pPath,
                    "lvRootName=" + lvSubPaths[0], "AppConfig.GetUserBookmarkRootName=" + BibleRepository.getDisplayLanguage(BibleBookmarkApplication.getAppContext()));
            return BibleRepository.getTagGroups();
        }

        for (int i = 1; i < lvSubPaths.length; i++) {
            if (lvCurrentTagGroup == null) {
                AppUtils.reportExceptionWithInfo(new Exception("lvCurrentTagGroup is null"), "i=" + i, "pPath=" + pPath);
                return BibleRepository.getTagGroups();
            }
            lvCurrentTagGroup = lvCurrentTagGroup.children.get(lvSubPaths[i]);
        }
        return lvCurrentTagGroup;
    }

    /**
     * Returns null, not an empty set, for a verse that no indexed group covers.
     */
    public static Set<TagGroup> getGroupsForVerse(VerseRef verse) {
        return groupsByVerse.get(verse);
    }

    /**
     * Maps the stored ordinal 0–6 to highlightColor1–7; an unindexed verse or any other ordinal
     * gives 0. For example, a verse in the group whose ThemeColor ordinal is 2 returns
     * highlightColor3.
     */
    public static int getHighlightColor(VerseRef pVerseRef) {
        Integer pValue = colorByVerse.get(pVerseRef);
        if (pValue == null) {
            return 0;
        }
        switch (pValue) {
            case 0:
                return BibleRepository.highlightColor1;
            case 1:
                return BibleRepository.highlightColor2;
            case 2:
                return BibleRepository.highlightColor3;
            case 3:
                return BibleRepository.highlightColor4;
            case 4:
                return BibleRepository.highlightColor5;
            case 5:
                return BibleRepository.highlightColor6;
            case 6:
                return BibleRepository.highlightColor7;
            default:
                return 0;
        }
    }

    /**
     * pDisplayName is the fallback name and is overwritten when the root element carries a name
     * attribute. The result reflects the top level only: it is true when that level has at least
     * one TagGroup and one of them is named _Highlight.
     */
    public static boolean parseXml(String pDisplayName, TagGroup pTagGroup, InputStream pInputStream)
            throws IOException, ParserConfigurationException, SAXException {

        pTagGroup.setName(pDisplayName);
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(pInputStream);
        Node nameNode = document.getDocumentElement().getAttributes().getNamedItem("name");
        if (nameNode != null) {
            pTagGroup.setName(nameNode.getNodeValue());
        }
        return parseTagGroups(document.getDocumentElement(), pTagGroup);
    }

    /**
     * The walk starts at BibleRepository.bookmarkTagGroups, so parseXml must have set it first.
     */
    public static void rebuildColorIndex() {
        colorByVerse.clear();
        TagGroup rootGroup = BibleRepository.getTagGroups();
        rootGroup.indexHighlights(BibleRepository.bookmarkTagGroups);
    }

    /**
     * Every group reached that has ranges must be named after a ThemeColor constant, or valueOf
     * throws IllegalArgumentException. Children are indexed before their parent, so where ranges
     * overlap, the parent's put runs last and its color wins for the shared verses.
     */
    private void indexHighlights(TagGroup group) {
        for (TagGroup child : group.getChildren())
            indexHighlights(child);

        for (VerseRange vr : group.bookmarks) {
            for (VerseRef vref : vr.expand()) {
                int colorOrdinal = ThemeColor.valueOf(group.getName()).ordinal();
                colorByVerse.put(vref, colorOrdinal);
            }
        }
    }

    public static void rebuildVerseGroups() {
        groupsByVerse.clear();
        TagGroup rootGroup = BibleRepository.getTagGroups();
        indexVerseGroups(rootGroup);
    }

    /**
     * A group whose parent's name starts with _ returns before recursing, so it and its whole
     * subtree stay out of groupsByVerse. The underscore-named group itself is still indexed when
     * its own parent's name does not start with _.
     */
    private static void indexVerseGroups(TagGroup group) {
        TagGroup parent = group.getParent();

        if (parent != null && parent.getName().startsWith("_"))
            return;

        for (TagGroup child : group.getChildren()) {
            indexVerseGroups(child);
        }

        for (VerseRange vr : group.bookmarks) {
            for (VerseRef vref : vr.expand()) {
                Set<TagGroup> set = groupsByVerse.get(vref);
                if (set == null) {
                    set = new HashSet<TagGroup>();
                    groupsByVerse.put(vref, set);
                }
                set.add(group);
            }
        }
    }

    /**
     * Edits only the direct children of the highlight group, reached by sorted index, and each
     * child rebuilds its own ranges. The color entries are dropped afterwards, whichever child
     * held them.
     */
    public static void removeVerses(List<VerseRef> verses) {
        TagGroup rootGroup = BibleRepository.bookmarkTagGroups;
        for (int i = 0; i < rootGroup.getChildCount(); i++) {
            TagGroup group = rootGroup.getChildAt(i);
            group.removeVersesFromGroup(verses);
        }
        for (VerseRef vref : verses)
            colorByVerse.remove(vref);
    }

    private VerseRange createRangeFor(VerseRef verse) {
        return createRange(verse.getBook(), verse.getChapter(), verse.getVerse());
    }

    private VerseRange createRange(String book, int chapter, int verse) {
        return addRange(book, chapter, verse, book, chapter, verse);
    }

    /**
     * Builds the range, adds it to bookmarks and returns it. createRange and createRangeFor pass
     * the same verse as start and end, which gives a single-verse range.
     */
    private VerseRange addRange(String startBook, int startChapter, int startVerse, String endBook, int endChapter,
                                int endVerse) {
        VerseRange range = new VerseRange(startBook, startChapter, startVerse, endBook, endChapter,
                endVerse);
        this.bookmarks.add(range);
        return range;
    }

    /**
     * Walks the element's direct children. TagGroup elements become child groups and are parsed
     * recursively; slashes are stripped from their names because / separates segments in
     * findByPath and getPath. Bookmark elements add a range read from the first Start and End
     * descendants. A repeated sibling name makes createChild return null, so that element's
     * contents are skipped. A missing attribute or a non-numeric value throws out of the whole
     * parse.
     */
    private static boolean parseTagGroups(Element pElement, TagGroup pParentTagGroups) {
        boolean hasChild = false;
        boolean hasBmk = false;

        NodeList nodes = pElement.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {

                String nodeName = node.getNodeName();
                if (nodeName.equalsIgnoreCase("TagGroup")) {
                    String path = node.getAttributes().getNamedItem("name").getNodeValue().replace("/", "");
                    TagGroup childTagGroup = pParentTagGroups.createChild(path);
                    if (childTagGroup != null) {
                        // Marks the shared highlight root; a later match at any depth replaces it,
                        // but only a top-level match sets hasBmk.
                        if (path.equalsIgnoreCase("_Highlight")) {
                            BibleRepository.bookmarkTagGroups = childTagGroup;
                            hasBmk = true;
                        }
                        parseTagGroups((Element) node, childTagGroup);
                    }
                    hasChild = true;
                } else if (nodeName.equalsIgnoreCase("Bookmark")) {
                    Element element = (Element) node;
                    pParentTagGroups.addRange(
                            element.getElementsByTagName("Start").item(0).getAttributes().getNamedItem("Book")
                                    .getNodeValue(),
                            Integer.parseInt(element.getElementsByTagName("Start").item(0).getAttributes()
                                    .getNamedItem("Chapter").getNodeValue()),
                            Integer.parseInt(element.getElementsByTagName("Start").item(0).getAttributes()
                                    .getNamedItem("Verse").getNodeValue()),
                            element.getElementsByTagName("End").item(0).getAttributes().getNamedItem("Book")
                                    .getNodeValue(),
                            Integer.parseInt(element.getElementsByTagName("End").item(0).getAttributes()
                                    .getNamedItem("Chapter").getNodeValue()),
                            Integer.parseInt(element.getElementsByTagName("End").item(0).getAttributes()
                                    .getNamedItem("Verse").getNodeValue()));
                }
            }
        }
        return hasChild && hasBmk;
    }

    /**
     * Returns the set of VerseRefs inside this group of bookmarks.
     */
    public Set<VerseRef> getVerses() {
        // The TreeSet drops verses shared by overlapping ranges and orders the rest by
        // VerseRef.compareTo.
        Set<VerseRef> verses = new TreeSet<>();
        for (VerseRange vr : this.bookmarks) {
            for (VerseRef vref : vr.expand()) {
                verses.add(vref);
            }
        }
        return verses;
    }

    public Boolean isExpanded() {
        return this.expanded;
    }

    public void removeVerse(VerseRef verse) {
        List<VerseRef> verses = new ArrayList<>();
        verses.add(verse);
        removeVersesFromGroup(verses);
    }

    /**
     * Expands the ranges to single verses, removes the given ones and regroups the rest through
     * VerseRange.groupVerses, replacing bookmarks with that list. It then removes this group from
     * each removed verse's entry in groupsByVerse; other groups keep their entries.
     */
    public void removeVersesFromGroup(List<VerseRef> verses) {
        Set<VerseRef> remainingVerses = getVerses();
        remainingVerses.removeAll(verses);
        this.setBookmarks(VerseRange.groupVerses(new ArrayList<>(remainingVerses)));
        for (VerseRef vref : verses) {
            Set<TagGroup> groups = groupsByVerse.get(vref);
            if (groups != null)
                groups.remove(this);
        }
    }

    /**
     * Writes the user root's subtree, not this group's, to Bookmark.xml in the profile directory.
     * AtomicFile writes to a side file and only finishWrite replaces the old file, so a failed
     * transform leaves the previous save in place. Errors are printed, not thrown, so callers get
     * no sign of failure. The Root element gets no name attribute, so on reload parseXml keeps its
     * display-name argument.
     */
    public void save() {
        FileOutputStream lvFileOutputStream = null;
        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder;
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement("Root");
            document.appendChild(rootElement);

            TagGroup tagGroups = BibleRepository.getTagGroups();
            this.writeTagGroups(tagGroups, document, rootElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            File lvFile = new File(BibleRepository.getProfileDir(), "Bookmark.xml");
            AtomicFile lvAtomicFile = new AtomicFile(lvFile);

            lvFileOutputStream = lvAtomicFile.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(lvFileOutputStream);
            try {
                StreamResult result = new StreamResult(bos);
                transformer.transform(new DOMSource(document), result);
                bos.flush();
                lvAtomicFile.finishWrite(lvFileOutputStream);
            } catch (Exception ex) {
                lvAtomicFile.failWrite(lvFileOutputStream);
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Emits each child of tagGroup in name order, nesting its subgroups before its Bookmark
     * elements; parseTagGroups accepts either order. Only the arguments are read, so the receiver
     * makes no difference.
     */
    public void writeTagGroups(TagGroup tagGroup, Document document, Element parentElement) {
        for (TagGroup child : tagGroup.getChildren()) {
            Element element = document.createElement("TagGroup");
            parentElement.appendChild(element);// Append new Child Element to Parent Element
            element.setAttribute("name", child.getName());
            child.writeTagGroups(child, document, element);

            for (VerseRange bmk : child.getBookmarks()) {
                Element bookmark = document.createElement("Bookmark");
                element.appendChild(bookmark);

                Element startElement = document.createElement("Start");
                bookmark.appendChild(startElement);
                startElement.setAttribute("Book", bmk.start.getBook());
                startElement.setAttribute("Chapter", String.valueOf(bmk.start.getChapter()));
                startElement.setAttribute("Verse", String.valueOf(bmk.start.getVerse()));

                Element endElement = document.createElement("End");
                bookmark.appendChild(endElement);
                endElement.setAttribute("Book", bmk.end.getBook());
                endElement.setAttribute("Chapter", String.valueOf(bmk.end.getChapter()));
                endElement.setAttribute("Verse", String.valueOf(bmk.end.getVerse()));

            }
        }
    }

    public void setBookmarks(List<VerseRange> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setExpanded(Boolean b) {
        this.expanded = b;
    }

    public void setSortOrder(int i) {
        this.sortOrder = i;
    }

    public void setParent(TagGroup group) {
        this.parent = group;
    }

    public void setName(String s) {
        this.name = s;
    }

    /**
     * Re-keys this group in its parent's map. It returns null for a root, or when a sibling
     * already uses newName. That includes newName equal to the current name, because get then
     * finds this group.
     */
    public TagGroup rename(String newName) {

        if (parent == null)
            return null;
        if (parent.children.get(newName) != null)
            return null; // Name Exists

        parent.children.remove(name);
        this.name = newName;
        parent.children.put(newName, this);
        return this;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns a copy in name order; changing the list leaves the tree unchanged.
     */
    public List<TagGroup> getChildren() {
        List<TagGroup> list = new ArrayList<TagGroup>();
        for (TagGroup val : children.values())
            list.add(val);
        return list;
    }

    public int compareTo(TagGroup arg0) {
        return name.compareTo(arg0.getName());
    }

    /**
     * For each verse, the first range that contains it or lies next to it takes it. For example,
     * with book ordinal 1, a range of 2:3–2:5 has a start hash of 1002003, so verse 2:2 (1002002)
     * becomes the new start, and 2:6 becomes the new end. A verse that matches no range gets its
     * own single-verse range. An empty list changes nothing.
     */
    public void addVerses(List<VerseRef> verses) {
        if (verses.size() == 0) {
            return;
        }

        for (VerseRef verse : verses) {
            // Repeat for each verse
            boolean found = false;
            for (VerseRange vrange : bookmarks) {
                if (vrange.contains(verse)) {
                    found = true;
                } else if (vrange.start.hashCode() - 1 == verse.hashCode()) {
                    vrange.setStart(verse);
                    found = true;
                } else if (vrange.end.hashCode() + 1 == verse.hashCode()) {
                    vrange.setEnd(verse);
                    found = true;
                }
                if (found)
                    break;
            }
            if (!found)
                createRangeFor(verse);
            // Follows the same rule as indexVerseGroups: groups under an underscore-named parent
            // stay out of groupsByVerse.
            if (this.getParent() == null || !this.getParent().getName().startsWith("_")) {
                // Make sure the newly added verse groups get indexed
                Set<TagGroup> set = groupsByVerse.get(verse);
                if (set == null) {
                    set = new HashSet<TagGroup>();
                    groupsByVerse.put(verse, set);
                }
                set.add(this);
            }
        }
    }

    /**
     * Returns null when a child of that name already exists, leaving the existing child untouched.
     */
    public TagGroup createChild(String name) {

        TagGroup childGroup = children.get(name);
        if (childGroup != null) {
            return null; // Child Found, Do not add
        }
        childGroup = new TagGroup(name);
        this.children.put(name, childGroup);
        childGroup.parent = this;
        return childGroup;
    }

    /**
     * Replaces any child with the same name. The group also stays in a previous parent's map
     * unless it was removed from it first.
     */
    public void attachChild(TagGroup group) {
        this.children.put(group.getName(), group);
        group.setParent(this);
    }

    /**
     * Matches with equals, which TagGroup does not override here, so the match is by identity.
     */
    public boolean containsChild(TagGroup group) {
        return (this.children.values().contains(group));
    }

    /**
     * Only the parent's map changes; this group's parent field still points at the old parent.
     */
    public void removeFromParent() {
        TagGroup parent = this.getParent();
        if (parent != null) {
            parent.children.remove(this.getName());
        }
    }

    /**
     * Returns the set of bookmarks in this group.
     */
    public Collection<VerseRange> getBookmarks() {
        return this.bookmarks;
    }

    public TagGroup(String name) {
        // Constructs an empty group and initializes the set of bookmarks.
        this.name = name;
    }

    /**
     * The index counts in getSortedChildren order; an index past the end throws
     * IndexOutOfBoundsException.
     */
    public TagGroup getChildAt(int index) {
        if (getChildCount() == 0) {

            return null;
        } else {
            return getSortedChildren().get(index);
        }
    }

    public TagGroup getChildNamed(String nameToTest) {
        return this.children.get(nameToTest);
    }

    /**
     * Makes three passes over the name-ordered map: underscore-named children first, then other
     * children that have children, then the remaining leaves. For example, _Highlight, Alpha (a
     * leaf) and Zeta (with children) come out as _Highlight, Zeta, Alpha.
     */
    public ArrayList<TagGroup> getSortedChildren() {
        ArrayList<TagGroup> sortedChildren = new ArrayList<TagGroup>();
        for (Map.Entry<String, TagGroup> entry : children.entrySet()) {
            TagGroup child = entry.getValue();
            if (child.getName().startsWith("_"))
                sortedChildren.add(child);
        }
        for (Map.Entry<String, TagGroup> entry : children.entrySet()) {
            TagGroup child = entry.getValue();
            if (child.getChildCount() > 0 && !child.getName().startsWith("_"))
                sortedChildren.add(child);
        }
        for (Map.Entry<String, TagGroup> entry : children.entrySet()) {
            TagGroup child = entry.getValue();
            if (child.getChildCount() == 0 && !child.getName().startsWith("_"))
                sortedChildren.add(child);
        }

        return sortedChildren;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public TagGroup getParent() {
        return this.parent;
    }

    /**
     * Joins the names from the root down with /, so root R, child A and grandchild B give R/A/B,
     * the form findByPath reads back.
     */
    public String getPath() {
        String lvPath = this.name;
        TagGroup lvTagGroup = this;
        while (lvTagGroup.parent != null) {
            if (lvTagGroup.parent != null) {
                lvPath = lvTagGroup.parent.getName() + "/" + lvPath;
            }
            lvTagGroup = lvTagGroup.parent;
        }

        return lvPath;
    }

    public String toString() {
        String st = "Name=" + name + "\n";
        st += "#Child=" + this.children.size() + "\n";
        for (Map.Entry<String, TagGroup> group : this.children.entrySet()) {
            st += group.getKey() + "\n";
        }
        for (VerseRange vrange : this.bookmarks) {
            st += vrange.toString() + "\n";
        }
        return st;
    }

}
