/*
 * Static helpers for copying text to the clipboard, writing a stream to a file and comparing
 * strings that may be null.
 */
package com.lorsaza.lorsaza;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {
	
	
	public static void copyToClipboard(final Context context,final String text) {
	     
	     ClipboardManager clipboard =
	          (ClipboardManager) context.getSystemService(
	           Context.CLIPBOARD_SERVICE); 
	         
	     ClipData clip = ClipData.newPlainText("simple text",text);
	     clipboard.setPrimaryClip(clip);
	}
	
	public static void copyStreamToFile(InputStream inputStream, File outputFile) {
		try 
		{
			OutputStream out=new FileOutputStream(outputFile);
		    byte buf[]=new byte[1024];
		    int len;
		    // Copies in 1024-byte chunks until read reports the end of the stream; both streams
		    // are closed once the copy completes.
		    while ((len=inputStream.read(buf))>0)
		        out.write(buf,0,len);
		    out.close();
		    inputStream.close();
	    } 
		catch (Exception e) 
		{
			// Any failure is printed and the method returns normally.
			e.printStackTrace();
			return;
		}
	}


    /**
     * Two nulls are equal and one null is not; otherwise the match ignores case, so "Gent" equals
     * "GENT".
     */
    public static boolean equalsNullSafe(String string1, String string2)
    {
        if (string1 == null && string2 == null) return true;
        if (string1 == null || string2 == null) return false;
        return string1.equalsIgnoreCase(string2);
    }
}
