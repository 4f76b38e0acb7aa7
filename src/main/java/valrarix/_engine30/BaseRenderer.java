/*
 * Base for renderers: it owns a RenderManager built from this renderer and the context, and it
 * tracks the drawing surface size. onSurfaceChanged records a new size, resets the GL viewport and
 * then calls the onSizeChanged hook. onContextChanged rebuilds render-manager state and reapplies
 * the stored viewport. onDestroy unloads meshes, then textures, then shaders, and subclasses
 * supply onDrawFrame and may override the empty event hooks.
 */
package valrarix._engine30;

import android.content.Context;

/**
 * Base class for renderers driven by this engine.
 *
 */
public abstract class BaseRenderer {
	/**
	 * Set during BaseRenderer construction through the overridable createConfigChooser, before a
	 * subclass's own fields are assigned, so an override must not depend on them.
	 */
	private final GL20ConfigChooser configChooser = createConfigChooser();
	private int surfaceWidth;
	private int surfaceHeight;
	private boolean isPreview = true;
	
	protected final Context context;
	protected final RenderManager rm; 

	public BaseRenderer(Context context) {
		this.context = context;
		rm = new RenderManager(this, context);
	}

	public void onDestroy() {
		rm.meshManager.unload(rm.gl);
		rm.texManager.unload(rm.gl);
		rm.shaderManager.unload(rm.gl);
	}


	public void onPause() {
	}

	
	public void onResume() {
	}

	
	public void setPreview(boolean aIsPreview) {
		isPreview = aIsPreview;
	}


	public void onContextChanged() {
		rm.onContextChanged();
		// need to reset viewport on a context change!
		rm.gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
	}
	

	public final void onSurfaceChanged(int width, int height) {
		
		// Repeated calls with an unchanged size do nothing, so onSizeChanged fires only on a real
		// change.
		if (width != surfaceWidth || height != surfaceHeight) {
			Utility.logD("BaseRenderer.onSurfaceChanged( " + width + ", " + height + " )");
			surfaceWidth = width;
			surfaceHeight = height;
			rm.gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
			onSizeChanged();
		}
	}


	abstract public void onDrawFrame();

	
	public void onOffsetsChanged(float xOffset, float yOffset) {
	}

	
	public void onOrientationChanged(float xOrientation) {
	}
	
	
	public void onTouch(float xPos, float yPos, int touchEventType) {
	}
	
	
	public final GL20ConfigChooser getConfigChooser() {
		return configChooser;
	}
	
	
	public float getRenderFrequencyMax() {
		return 1080.0f;
	}
	
	
	protected final int surfaceWidth() {
		return surfaceWidth;
	}
	

	protected final int surfaceHeight() {
		return surfaceHeight;
	}
	
	
	/**
	 * Width over height, e.g. 1080 by 1920 gives 0.5625; before the first size arrives both are 0
	 * and the result is NaN.
	 */
	protected final float surfaceAspectRatio() {
		return (float)surfaceWidth / (float)surfaceHeight;
	}
	
	
	protected final boolean isLandscape() {
		return surfaceWidth() > surfaceHeight();
	}
	
	
	/**
	 * A square surface counts as portrait.
	 */
	protected final boolean isPortrait() {
		return !isLandscape();
	}
	
	
	public boolean isPreview() {
		return isPreview;
	}
	
	
	protected void onSizeChanged() {
	}

	
	protected GL20ConfigChooser createConfigChooser() {
		return new GL20ConfigChooser();
	}
}
