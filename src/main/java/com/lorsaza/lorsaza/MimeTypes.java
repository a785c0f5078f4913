package com.lorsaza.lorsaza;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own MIME type to file extension table for the CV types the file picker offers, used
 * when the platform map does not know a type.
 */
public class MimeTypes {

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();

	static {
		// Several types may share one extension, but each type maps to exactly one.
		EXTENSIONS.put("application/pdf", "pdf");
		EXTENSIONS.put("application/x-pdf", "pdf");
		EXTENSIONS.put("application/acrobat", "pdf");
		EXTENSIONS.put("applications/vnd.pdf", "pdf");
		EXTENSIONS.put("text/pdf", "pdf");
		EXTENSIONS.put("text/x-pdf", "pdf");
		EXTENSIONS.put("application/msword", "doc");
		EXTENSIONS.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
		EXTENSIONS.put("image/jpeg", "jpg");
		EXTENSIONS.put("image/png", "png");
		EXTENSIONS.put("image/gif", "gif");
	}

	/**
	 * Returns null for a type that is not in the table, or for null.
	 */
	public static String getExtension(String mimeType) {
		// The keys are all lower case, so lowering the query makes the lookup case-insensitive:
		// "IMAGE/PNG" gives "png".
		return mimeType == null ? null : EXTENSIONS.get(mimeType.toLowerCase());
	}
}
