/*
 * Reading plan loaded from a file in the given directory, labelled with the read-more icon; it
 * leaves the action type unchanged.
 */
package com.lorrovio.biblebookmarkfree.readingplan;

import com.lorrovio.biblebookmarkfree.R;

import java.io.File;
import java.io.IOException;

public class DefaultReadingPlan extends ReadingPlan {

	public DefaultReadingPlan(File directory, String fileName)
			throws IOException {
		super(directory,fileName);
		
	}
	
	@Override
	protected  int getLabelResId(){
		return R.drawable.reading_plan_icon_readmore;  
	};
}
