/*
 * Common contract for turning a server response string into a result; each implementation in this
 * package returns a status string.
 */
package com.ixvarex.android.data;

public interface ParseHandler {
	public Object handle(String str);
}
