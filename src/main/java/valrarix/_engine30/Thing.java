package valrarix._engine30;

/**
 * Something in the scene: where it is, how it moves and which mesh, texture and shader draw it.
 */
public class Thing {
	public Vector3 origin = new Vector3();
	public Vector4 angles = new Vector4(0.0f, 0.0f, 1.0f, 0.0f);
	public Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);
	// stays null, and the thing still, until a subclass sets it
	public Vector3 velocity;
	
	public String meshName;
	public String texName;
	public String shaderName;
	public String targetName;
	public AnimPlayer anim;
	
	public boolean touch_isTouchable;
	// as a fraction of the screen's width and height
	public float touch_radius;
	
	public RenderAdditions renderAdditions;
	
	boolean deleted;
	
	
	/**
	 * Called by renderMesh after the thing's own model transforms, before they are bound.
	 */
	public static abstract class RenderAdditions {
		public abstract void renderAdditions(RenderManager rm, ShaderProgram sp);
	}
	
	
	public void update(float timeDelta) {
		if (anim != null)
			anim.update(timeDelta);
		
		if (velocity != null) {
			origin.x += velocity.x * timeDelta;
			origin.y += velocity.y * timeDelta;
			origin.z += velocity.z * timeDelta;
		}
	}
	
	
	public void render(RenderManager rm) {
		if (meshName != null)
			renderMesh(rm, meshName, texName, shaderName, anim, renderAdditions);
	}
	
	
	protected void renderMesh(RenderManager rm, String aMeshName, String aTexName, String aShaderName,
							  AnimPlayer aAnim, RenderAdditions additions) {
		ShaderProgram sp = rm.shaderManager.getProgram(aShaderName);
		rm.bind(sp);
		Mesh mesh = rm.meshManager.getMeshByName(rm.gl, aMeshName);
		rm.texManager.bindTextureID(rm.gl, aTexName);
		
		rm.matModelIdentity();
		rm.matModelTranslate(origin.x, origin.y, origin.z);
		rm.matModelRotate(angles.a, angles.x, angles.y, angles.z);
		rm.matModelScale(scale.x, scale.y, scale.z);
		
		if (additions != null)
			additions.renderAdditions(rm, sp);
		
		rm.bindTransforms();
		
		if (aAnim != null)
			mesh.renderFrameBlend(rm.gl, sp, aAnim.getCurrentFrame(), aAnim.getBlendFrame(), aAnim.getBlendFrameAmount());
		else
			mesh.render(rm.gl, sp);
	}
	
	
	/**
	 * Called by ThingManager.checkTouch when a touch lands within touch_radius of the thing on
	 * screen, with the screen offset from the thing to the touch and 1 - distance / touch_radius.
	 */
	protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount, int actionType) {
	}
	
	
	/**
	 * The ThingManager removes the thing after its current or next update.
	 */
	public void delete() {
		deleted = true;
	}
}
