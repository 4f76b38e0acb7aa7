/*
 * Small Android helpers: debug logging forwarded to SysLog, looking up an app resource id by type
 * and name, and reading a whole raw resource as UTF-8 text.
 */
package valrarix._engine30;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import android.content.Context;

public class Utility {
	public static void logD(String message) {
		SysLog.writeD(message);
	}
	
	
	/**
	 * The id of this app's resource of the given type ("raw", "drawable") and name, or 0.
	 */
	static int resourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	
	/**
	 * A name with no raw resource gives id 0, which openRawResource rejects with
	 * Resources.NotFoundException.
	 */
	static String readRawText(Context context, String name) {
		try (InputStream in = context.getResources().openRawResource(resourceId(context, name, "raw"));
			 Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the input's start, so next() returns the whole
			// stream as one token; an empty resource makes next() throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new RuntimeException("can't read raw resource " + name, e);
		}
	}
}
