package valrarix._engine30;

/**
 * Used for angles: the rotation axis in x, y, z and the angle in degrees in a.
 */
public class Vector4 {
	public float x;
	public float y;
	public float z;
	public float a;
	
	
	public Vector4() {
	}
	
	
	public Vector4(float x, float y, float z, float a) {
		set(x, y, z, a);
	}
	
	
	public void set(float x, float y, float z, float a) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
	}
}
