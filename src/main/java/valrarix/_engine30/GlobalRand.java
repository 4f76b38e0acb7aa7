/*
 * Static random helpers on one shared java.util.Random: uniform and centre-weighted floats,
 * integers, coin flips and unit direction vectors. The Domain implementations build on them to
 * place points along a line segment, in a flat ring or ring arc turned to face a normal, or in a
 * spherical shell, each writing into the caller's vector.
 */
package valrarix._engine30;

import java.util.Random;

/**
 * A collection of static utilities to produce random numbers of various internal types,
 * within various domains. 
 *
 */
public class GlobalRand {
	/**
	 * Public and shared by every helper, so reseeding it makes all of them repeatable.
	 */
	public static Random rand = new Random();
	
	
	/**
	 * Uniform in [min, max) since nextFloat lies in [0, 1); e.g. 2 to 6 with a draw of 0.25 gives
	 * 3.
	 */
	public static float floatRange(float min, float max) {
		float range = max - min;
		range *= rand.nextFloat();
		return min + range;
	}
	
	
	public static float floatRangeGaussian(float min, float max) {
		// value taken from a normal distribution should be in the range -3 to 3
		// get a value from 0 to 1
		float scale = (float) (rand.nextGaussian() / 3.0 + 1.0) / 2.0f;
		scale = Math.min(1.0f, scale);
		
		float center = (min + max) * 0.5f;
		float range = (max - center) * scale;
		
		// With min 0 and max 10 the centre is 5, so scale 0.5 gives 2.5 or 7.5 depending on the
		// coin flip.
		return flipCoin() ? center + range : center - range;
	}
	
	
	/**
	 * Result lies in [min, max); max must exceed min because Random.nextInt needs a positive
	 * bound.
	 */
	public static int intRange(int min, int max) {
		int range = max - min;
		range = rand.nextInt(range);
		return min + range;
	}
	
	
	public static boolean flipCoin() {
		return rand.nextFloat() < 0.5f;
	}
	
	
	public static void randomNormalizedVector(Vector3 dest) {
		// Components come from the cube [-1, 1) and are then scaled to length 1.
		float x = floatRange(-1.0f, 1.0f);
		float y = floatRange(-1.0f, 1.0f);
		float z = floatRange(-1.0f, 1.0f);
		
		float length_reciprocal = 1.0f / Vector3.magnitude(x, y, z);
		
		dest.x = x * length_reciprocal;
		dest.y = y * length_reciprocal;
		dest.z = z * length_reciprocal;
	}
	
	
	/**
	 * Same as the Vector3 overload; w is left unchanged.
	 */
	public static void randomNormalizedVector(Vector4 dest) {
		float x = floatRange(-1.0f, 1.0f);
		float y = floatRange(-1.0f, 1.0f);
		float z = floatRange(-1.0f, 1.0f);
		
		float length_reciprocal = 1.0f / Vector3.magnitude(x, y, z);
		
		dest.x = x * length_reciprocal;
		dest.y = y * length_reciprocal;
		dest.z = z * length_reciprocal;
	}
	
	
	static public interface Domain {
		void generate(Vector3 dest);
	}
	
	
	static public class DomainLine implements Domain {
		private Vector3 _origin;
		private Vector3 _normal;
		private float length;
		
		
		/**
		 * Stores the start point, the unit direction toward the end and the segment length; e.g.
		 * (0,0,0) to (0,0,10) gives direction +Z and length 10.
		 */
		public DomainLine(float startX, float startY, float startZ,
						  float endX, float endY, float endZ) {
			_origin = new Vector3(startX, startY, startZ);
			_normal = new Vector3(endX, endY, endZ);
			
			_normal.subtract(_origin);
			length = _normal.magnitude();
			_normal.normalize();
		}
		
		
		/**
		 * Start plus direction times a length in [0, length).
		 */
		public void generate(Vector3 dest) {
			dest.set(_normal);
			float scale = GlobalRand.floatRange(0.0f, length);
			dest.multiply(scale);
			dest.add(_origin);
		}
	}
	
	
	static public class DomainRing implements Domain {
		protected Vector3 _origin;
		protected Vector3 _normal;
		protected float _inner;
		protected float _outer;
		
