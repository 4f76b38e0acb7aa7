package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A linked GL program and the locations of the inputs that the engine's shaders share. A location
 * is -1 where the program lacks that input.
 */
public class ShaderProgram {
	public final int program;
	public final int aPosition;
	// the position in the frame that animblended_vs blends towards
	public final int aPositionNext;
	public final int aTexCoord;
	public final int uTransform;
	public final int uBlendAmount;
	
	
	ShaderProgram(int program) {
		this.program = program;
		aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		aPositionNext = GLES20.glGetAttribLocation(program, "aPositionNext");
		aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		uTransform = GLES20.glGetUniformLocation(program, "uTransform");
		uBlendAmount = GLES20.glGetUniformLocation(program, "uBlendAmount");
	}
}
