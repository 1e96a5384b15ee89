/*
 * A VerseLookup over the given index file; lookup defers to the base class.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

public class SecondaryLookup extends VerseLookup {

	public SecondaryLookup(String fileName) {
		super(fileName);
	}

	@Override
	public String lookup(String key) {
		return super.lookup(key);
	}

}
