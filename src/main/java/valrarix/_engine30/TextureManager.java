package valrarix._engine30;

import java.io.File;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Loads textures and keeps their GL names by name. A name is looked up as a drawable, then as a
 * raw resource, and else taken as the path of an image file (a custom background).
 */
public class TextureManager {
	private final Context context;
	final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	
	
	TextureManager(Context context) {
		this.context = context;
	}
	
	
	public int loadTextureFromPath(GL10 gl, String name) {
		return loadTextureFromPath(gl, name, true, false);
	}
	
	
	/**
	 * Returns the texture's GL name, or 0 when there is no such image.
	 */
	public int loadTextureFromPath(GL10 gl, String name, boolean mipmaps, boolean clamp) {
		Bitmap bitmap = decode(name);
		if (bitmap == null) {
			SysLog.writeD("ERROR: no texture " + name);
			return 0;
		}
		
		// GL ES 2.0 mipmaps and repeats only textures whose sides are powers of two
		int width = Integer.highestOneBit(bitmap.getWidth());
		int height = Integer.highestOneBit(bitmap.getHeight());
		if (width != bitmap.getWidth() || height != bitmap.getHeight())
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		if (mipmaps) {
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		} else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		}
		
		textures.put(name, id[0]);
		return id[0];
	}
	
	
	private Bitmap decode(String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		
		int resource = Utility.resourceId(context, name, "drawable");
		if (resource == 0)
			resource = Utility.resourceId(context, name, "raw");
		if (resource != 0)
			return BitmapFactory.decodeResource(context.getResources(), resource, options);
		return BitmapFactory.decodeFile(name, options);
	}
	
	
	/**
	 * Binds the texture, loading it first when it isn't loaded yet.
	 */
	public void bindTextureID(GL10 gl, String name) {
		Integer id = textures.get(name);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id != null ? id : loadTextureFromPath(gl, name));
	}
	
	
	public boolean fileExistsOrIsLoaded(String name) {
		return textures.containsKey(name) || new File(name).isFile();
	}
	
	
	public void unload(GL10 gl) {
		for (int id : textures.values())
			GLES20.glDeleteTextures(1, new int[] { id }, 0);
		textures.clear();
	}
}
