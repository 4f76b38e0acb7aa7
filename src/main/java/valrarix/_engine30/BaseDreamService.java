/*
 * Shows a DreamEngine's view as a full-screen daydream. The engine is made when the window
 * attaches, resumed and paused as dreaming starts and stops, and destroyed on detaching.
 */
package valrarix._engine30;

import android.service.dreams.DreamService;

/**
 * A daydream that shows a DreamEngine's GL view full screen.
 */
public abstract class BaseDreamService extends DreamService {
	private DreamEngine engine;
	
	protected abstract DreamEngine createEngine();
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		GlobalContext.set(getApplicationContext());
	}
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The engine and its view are made here rather than in onCreate, since content is set once
		// a window exists.
		engine = createEngine();
		setFullscreen(true);
		setContentView(engine.getView());
	}
	
	
	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		engine.onResume();
	}
	
	
	@Override
	public void onDreamingStopped() {
		engine.onPause();
		super.onDreamingStopped();
	}
	
	
	@Override
	public void onDetachedFromWindow() {
		engine.onDestroy();
		super.onDetachedFromWindow();
	}
}
