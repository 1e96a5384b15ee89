/*
 * A VerseLookup over the given index file; lookup defers to the base class.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

public class PrimaryLookup extends VerseLookup {

	public PrimaryLookup(String fileName) {
		super(fileName);
	}
	@Override
	public String lookup(String key) {
		return super.lookup(key);
	}

}
