package valrarix._engine30;

import android.os.SystemClock;

/**
 * Measures the time between frames.
 */
public class GlobalTime {
	// seconds between the last two updateTime calls
	public float sTimeDelta;
	
	private long lastTime;
	
	
	public void reset() {
		lastTime = SystemClock.uptimeMillis();
		sTimeDelta = 0.0f;
	}
	
	
	public void updateTime() {
		long now = SystemClock.uptimeMillis();
		sTimeDelta = (now - lastTime) / 1000.0f;
		lastTime = now;
	}
}
