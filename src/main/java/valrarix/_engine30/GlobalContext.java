package valrarix._engine30;

import android.content.Context;

/**
 * The application context, for code that is handed none. BaseDreamService sets it.
 */
public class GlobalContext {
	private static Context context;
	
	
	public static Context get() {
		return context;
	}
	
	
	static void set(Context aContext) {
		context = aContext;
	}
}
