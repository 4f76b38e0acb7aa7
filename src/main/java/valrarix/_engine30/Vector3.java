package valrarix._engine30;

/**
 * A 3 component float vector. The instance methods change the vector in place.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;
	
	
	public Vector3() {
	}
	
	
	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}
	
	
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	
	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}
	
	
	/**
	 * Sets all three components to the same value.
	 */
	public void set(float value) {
		set(value, value, value);
	}
	
	
	public void add(Vector3 v) {
		set(x + v.x, y + v.y, z + v.z);
	}
	
	
	public void subtract(Vector3 v) {
		set(x - v.x, y - v.y, z - v.z);
	}
	
	
	public void multiply(float scale) {
		set(x * scale, y * scale, z * scale);
	}
	
	
	/**
	 * A zero length vector divides by zero, so its components become NaN.
	 */
	public void normalize() {
		multiply(1.0f / magnitude());
	}
	
	
	public float magnitude() {
		return magnitude(x, y, z);
	}
	
	
	public float dotProduct(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}
	
	
	static public float magnitude(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
	
	
	static public float distanceBetween(Vector3 a, Vector3 b) {
		return magnitude(a.x - b.x, a.y - b.y, a.z - b.z);
	}
	
	
	/**
	 * dest may be a or b, as every component is read before any is written.
	 */
	static public void crossProduct(Vector3 dest, Vector3 a, Vector3 b) {
		dest.set(a.y * b.z - a.z * b.y,
				 a.z * b.x - a.x * b.z,
				 a.x * b.y - a.y * b.x);
	}
	
	
	/**
	 * The angle of the 2d vector (x, y) in degrees, as atan2(y, x): (1, 0) gives 0, (0, 1) gives 90.
	 */
	static public float angleFrom2dVector(float y, float x) {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}
}