		protected Matrix4 _orientMatrix;
		
		
		/**
		 * Keeps the caller's center and normal by reference, and the normal is normalized in
		 * place.
		 */
		public DomainRing(Vector3 center, Vector3 normal, float innerRadius, float outerRadius) {
			_origin = center;
			_normal = normal;
			_normal.normalize();
			_inner = innerRadius;
			_outer = outerRadius;
			
			// ring normal will point in the +Z dir at rotate = 0,0,0
			// rotate 0,0,1 to face in the _normal direction, using cross and dot product
			Vector3 scratch = new Vector3(0.0f, 0.0f, 1.0f);
			// angle between vectors can be calculated with cos(angle) = dot(vec1, vec2);
			float angle = (float) Math.acos(scratch.dotProduct(_normal)) * 57.295776f;
			Vector3.crossProduct(scratch, scratch, _normal);
			// A normal along Z leaves no cross product; any axis across Z serves then.
			if (scratch.magnitude() == 0.0f)
				scratch.set(1.0f, 0.0f, 0.0f);
			scratch.normalize();
			
			_orientMatrix = new Matrix4();
			_orientMatrix.createRotation(angle, scratch);
			
			// For example, inner 5 with outer 4 becomes 3.6.
			if (_inner > _outer) {
				SysLog.writeD("WARNING: DomainRing inner radius is larger than outer radius!");
				_inner = _outer * 0.9f;
			}
		}
		
		
		public void generate(Vector3 dest) {
			// A random point in the square on the Z=0 plane, rotated into the ring's plane and
			// normalized, gives a direction; the radius is then drawn from [inner, outer).
			dest.set(floatRange(-1.0f, 1.0f), floatRange(-1.0f, 1.0f), 0.0f);
			_orientMatrix.vectorMultiply(dest, dest);
			dest.normalize();
			float scale = GlobalRand.floatRange(_inner, _outer);
			dest.multiply(scale);
			dest.add(_origin);
		}	
	}
	
	
	static public class DomainRingArc extends DomainRing {
		protected float _minAngle;
		protected float _maxAngle;
		
		
		public DomainRingArc(Vector3 center, Vector3 normal, float innerRadius, float outerRadius,
							 float minArcDegrees, float maxArcDegrees) {
			super(center, normal, innerRadius, outerRadius);
			
			// Arc degrees are shifted by 90, so arc 0 maps to 270 degrees (-Y before rotation) and
			// arc 90 to 0 (+X); the modulo and the +360 steps keep both ends in [0, 360).
			float minAngle = (minArcDegrees - 90.0f) % 360f;
			float maxAngle = (maxArcDegrees - 90.0f) % 360f;
			
			if (minAngle < 0)
				minAngle +=  360f;
			
			if (maxAngle < 0)
				maxAngle +=  360f;
			
			// An arc that crosses the wrap, e.g. 0 to 180 (270 to 90), goes on past 360.
			if (minAngle > maxAngle && minArcDegrees <= maxArcDegrees)
				maxAngle +=  360f;
			
			if (minAngle > maxAngle) {
				SysLog.writeD("WARNING: DomainRingArc min arc is larger than max arc!");
				minAngle = maxAngle * 0.9f;
			}
			
			// Degrees to radians for Math.cos and Math.sin; e.g. arc 90 to 180 becomes 0 to about
			// 1.5708.
			_minAngle = minAngle / 57.295776f;
			_maxAngle = maxAngle / 57.295776f;
		}
		
		
		public void generate(Vector3 dest) {
			// A point on the unit circle at a random angle between the arc's ends.
			float angle = floatRange(_minAngle, _maxAngle);
			dest.set((float) Math.cos(angle), (float) Math.sin(angle), 0.0f);
			_orientMatrix.vectorMultiply(dest, dest);
			dest.normalize();
			float scale = GlobalRand.floatRange(_inner, _outer);
			dest.multiply(scale);
			dest.add(_origin);
		}	
	}
	
	
	static public class DomainSphere implements Domain {
		private Vector3 _origin;
		private float _inner;
		private float _outer;
		
		
		public DomainSphere(Vector3 center, float innerRadius, float outerRadius) {
			_origin = center;
			_inner = innerRadius;
			_outer = outerRadius;
			
			// An outer radius below 0.001 is raised to 0.001 before the inner radius is checked
			// against it.
			if (_outer < 0.001f) {
				SysLog.writeD("WARNING: DomainSphere inner radius is zero!");
				_outer = 0.001f;
			}
			
			if (_inner > _outer) {
				SysLog.writeD("WARNING: DomainSphere inner radius is larger than outer radius!");
				_inner = _outer * 0.9f;
			}
		}

		
		public void generate(Vector3 dest) {
			// A random unit direction scaled to a radius in [inner, outer) and offset by the
			// centre gives a point in the spherical shell.
			GlobalRand.randomNormalizedVector(dest);
			float scale = GlobalRand.floatRange(_inner, _outer);
			dest.multiply(scale);
			dest.add(_origin);
		}
		
	}

}
