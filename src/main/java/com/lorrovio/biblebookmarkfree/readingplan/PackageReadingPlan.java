/*
 * Reading plan loaded from a directory file whose action opens an app package, with a fixed
 * package link and the deep-link icon.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import com.lorrovio.biblebookmarkfree.R;

import java.io.File;
import java.io.IOException;

public class PackageReadingPlan extends ReadingPlan {

	public PackageReadingPlan(File directory, String fileName) throws IOException {
		super(directory, fileName);
		setActionType(ActionType.PACKAGE);
		setLink("com.example.demo");
	}

	@Override protected int getLabelResId() {
		return R.drawable.reading_plan_icon_opendeeplink;  
	}
}
