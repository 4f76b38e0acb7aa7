package valrarix._engine30;

import android.os.SystemClock;

/**
 * Measures the time between frames.
 */
public class GlobalTime {
	static final float MAX_TIME_DELTA = 0.1f;
	
	// seconds between the last two updateTime calls
	public float sTimeDelta;
	
	private long lastTime;
	
	
	public void reset() {
		lastTime = SystemClock.uptimeMillis();
		sTimeDelta = 0.0f;
	}
	
	
	public void updateTime() {
		long now = SystemClock.uptimeMillis();
		// at most a tenth of a second, so that a scene hidden for a while doesn't leap ahead
		sTimeDelta = Math.min((now - lastTime) / 1000.0f, MAX_TIME_DELTA);
		lastTime = now;
	}
}
