/*
 * Lazily computed view and projection matrices for an orthographic or perspective camera. Setters
 * compare against stored values and, only on a real change, mark the affected matrix dirty and
 * raise rmNeedsUpdate. The getters rebuild a dirty matrix and the combined projection-times-view
 * product on demand. The view direction is cached separately and depends only on position and look
 * point, and static helpers convert fields of view between axes.
 */
package valrarix._engine30;

public class Camera {
	public static final int MODE_ORTHO = 0;
	public static final int MODE_PERSPECTIVE = 1;
	
	// projection matrix
	private final Matrix4 matProject = new Matrix4();
	
	// camera (view) matrix
	private final Matrix4 matCamera = new Matrix4();
	
	// set when the matrices changed and the render manager needs to pick them up
	protected boolean rmNeedsUpdate;
	
	// projection * camera matrix
	private final Matrix4 matProjCamera = new Matrix4();
	
	private boolean matProjectDirty = true;
	private boolean matCameraDirty = true;	
	
	private int camMode = MODE_ORTHO;
	
	private float perFovY = 60.0f;
	private float perNearClip = 1.0f;
	private float perFarClip = 1000.0f;
	/**
	 * Width over height, used only in perspective mode; the default is a 9:16 portrait shape.
	 */
	private float aspectRatio = 9.0f / 16.0f;
	
	private float orthoLeft = -1.0f;
	private float orthoRight = 1.0f;
	private float orthoBottom = -1.0f;
	private float orthoTop = 1.0f;
	private float orthoNear = 0.0f;
	private float orthoFar = 1.0f;
	
	// camera position XYZ
	private final Vector3 posOrigin = new Vector3();
	
	// point to look at, XYZ
	private final Vector3 posLookAt = new Vector3(0.0f, 1.0f, 0.0f);
	
	// camera up vec3
	private final Vector3 up = new Vector3(0.0f, 0.0f, 1.0f);
	
	/**
	 * Cached unit vector from position toward look point; with the defaults it is +Y, with +Z as
	 * up.
	 */
	private final Vector3 viewDirection = new Vector3();
	private boolean viewDirectionDirty = true;
	
	
	/**
	 * Treats the given angle as the field of view of the narrower axis: for landscape (aspect
	 * above 1) it derives the vertical angle, otherwise returns it unchanged. Example: 90 degrees
	 * at aspect 2 gives tan 45 = 1, atan(0.5) = 26.57, so about 53.13 degrees vertical.
	 */
	static public float fovCircularToVertical(float fovCircular, float aspectRatio) {
		if (aspectRatio > 1) {
			double fovHHalfTan = Math.tan(Math.toRadians(fovCircular / 2.0));
			double fovVHalfDeg = Math.toDegrees(Math.atan(fovHHalfTan / aspectRatio));
			fovCircular = (float) (fovVHalfDeg * 2.0);
		}
		return fovCircular;
	}
	
	
	/**
	 * Mirror of fovCircularToVertical: for portrait (aspect below 1) the angle is taken as
	 * vertical and the half-angle tangent is multiplied by the aspect; e.g. 90 at 0.5 gives about
	 * 53.13 horizontal.
	 */
	static public float fovCircularToHorizontal(float fovCircular, float aspectRatio) {
		if (aspectRatio < 1) {
			double fovVHalfTan = Math.tan(Math.toRadians(fovCircular / 2.0));
			double fovHHalfDeg = Math.toDegrees(Math.atan(fovVHalfTan * aspectRatio));
			fovCircular = (float) (fovHHalfDeg * 2.0);
		}
		return fovCircular;
	}
	
	
	/**
	 * Extent of the view at a distance, e.g. 90 degrees at distance 10 gives 2 * tan 45 * 10 = 20.
	 */
	static public float fovSizeAtDistance(float fov, float distance) {
		float fovHalfTan = (float) Math.tan(Math.toRadians(fov / 2.0));
		return 2.0f * fovHalfTan * distance;
	}
	
	
	public Camera(int mode) {
		setMode(mode);
	}
	
	
	/**
	 * Marks everything dirty even if the mode is unchanged, since the other projection formula may
	 * now apply.
	 */
	public void setMode(int mode) {
		camMode = mode;
		matCameraDirty = true;
		matProjectDirty = true;
		viewDirectionDirty = true;
		rmNeedsUpdate = true;
	}
	
	
	public void setPosition(float eyeX, float eyeY, float eyeZ) {
		// Exact float comparison; an equal value leaves the dirty flags alone so no matrix is
		// rebuilt.
		if (posOrigin.x != eyeX || posOrigin.y != eyeY || posOrigin.z != eyeZ) {
			posOrigin.x = eyeX;
			posOrigin.y = eyeY;
			posOrigin.z = eyeZ;
			matCameraDirty = true;
			viewDirectionDirty = true;
			rmNeedsUpdate = true;
		}
	}
	
	
	public void setLook(float lookX, float lookY, float lookZ) {
		if (posLookAt.x != lookX || posLookAt.y != lookY || posLookAt.z != lookZ) {
			posLookAt.x = lookX;
			posLookAt.y = lookY;
			posLookAt.z = lookZ;
			matCameraDirty = true;
			viewDirectionDirty = true;
			rmNeedsUpdate = true;
		}
	}
	
	
	public void setUp(float upX, float upY, float upZ) {
		// The up vector does not affect the cached view direction, so only the view matrix is
		// marked dirty.
		if (up.x != upX || up.y != upY || up.z != upZ) {
			up.x = upX;
			up.y = upY;
			up.z = upZ;
			matCameraDirty = true;
			rmNeedsUpdate = true;
		}
	}

	
	public void setPositionAndLook(float eyeX, float eyeY, float eyeZ,
								   float lookX, float lookY, float lookZ,
								   float upX, float upY, float upZ) {
		
		if (posOrigin.x != eyeX || posOrigin.y != eyeY || posOrigin.z != eyeZ ||
			posLookAt.x != lookX || posLookAt.y != lookY || posLookAt.z != lookZ ||
			up.x != upX || up.y != upY || up.z != upZ) {
			posOrigin.x = eyeX;
			posOrigin.y = eyeY;
			posOrigin.z = eyeZ;
			posLookAt.x = lookX;
			posLookAt.y = lookY;
			posLookAt.z = lookZ;
			up.x = upX;
			up.y = upY;
			up.z = upZ;
			matCameraDirty = true;
			viewDirectionDirty = true;
			rmNeedsUpdate = true;
		}
	}


