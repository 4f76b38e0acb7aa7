/*
 * Build-wide constants: the free-build flag, package names, shared-preferences file name and log
 * tag.
 */
package valrarix.ladybugs;

public class VersionDefinition
{
	static final boolean IS_FREE_VERSION = false;
	
	static final String FULL_VERSION_PACKAGE = "valrarix.ladybugs";

	static final String PACKAGE_NAME = "valrarix.ladybugs";
	
	static final String SHARED_PREFS_NAME = "WallpaperPrefs";

	static final String TAG = "ladybugs";
}
