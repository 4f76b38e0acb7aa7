/*
 * Holds mesh data in direct buffers and draws it from client memory. renderFrameBlend binds the
 * two frames' positions and the texture coordinates to whichever of the program's attributes
 * exist. It sets the blend uniform if present, then draws the indexed triangles.
 */
package valrarix._engine30;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLES20;

/**
 * Triangles with texture coordinates and one set of vertex positions per animation frame, kept in
 * client memory.
 */
public class Mesh {
	private final FloatBuffer[] framePositions;
	private final FloatBuffer texCoords;
	private final ShortBuffer indices;
	private final int indexCount;
	
	
	Mesh(float[][] framePositions, float[] texCoords, short[] indices) {
		this.framePositions = new FloatBuffer[framePositions.length];
		for (int i = 0; i < framePositions.length; i++)
			this.framePositions[i] = (FloatBuffer) direct(framePositions[i].length * 4).asFloatBuffer().put(framePositions[i]).position(0);
		this.texCoords = (FloatBuffer) direct(texCoords.length * 4).asFloatBuffer().put(texCoords).position(0);
		this.indices = (ShortBuffer) direct(indices.length * 2).asShortBuffer().put(indices).position(0);
		indexCount = indices.length;
	}
	
	
	private static ByteBuffer direct(int bytes) {
		// GL reads these arrays straight from memory, so they have to be direct and in the
		// platform's byte order.
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}
	
	
	public void render(GL10 gl, ShaderProgram sp) {
		// Frame 0 blended with itself by 0, so a mesh drawn without an AnimPlayer shows its first
		// frame.
		renderFrameBlend(gl, sp, 0, 0, 0.0f);
	}
	
	
	/**
	 * Draws frame blended towards blendFrame by amount (0..1), where the program blends frames.
	 * A frame number past the mesh's frames wraps round.
	 */
	public void renderFrameBlend(GL10 gl, ShaderProgram sp, int frame, int blendFrame, float amount) {
		attribute(sp.aPosition, 3, framePositions[frame % framePositions.length]);
		attribute(sp.aPositionNext, 3, framePositions[blendFrame % framePositions.length]);
		attribute(sp.aTexCoord, 2, texCoords);
		if (sp.uBlendAmount >= 0)
			GLES20.glUniform1f(sp.uBlendAmount, amount);
		
		// Indices are unsigned shorts, so a mesh addresses at most 65536 vertices.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
	}
	
	
	private static void attribute(int location, int size, Buffer data) {
		if (location < 0)
			return;
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, data);
		GLES20.glEnableVertexAttribArray(location);
	}
}