	public void setLensOrtho(float minX, float maxX,
			   				 float minY, float maxY,
			   				 float minZ, float maxZ) {
		if (minX != orthoLeft ||
			maxX != orthoRight ||
			minY != orthoBottom ||
			maxY != orthoTop ||
			minZ != orthoNear ||
			maxZ != orthoFar) {
			matProjectDirty = true;
			rmNeedsUpdate = true;
			orthoLeft = minX;
			orthoRight = maxX;
			orthoBottom = minY;
			orthoTop = maxY;
			orthoNear = minZ;
			orthoFar = maxZ;
		}
	}
	
	
	public void setLensPerspective(float aFovY, float aNearClipDist, float aFarClipDist) {
		if (perFovY != aFovY || perNearClip != aNearClipDist || perFarClip != aFarClipDist) {
			matProjectDirty = true;
			rmNeedsUpdate = true;
			perFovY = aFovY;
			perNearClip = aNearClipDist;
			perFarClip = aFarClipDist;
		}
	}
	
	
	public void setAspectRatio(float aAspectRatio) {
		if (aspectRatio != aAspectRatio) {
			matProjectDirty = true;
			rmNeedsUpdate = true;
			aspectRatio = aAspectRatio;
		}
	}
	
	
	/**
	 * Returns the live vector; writing to it directly bypasses the dirty flags, so moving the
	 * camera must go through the setters.
	 */
	public Vector3 getPosition() {
		return posOrigin;
	}
	
	
	public Vector3 getLook() {
		return posLookAt;
	}
	
	
	public Vector3 getUp() {
		return up;
	}
	
	
	public Vector3 getDirection() {
		if (viewDirectionDirty) {
			// Look point minus position, normalized; e.g. from the origin toward (0,1,0) gives
			// (0,1,0).
			viewDirection.set(posLookAt);
			viewDirection.subtract(posOrigin);
			viewDirection.normalize();
			viewDirectionDirty = false;
		}
		return viewDirection;
	}
	
	
	public Matrix4 getMatCamera() {
		if (matCameraDirty)
			refreshMatCamera();
		return matCamera;
	}
	
	
	public Matrix4 getMatProjection() {
		if (matProjectDirty)
			refreshMatProjection();
		return matProject;
	}
	
	
	public Matrix4 getMatProjCamera() {
		// The view matrix is refreshed first; if the projection is also dirty, its refresh then
		// recomputes the product from both current matrices.
		if (matCameraDirty)
			refreshMatCamera();
		if (matProjectDirty)
			refreshMatProjection();
		return matProjCamera;
	}
	
	
	private void refreshMatProjection() {
		if (camMode == MODE_ORTHO)
			matProject.matrixOrtho(orthoLeft, orthoRight, orthoBottom, orthoTop, orthoNear, orthoFar);
		else
			matProject.matrixPerspective(perFovY, aspectRatio, perNearClip, perFarClip);
		// Both refresh methods recompute the product, so whichever runs last leaves it matching
		// both matrices.
		Matrix4.matrixMultiply(matProjCamera, matProject, matCamera);
		matProjectDirty = false;
	}
	

	private void refreshMatCamera() {
		matCamera.lookAt(
			posOrigin.x, posOrigin.y, posOrigin.z,
			posLookAt.x, posLookAt.y, posLookAt.z,
			up.x, up.y, up.z
		);
		Matrix4.matrixMultiply(matProjCamera, matProject, matCamera);
		matCameraDirty = false;
	}
}
