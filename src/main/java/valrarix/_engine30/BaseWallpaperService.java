/*
 * Runs a renderer as a live wallpaper. Each Engine makes its own renderer and a GLSurfaceView that
 * draws on the engine's surface. The engine forwards surface callbacks to the view, turns
 * visibility into resume and pause for both view and renderer, and passes offsets and touches to
 * the renderer. The view's GL thread calls back into the engine, which stores the current GL in
 * renderer.rm before each renderer call.
 */
package valrarix._engine30;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A live wallpaper drawn by a renderer of type T on a GLSurfaceView's GL thread.
 */
public abstract class BaseWallpaperService<T extends BaseRenderer> extends WallpaperService {
	protected abstract T createRenderer();
	
	
	public class BaseWallpaperEngine extends Engine implements GLSurfaceView.Renderer {
		/**
		 * Made as the engine is constructed, so each engine, a preview one included, has a
		 * renderer of its own.
		 */
		protected final T renderer = createRenderer();
		private WallpaperGLSurfaceView view;
		
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			view = new WallpaperGLSurfaceView();
			// the view registered itself with the holder: the engine forwards the callbacks instead
			surfaceHolder.removeCallback(view);
			// Both setters have to come before setRenderer, which starts the GL thread.
			view.setEGLContextClientVersion(2);
			view.setEGLConfigChooser(renderer.getConfigChooser());
			view.setRenderer(this);
		}
		
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			view.onDestroy();
			renderer.onDestroy();
		}
		
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// A hidden wallpaper pauses the GL thread through view.onPause.
			if (visible) {
				view.onResume();
				renderer.onResume();
			} else {
				view.onPause();
				renderer.onPause();
			}
		}
		
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
									 int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			renderer.onOffsetsChanged(xOffset, yOffset);
		}
		
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			renderer.onTouch(event.getX(), event.getY(), event.getAction());
		}
		
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// Set before the view hears of the surface, so it comes ahead of that surface's GL
			// callbacks.
			renderer.setPreview(isPreview());
			view.surfaceCreated(holder);
		}
		
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			view.surfaceChanged(holder, format, width, height);
		}
		
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			view.surfaceDestroyed(holder);
		}
		
		
		// GL callbacks, on the view's GL thread
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// A new surface here means a new EGL context whose objects start empty, hence
			// onContextChanged.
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
		
		
		/**
		 * Draws on the engine's surface, whose holder it takes as its own.
		 */
		private class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView() {
				super(BaseWallpaperService.this);
			}
			
			
			@Override
			public SurfaceHolder getHolder() {
				// The GL thread then draws on the wallpaper's surface, not on this view's own,
				// which never joins a window.
				return getSurfaceHolder();
			}
			
			
			// stops the GL thread, as a view's detaching from its window does
			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
