package valrarix._engine30;

/**
 * Plays the frames firstFrame..lastFrame of a mesh animation once every secondsPerCycle, and
 * tells which two frames to blend, and by how much.
 */
public class AnimPlayer {
	private final int firstFrame;
	private final int frameCount;
	private final float secondsPerCycle;
	private final boolean loop;
	
	// frames played into the current cycle, 0 up to frameCount
	private float position;
	private int count;
	
	
	public AnimPlayer(int firstFrame, int lastFrame, float secondsPerCycle, boolean loop) {
		this.firstFrame = firstFrame;
		this.frameCount = lastFrame - firstFrame + 1;
		this.secondsPerCycle = secondsPerCycle;
		this.loop = loop;
	}
	
	
	/**
	 * A looping player wraps and counts each finished cycle; one that doesn't loop stops on its
	 * last frame with a count of 1.
	 */
	public void update(float timeDelta) {
		position += timeDelta / secondsPerCycle * frameCount;
		while (position >= frameCount) {
			count++;
			if (!loop) {
				position = frameCount - 1;
				break;
			}
			position -= frameCount;
		}
	}
	
	
	public int getCurrentFrame() {
		return firstFrame + (int) position;
	}
	
	
	/**
	 * The frame after the current one: the first again after the last when looping.
	 */
	public int getBlendFrame() {
		int next = (int) position + 1;
		if (next >= frameCount)
			next = loop ? 0 : frameCount - 1;
		return firstFrame + next;
	}
	
	
	public float getBlendFrameAmount() {
		return position - (int) position;
	}
	
	
	public void reset() {
		position = 0.0f;
		count = 0;
	}
	
	
	public void resetCount() {
		count = 0;
	}
	
	
	public int getCount() {
		return count;
	}
}
