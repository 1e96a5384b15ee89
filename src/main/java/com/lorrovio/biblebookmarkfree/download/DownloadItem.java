/*
 * Plain holder for one catalogue entry's fields plus two install flags. toString joins the fields
 * with | and appends " installed" or " update" when a flag is set.
 */
package com.lorrovio.biblebookmarkfree.download;

/**
 * One module of the download catalogue: a line "ignored|group|bibleName|title|zipUrl|date|key".
 */
public class DownloadItem {
    public String group;
    public String bibleName;
    public String title;
    public String url;
    public String key;
    public boolean installed;
    public boolean updateAvailable;

    @Override
    public String toString() {
        return group + "|" + bibleName + "|" + title + "|" + url + "|" + key
                + (installed ? " installed" : "") + (updateAvailable ? " update" : "");
    }
}
