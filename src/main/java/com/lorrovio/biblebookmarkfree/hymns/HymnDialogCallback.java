/*
 * Receives a fetched page title, or a warning, for a list position.
 */
package com.lorrovio.biblebookmarkfree.hymns;

public interface HymnDialogCallback {
	void onTitleUpdate(int position, String title);
	void onWarning(int position);
}
