package valrarix._engine30;

import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;

/**
 * Loads meshes from text files in res/raw and keeps them by name. A file holds, after '#'
 * comments are dropped: the vertex, frame and triangle counts; a "u v" pair per vertex; the "x y z"
 * of every vertex, frame after frame; then three vertex numbers per triangle.
 */
public class MeshManager {
	private final Context context;
	final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();
	
	
	MeshManager(Context context) {
		this.context = context;
	}
	
	
	public Mesh createMeshFromFile(GL10 gl, String name) {
		return createMeshFromFile(gl, name, false);
	}
	
	
	/**
	 * The file says how many frames the mesh has, whether it is animated or not.
	 */
	public Mesh createMeshFromFile(GL10 gl, String name, boolean animated) {
		Scanner in = new Scanner(Utility.readRawText(context, name).replaceAll("#.*", "")).useLocale(Locale.ROOT);
		int vertexCount = in.nextInt();
		int frameCount = in.nextInt();
		int triangleCount = in.nextInt();
		
		float[] texCoords = new float[vertexCount * 2];
		for (int i = 0; i < texCoords.length; i++)
			texCoords[i] = in.nextFloat();
		
		float[][] framePositions = new float[frameCount][vertexCount * 3];
		for (float[] positions : framePositions) {
			for (int i = 0; i < positions.length; i++)
				positions[i] = in.nextFloat();
		}
		
		short[] indices = new short[triangleCount * 3];
		for (int i = 0; i < indices.length; i++)
			indices[i] = in.nextShort();
		
		Mesh mesh = new Mesh(framePositions, texCoords, indices);
		meshes.put(name, mesh);
		return mesh;
	}
	
	
	/**
	 * Loads the mesh when it isn't loaded yet.
	 */
	public Mesh getMeshByName(GL10 gl, String name) {
		Mesh mesh = meshes.get(name);
		if (mesh == null)
			mesh = createMeshFromFile(gl, name, true);
		return mesh;
	}
	
	
	public void unload(GL10 gl) {
		meshes.clear();
	}
}
