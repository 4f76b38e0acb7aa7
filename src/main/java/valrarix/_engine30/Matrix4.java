package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix, as OpenGL takes it. android.opengl.Matrix does the arithmetic.
 */
public class Matrix4 {
	public final float[] m = new float[16];
	
	
	public Matrix4() {
		Matrix.setIdentityM(m, 0);
	}
	
	
	public void matrixOrtho(float left, float right, float bottom, float top, float near, float far) {
		Matrix.orthoM(m, 0, left, right, bottom, top, near, far);
	}
	
	
	public void matrixPerspective(float fovY, float aspectRatio, float near, float far) {
		Matrix.perspectiveM(m, 0, fovY, aspectRatio, near, far);
	}
	
	
	public void lookAt(float eyeX, float eyeY, float eyeZ,
					   float lookX, float lookY, float lookZ,
					   float upX, float upY, float upZ) {
		Matrix.setLookAtM(m, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
	}
	
	
	public void createRotation(float degrees, Vector3 axis) {
		Matrix.setRotateM(m, 0, degrees, axis.x, axis.y, axis.z);
	}
	
	
	/**
	 * dest = this * (src, 1), divided by the resulting w, so a projection matrix gives normalized
	 * device coordinates. dest may be src.
	 */
	public void vectorMultiply(Vector3 dest, Vector3 src) {
		float[] result = new float[4];
		Matrix.multiplyMV(result, 0, m, 0, new float[] { src.x, src.y, src.z, 1.0f }, 0);
		dest.set(result[0] / result[3], result[1] / result[3], result[2] / result[3]);
	}
	
	
	/**
	 * dest = a * b. dest may be a or b.
	 */
	static public void matrixMultiply(Matrix4 dest, Matrix4 a, Matrix4 b) {
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, a.m, 0, b.m, 0);
		System.arraycopy(result, 0, dest.m, 0, 16);
	}
}
