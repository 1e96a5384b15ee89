/*
 * Request codes for activity results; callers pass ordinal(), so reordering constants changes the
 * codes.
 */
package com.lorrovio.biblebookmarkfree;

public enum RequestCode {
	Book,
	BookmarkSelect,
	ContextMenu,
	BookmarkAdd,
	OptionMenuSearch,
	Chapter,
	BookOrder,
	OptionMenuDownload,
	Setting,
	BookChapter,
	SelectReadingHistory,
	Notes,
	InlineHeader,
	Camera,
	ImportPhoto,
	SelectReadingPlan,
	RequestPermission
}
