package valrarix.ladybugs;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the GL thread's part, which can't start here, for the start and the tests: it calls an
 * engine's GL callbacks with a GL10 that does nothing (the GPU's stand-in) and advances
 * Robolectric's clock between frames.
 */
public class GLThreadPart {
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
	public static final long FRAME_MILLIS = 33;
	
	
	public static void surface(GLSurfaceView.Renderer engine, int width, int height) {
		engine.onSurfaceCreated(GL, null);
		engine.onSurfaceChanged(GL, width, height);
	}
	
	
	public static void frame(GLSurfaceView.Renderer engine) {
		ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
		engine.onDrawFrame(GL);
	}
	
	
	public static void frames(GLSurfaceView.Renderer engine, float seconds) {
		for (int i = 0; i < seconds * 1000 / FRAME_MILLIS; i++)
			frame(engine);
	}
}
