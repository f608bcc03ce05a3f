/*
 * Holds one shortcut, building its display text (shortcut followed by message) and its lowercase
 * form on first use and caching both.
 */
package com.zopim.android.adapter;

class ShortcutItem {
	String shortcut;
	String message;
	String options;
	String string;
	String lowercase;
	
	public String toString() {
		if (string  == null) {
			string=shortcut + message;
		}
		return string;
	}
	
	public String toLowerCase() {
		if (lowercase == null) {
			lowercase = toString().toLowerCase();
		}
		return lowercase;
	}
}
