package valrarix._engine30;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the things of a scene, updates and renders them, and finds them by name, place or touch.
 * Touches and settings change the list on the main thread while the GL thread walks it, so each
 * walk goes over a snapshot.
 */
public class ThingManager {
	private final CopyOnWriteArrayList<Thing> things = new CopyOnWriteArrayList<Thing>();
	
	// the camera of the last render, which checkTouch projects through
	private Camera lastCamera;
	
	
	public void add(Thing thing) {
		things.add(thing);
	}
	
	
	/**
	 * Things deleted during the update are removed after it.
	 */
	public void update(float timeDelta) {
		for (Thing thing : things)
			thing.update(timeDelta);
		
		for (Thing thing : things) {
			if (thing.deleted)
				things.remove(thing);
		}
	}
	
	
	public void render(RenderManager rm) {
		lastCamera = rm.getCamera();
		for (Thing thing : things)
			thing.render(rm);
	}
	
	
	public Thing[] getByTargetname(String name) {
		ArrayList<Thing> found = new ArrayList<Thing>();
		for (Thing thing : things) {
			if (name.equals(thing.targetName))
				found.add(thing);
		}
		return found.toArray(new Thing[found.size()]);
	}
	
	
	public int countByTargetname(String name) {
		return getByTargetname(name).length;
	}
	
	
	public void clearByTargetname(String name) {
		for (Thing thing : getByTargetname(name))
			things.remove(thing);
	}
	
	
	/**
	 * The thing whose origin is nearest to x, y, z, if it is within range; else null.
	 */
	public Thing nearest(float x, float y, float z, float range) {
		Thing nearest = null;
		float nearestDistance = range;
		for (Thing thing : things) {
			float distance = Vector3.magnitude(thing.origin.x - x, thing.origin.y - y, thing.origin.z - z);
			if (distance < nearestDistance) {
				nearest = thing;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
	
	
	/**
	 * Calls onTouch on each touchable thing whose origin, projected through the camera of the last
	 * render, lies within its touch_radius of the touch at x, y (pixels from the top left).
	 * Distances are measured as fractions of the screen's width and height.
	 */
	public void checkTouch(float x, float y, int width, int height, int touchType) {
		if (lastCamera == null)
			return;
		
		Matrix4 projCamera = lastCamera.getMatProjCamera();
		Vector3 onScreen = new Vector3();
		for (Thing thing : things) {
			if (!thing.touch_isTouchable)
				continue;
			
			projCamera.vectorMultiply(onScreen, thing.origin);
			float offsetX = x / width - (onScreen.x + 1.0f) * 0.5f;
			float offsetY = y / height - (1.0f - onScreen.y) * 0.5f;
			float distance = Vector3.magnitude(offsetX, offsetY, 0.0f);
			if (distance < thing.touch_radius)
				thing.onTouch(offsetX, offsetY, 1.0f - distance / thing.touch_radius, touchType);
		}
	}
}
