/*
 * Receives a link dialog's save, save-as-new and remove actions by list position.
 */
package com.lorrovio.biblebookmarkfree.hymns;

public interface HymnsItemAction {
	void onSaveAsNew(int pos, String url, String title);

	void onSaveEdit(int pos, String url, String title);

	void onRemove(int pos);
}
