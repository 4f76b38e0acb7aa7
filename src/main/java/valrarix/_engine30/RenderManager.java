package valrarix._engine30;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Holds the asset managers, the current camera, program and model matrix of a renderer.
 */
public class RenderManager {
	// the GL of the current context: whoever receives the GL callbacks sets it
	public GL10 gl;
	
	public final ShaderManager shaderManager;
	public final MeshManager meshManager;
	public final TextureManager texManager;
	
	private final Matrix4 matModel = new Matrix4();
	private final Matrix4 matTransform = new Matrix4();
	private Camera camera;
	private ShaderProgram program;
	
	
	public RenderManager(BaseRenderer renderer, Context context) {
		shaderManager = new ShaderManager(context);
		meshManager = new MeshManager(context);
		texManager = new TextureManager(context);
	}
	
	
	/**
	 * The GL objects of a lost context are gone with it: forget their names without deleting them.
	 */
	public void onContextChanged() {
		shaderManager.programs.clear();
		texManager.textures.clear();
		program = null;
	}
	
	
	public void setCamera(Camera aCamera) {
		camera = aCamera;
	}
	
	
	public Camera getCamera() {
		return camera;
	}
	
	
	public void bind(ShaderProgram sp) {
		program = sp;
		GLES20.glUseProgram(sp.program);
	}
	
	
	public void matModelIdentity() {
		Matrix.setIdentityM(matModel.m, 0);
	}
	
	
	public void matModelTranslate(float x, float y, float z) {
		Matrix.translateM(matModel.m, 0, x, y, z);
	}
	
	
	public void matModelScale(float x, float y, float z) {
		Matrix.scaleM(matModel.m, 0, x, y, z);
	}
	
	
	public void matModelRotate(float degrees, float x, float y, float z) {
		Matrix.rotateM(matModel.m, 0, degrees, x, y, z);
	}
	
	
	/**
	 * Hands projection * camera * model to the bound program.
	 */
	public void bindTransforms() {
		Matrix4.matrixMultiply(matTransform, camera.getMatProjCamera(), matModel);
		GLES20.glUniformMatrix4fv(program.uTransform, 1, false, matTransform.m, 0);
	}
}
