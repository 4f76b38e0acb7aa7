/*
 * Drives a renderer in a plain GLSurfaceView for a daydream. The owner shows getView and calls
 * onResume, onPause and onDestroy. Meanwhile the view's GL thread calls the three GL callbacks,
 * each of which stores the current GL in renderer.rm first.
 */
package valrarix._engine30;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Drives a renderer in a GLSurfaceView of its own, for a daydream.
 */
public class DreamEngine implements GLSurfaceView.Renderer {
	protected final BaseRenderer renderer;
	private final GLSurfaceView view;
	
	
	public DreamEngine(Context context, BaseRenderer renderer) {
		this.renderer = renderer;
		view = new GLSurfaceView(context);
		// The version and config chooser have to be set before setRenderer, which starts the GL
		// thread.
		view.setEGLContextClientVersion(2);
		view.setEGLConfigChooser(renderer.getConfigChooser());
		view.setRenderer(this);
	}
	
	
	public GLSurfaceView getView() {
		return view;
	}
	
	
	public void onResume() {
		view.onResume();
		renderer.onResume();
	}
	
	
	public void onPause() {
		view.onPause();
		renderer.onPause();
	}
	
	
	public void onDestroy() {
		renderer.onDestroy();
	}
	
	
	// GL callbacks, on the view's GL thread
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderer.rm.gl = gl;
		renderer.onContextChanged();
	}
	
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		renderer.rm.gl = gl;
		renderer.onSurfaceChanged(width, height);
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		renderer.rm.gl = gl;
		renderer.onDrawFrame();
	}
}
