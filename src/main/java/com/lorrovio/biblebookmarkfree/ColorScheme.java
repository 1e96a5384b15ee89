/*
 * Holds the eight colors used to draw verse text, and picks black or white as a contrast for any
 * color by its luma. The colors come from built-in dark or light defaults, or from a numbered
 * scheme array read through BibleRepository.settings in the order text, background, verse number,
 * heading, highlight, bookmark, link, notes.
 */
package com.lorrovio.biblebookmarkfree;

import android.graphics.Color;

import java.util.TreeMap;

public class ColorScheme {
	public int textColor;
	public int backgroundColor;
	public int numberColor;
	public int headingColor;
	public int highlightColor;
	public int bookmarkColor;
	public int linkColor;
	public int noteColor;
	
	public int getContrastColor(int color) {
		// Uses the 0.299/0.587/0.114 luma weights, with y as one minus brightness. For yellow
		// (255,255,0), brightness is 0.886 and y is 0.114, which is below 0.5, so this returns
		// BLACK.
		double y = 1.0 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
		return y < 0.5 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * The opposite of getContrastColor for the same input: white for light colors, black for dark
	 * ones. Yellow (255,255,0) gives WHITE.
	 */
	public int getInverseContrastColor(int color) {
		double y = 1.0 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
		return y < 0.5 ? Color.WHITE : Color.BLACK;
	}
	
	/**
	 * Builds a new map on each call with schemes 0 to 10. Scheme 0 equals the light defaults of
	 * initDefaultColors, and scheme 1 the dark ones.
	 */
	public TreeMap<Integer,int[]> getColorSchemes() {
		TreeMap<Integer,int[]> map = new TreeMap<Integer,int[]>();
		
		//Color scheme array [Text, Background, VerseNumber, Heading, Highlight, Bookmark, Link, Notes]
		map.put(0,new int[] { Color.BLACK, Color.WHITE, Color.BLACK, 0xFFDDDBDB, Color.rgb(218, 165, 32), Color.rgb(218, 165, 32), Color.BLUE, Color.RED });
		map.put(1,new int[] { Color.GRAY, Color.BLACK, Color.GRAY, Color.BLACK, Color.rgb(218, 165, 32), Color.rgb(218, 165, 32), Color.WHITE, Color.RED });

		map.put(2,new int[] { Color.BLACK, 0xFFFBFFE7, Color.BLACK, 0xFFFFF4DC, 0XFFDAA520, 0XFF8A6200, Color.BLUE, Color.RED });
		map.put(3,new int[] { 0XFF525252, 0XFFE9FDEF, Color.BLACK, 0XFFFCFFDE, 0XFFDAA520, 0XFFAD7C00, 0XFF00A417, 0XFFFF13E4 });
		map.put(4,new int[] { 0XFF525252, 0XFFEFE9FD, 0XFF461EDA, 0XFFE3DEFF, 0XFFDAA520, 0XFF866000, 0XFF0007A4, 0XFFDD553D });

		map.put(5,new int[] { 0XFF3A3A3A, 0XFFDBF9FF, Color.BLACK, 0XFFFFF3DE, Color.rgb(218, 165, 32), Color.rgb(218, 165, 32), Color.BLUE, Color.RED });
		map.put(6,new int[] { 0XFFA2A2A2, 0XFF00491D, 0XFF5E5E5E, 0XFFEEFFE4, 0XFFDAA520, 0XFFDAA520, 0XFF00A417, Color.RED });

		map.put(7,new int[] { 0XFF8D8B8B, 0XFF00176A, Color.BLACK, 0XFFFCF5CE, 0XFF5E5E5E, 0XFF5E5E5E, 0XFF9D89FF, Color.RED });
		map.put(8,new int[] { 0XFFBEAD8A, 0XFF503F00, 0XFF7E7458, 0XFFFFFCE5, 0XFFB19728, 0XFFB19728, 0XFFC29C42, Color.RED });	

		map.put(9,new int[] { 0xFF75811A, 0XFF4E4E4E, 0XFF5C5A5A, Color.BLACK, 0XFFA4921B, 0XFFA4921B, 0XFFA4B471, 0XFFBFF00D });
		map.put(10,new int[] { 0XFF76532A, 0XFFFFF2CA, 0XFF734B13, 0XFFEADBB3, 0XFFB60000, 0XFFB60000, 0XFFC8A032, 0XFF8A4C10 });
		
		return map;
	}
	
	public void initDefaultColors(boolean isDarkTheme, boolean isOverride) {
		// Defaults apply when isOverride is set or when textColor still holds Integer.MIN_VALUE,
		// which is treated as not yet set; otherwise the colors stay unchanged.
		if (isOverride || this.textColor == Integer.MIN_VALUE) {
			if (isDarkTheme) {	
				this.textColor = Color.GRAY;
				this.backgroundColor = Color.BLACK;
				this.numberColor = Color.GRAY;
				this.headingColor = Color.BLACK;
				this.highlightColor = Color.rgb(218, 165, 32);
				this.bookmarkColor = Color.rgb(218, 165, 32);
				this.linkColor = Color.WHITE;
				this.noteColor = Color.RED;				
			} else {
				this.textColor = Color.BLACK;
				this.backgroundColor = Color.WHITE;
				this.numberColor = Color.BLACK;
				this.headingColor = 0xFFDDDBDB;
				this.highlightColor = Color.rgb(218, 165, 32);
				this.bookmarkColor = Color.rgb(218, 165, 32);
				this.linkColor = Color.BLUE;
				this.noteColor = Color.RED;				
			}
		}		
	}
	
	public void loadColorScheme(int index) {
		// The scheme comes from BibleRepository.settings rather than from getColorSchemes here. An
		// array shorter than eight entries throws ArrayIndexOutOfBoundsException partway through,
		// leaving earlier fields already overwritten.
		int[] colors = BibleRepository.settings.getColorSchemes().get(index);
		textColor = colors[0];
		backgroundColor = colors[1];
		numberColor = colors[2];
		headingColor = colors[3];
		highlightColor = colors[4];
		bookmarkColor = colors[5];
		linkColor = colors[6];
		noteColor = colors[7];
	}
}
