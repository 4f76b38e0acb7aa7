/*
 * Two-pass separable blur through offscreen buffers. start binds the scene buffer so the caller's
 * drawing lands there. finish draws a plane that samples that buffer into stage 1 with a
 * horizontal offset, then samples stage 1 into stage 2 with a vertical offset, and binds the
 * caller's next target; renderToScreen then draws stage 2 as a quad. Calls go start, scene
 * drawing, finish, renderToScreen, and finish and renderToScreen save and restore the model matrix
 * and camera around their work.
 */
package valrarix._engine30;

import android.opengl.GLES20;

public class BlurPass {
	FrameBuffer _fbScene;
	FrameBuffer _fbStage1;
	FrameBuffer _fbStage2;
	private final Matrix4 tempModel = new Matrix4();
	private Camera tempCamera;
	private static final String BLUR5_NAME = "b5";
	private static final String BLUR3_NAME = "b3";
	/**
	 * A single static orthographic camera spanning -1 to 1 in X and Y, shared by every BlurPass
	 * instance.
	 */
	private static final Camera camera = new Camera(Camera.MODE_ORTHO);

	private int xSamples = 5;
	private int ySamples = 5;
	
	private float xSampleSpacing = 1.0f;
	private float ySampleSpacing = 1.0f;
	
	/**
	 * Integer divisors of the surface size: divisorBase for the scene buffer, divisorX for stage
	 * 1, divisorY for stage 2.
	 */
	private int divisorBase = 1;
	private int divisorX = 1;
	private int divisorY = 1;
	
	static {
		camera.setLensOrtho(-1.0f, 1.0f, -1.0f, 1.0f, 0.0f, 1.0f);
	}
	
