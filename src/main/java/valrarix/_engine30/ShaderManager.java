/*
 * Compiles a vertex and a fragment shader from raw resources, links them and stores the program by
 * name for getProgram. RenderManager.onContextChanged or unload here empties the map.
 */
package valrarix._engine30;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Builds GL programs from GLSL sources in res/raw and keeps them by name.
 */
public class ShaderManager {
	private final Context context;
	final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();
	
	
	ShaderManager(Context context) {
		this.context = context;
	}
	
	
	public ShaderProgram createProgram(GL10 gl, String name, String vertexRaw, String fragmentRaw) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexRaw));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentRaw));
		GLES20.glLinkProgram(program);
		
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link is only logged; the caller still gets a stored ShaderProgram.
		if (status[0] == 0)
			SysLog.writeD("ERROR: program " + name + " did not link: " + GLES20.glGetProgramInfoLog(program));
		
		ShaderProgram sp = new ShaderProgram(program);
		// Creating a program again under the same name replaces the earlier entry.
		programs.put(name, sp);
		return sp;
	}
	
	
	/**
	 * Returns the shader's GL name even when compilation failed, after logging its info log under
	 * the resource name.
	 */
	private int compile(int type, String raw) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, Utility.readRawText(context, raw));
		GLES20.glCompileShader(shader);
		
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
			SysLog.writeD("ERROR: shader " + raw + " did not compile: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
	
	
	public ShaderProgram getProgram(String name) {
		return programs.get(name);
	}
	
	
	public void unload(GL10 gl) {
		for (ShaderProgram sp : programs.values())
			GLES20.glDeleteProgram(sp.program);
		programs.clear();
	}
}
