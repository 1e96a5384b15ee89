/*
 * Holds a hymn link's settable title and URL, with getters that return an empty string in place of
 * null. Links sort by title, using String's case-sensitive ordering.
 */
package com.lorrovio.biblebookmarkfree.hymns;

public class HymnLink implements Comparable<HymnLink> {

	private String title;
	private String url;

	public HymnLink(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getUrl() {
		return url == null ? "" : url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int compareTo(HymnLink another) {
		// A null title, on either link, compares as an empty string.
		return getTitle().compareTo(another.getTitle());
	}
}
