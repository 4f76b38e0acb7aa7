package valrarix.ladybugs;

import android.content.Context;

import valrarix._engine30.DreamEngine;

/**
 * The daydream's engine: the wallpaper's scene.
 */
public class LadybugsEngine extends DreamEngine {
	public LadybugsEngine(Context context) {
		super(context, new IsolatedRenderer(context));
	}
}
