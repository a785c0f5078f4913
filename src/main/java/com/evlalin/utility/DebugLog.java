/*
 * Logging hook whose debug method accepts a tag and message but writes nothing.
 */
package com.evlalin.utility;

public class DebugLog {
	
	public static void debug(String tag, String message)
	{
	}

}
