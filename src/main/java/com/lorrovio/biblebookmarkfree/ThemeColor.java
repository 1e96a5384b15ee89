/*
 * Lists the seven selectable theme colors as enum constants.
 */
package com.lorrovio.biblebookmarkfree;

public enum ThemeColor {
	BLUE, GREEN, ORANGE, PURPLE, RED, LIGHTPINK, POWDERBLUE
}