	public BlurPass(RenderManager rm, int width, int height, int renderResDivisor, int xBlurDivisor, int yBlurDivisor) {
		divisorBase = renderResDivisor;
		divisorX = xBlurDivisor;
		divisorY = yBlurDivisor;
		
		resizeBuffers(rm, width, height);
		precache(rm);
	}

	
	/**
	 * Destroys any existing buffers before creating replacements at the new size, so it also
	 * serves for surface size changes.
	 */
	public void resizeBuffers(RenderManager rm, int width, int height) {
		// delete old buffers
		if (_fbScene != null)
			_fbScene.destroy(rm.gl);
		
		if (_fbStage1 != null)
			_fbStage1.destroy(rm.gl);
		
		if (_fbStage2 != null)
			_fbStage2.destroy(rm.gl);
		
		// make new ones
		createFrameBuffers(rm, width, height);
	}
	
	
	private void createFrameBuffers(RenderManager rm, int width, int height) {
		// Integer division, e.g. 1080 by 1920 with divisor 2 gives 540 by 960; only the scene
		// buffer gets a 16-bit depth renderbuffer.
		_fbScene = new FrameBuffer(rm.gl, width / divisorBase, height / divisorBase, 
				GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA, 
				GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, 0);
		
		_fbStage1 = new FrameBuffer(rm.gl, width / divisorX, height / divisorX, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
		_fbStage2 = new FrameBuffer(rm.gl, width / divisorY, height / divisorY, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);

		// Linear filtering lets the smaller stage buffers be sampled smoothly when stretched, and
		// edge clamping keeps taps near a border from wrapping to the opposite side.
		_fbScene.setColorTextureParams(rm.gl, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
		_fbStage1.setColorTextureParams(rm.gl, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
		_fbStage2.setColorTextureParams(rm.gl, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
	}
	
	
	public void setSampleCounts(int x, int y) {
		// Both counts must be 3 or 5; otherwise the call only logs and the previous counts stay.
		if ((x == 3 || x == 5) && (y == 3 || y == 5)) {
			xSamples = x;
			ySamples = y;
		} else {
			SysLog.writeD("ERROR: BlurPass only supports sample values of 3 or 5!");
		}
	}
	
	
	public void setSampleSpacing(float x, float y) {
		xSampleSpacing = x;
		ySampleSpacing = y;
	}	
	
	
	private void precache(RenderManager rm) {
		rm.shaderManager.createProgram(rm.gl, "simple", "simple_vs", "simple_ps");
		rm.shaderManager.createProgram(rm.gl, BLUR5_NAME, "blur5_vs", "blur5_ps");
		rm.shaderManager.createProgram(rm.gl, BLUR3_NAME, "blur3_vs", "blur3_ps");
		rm.meshManager.createMeshFromFile(rm.gl, "plane_rendertarget");
	}
	
	
	public void start(RenderManager rm, int clearMaskBits, boolean canClearColor) {
		// The clear colour is set before the bind, which may clear the scene buffer with it.
		rm.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		rm.bindFrameBuffer(_fbScene, clearMaskBits, canClearColor);
	}
	
	
	public void finish(RenderManager rm, float screenRatio, FrameBuffer next, int clearMaskBits, boolean canClearColor) {
		saveMatrices(rm);
		
		// base divisor for the sample spacing, corrected for the screen aspect ratio
		float xBase = 100.0f;
		// For example, screenRatio 2 gives yBase 50 and xBase 100, so a spacing of 1 becomes 0.01
		// horizontally and 0.02 vertically; ratio 0.5 instead gives xBase 50.
		float yBase = 100.0f;
		if (screenRatio > 1.0f)
			yBase *= 1.0f / screenRatio;
		else
			xBase *= screenRatio;
		
		rm.matModelIdentity();
		rm.setCamera(camera);
		
		Mesh plane = rm.meshManager.getMeshByName(rm.gl, "plane_rendertarget");
		// Each pass overwrites its target; blending is not turned back on here.
		rm.gl.glDisable(GLES20.GL_BLEND);
		
		// x axis blur pass
		rm.bindFrameBuffer(_fbStage1, 0, true);
		ShaderProgram prog = getShaderForSamples(rm, xSamples);
		rm.bind(prog);
		_fbScene.bindColorTexture(rm.gl);
		prog.setUniform(rm.gl, 28, xSampleSpacing / xBase, 0.0f, 0.0f);
		rm.render(plane);
		
		// y axis blur pass
		rm.bindFrameBuffer(_fbStage2, 0, true);
		prog = getShaderForSamples(rm, ySamples);
		rm.bind(prog);
		_fbStage1.bindColorTexture(rm.gl);
		prog.setUniform(rm.gl, 28, 0.0f, ySampleSpacing / yBase, 0.0f);
		rm.render(plane);
		
		// Returns drawing to the caller's target with the caller's clear settings.
		rm.bindFrameBuffer(next, clearMaskBits, canClearColor);
		
		restoreMatrices(rm);
	}
	
	
	public void renderToScreen(RenderManager rm, float depth) {
		saveMatrices(rm);
		
		// position the quad right in front of the camera, using identity
		rm.matModelIdentity();
		// depth shifts the quad along Z before drawing with the shared ortho camera.
		rm.matModelTranslate(0.0f, 0.0f, depth);
		rm.setCamera(camera);
		
		ShaderProgram sp = rm.shaderManager.getProgram("simple"); 
		Mesh m = rm.meshManager.getMeshByName(rm.gl, "plane_rendertarget");
		rm.bind(sp);
		
		sp.setSample(rm.gl, 12, 0);
		_fbStage2.bindColorTexture(rm.gl);
		
		// draw fullscreen quad with final result on it
		rm.render(m);
		
		restoreMatrices(rm);
	}
	
	
	private void saveMatrices(RenderManager rm) {
		// Only one saved state is held, so finish and renderToScreen must not nest.
		rm.matModelGet(tempModel);
		tempCamera = rm.getCamera();
	}
	
	
	private void restoreMatrices(RenderManager rm) {
		rm.matModelSet(tempModel);
		rm.setCamera(tempCamera);
	}
	
	
	/**
	 * Any count other than 3 falls back to the 5-sample program.
	 */
	private ShaderProgram getShaderForSamples(RenderManager rm, int samples) {
		ShaderProgram prog = null;

		switch (samples) {
		case 3:
			prog = rm.shaderManager.getProgram(BLUR3_NAME);
			break;
		default:
			prog = rm.shaderManager.getProgram(BLUR5_NAME);
			break;
		}
		
		return prog;
	}
}
