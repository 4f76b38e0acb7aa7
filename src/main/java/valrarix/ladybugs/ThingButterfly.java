/*
 * A touchable, animated butterfly flies to a given landing point, rests for a random time, then
 * flies to a random far point and deletes itself. Each frame, update hands control to the current
 * behavior object. switchBehavior changes behavior and always runs the new behavior's start, which
 * picks the animation and resets that phase's state. Both flying phases steer through
 * moveTowardsDestination, which sets velocity and eases the heading and incline. render then
 * applies the incline through one of two render-addition objects: a normal blended draw, or a
 * flattened, multiplied shadow draw during the renderer's shadow pass.
 */
package valrarix.ladybugs;

import javax.microedition.khronos.opengles.GL10;

import valrarix._engine30.AnimPlayer;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

public class ThingButterfly extends Thing
{
	/**
	 * Pitch applied as a rotation about the model's x axis in both render passes; it starts at 90
	 * and moveTowardsDestination eases it toward the slope to the current target.
	 */
	private float incline = 90.0f;
	
	private String texNameShadow;
	
	/**
	 * Reused by moveTowardsDestination for the offset to the target, so no vector is allocated on
	 * each update.
	 */
	private Vector3 scratchVec = new Vector3();
	
	/**
	 * Assigned by the constructor's switchBehavior call, so update has a behavior from the start;
	 * the three behavior instances are reused on every switch rather than recreated.
	 */
	private Behavior behaviorCurrent = null;
	private BehaviorLanding behaviorLanding = new BehaviorLanding();
	private BehaviorIdle behaviorIdle = new BehaviorIdle();
	private BehaviorLeaving behaviorLeaving = new BehaviorLeaving();
	
	private ButterflyRenderAdditions butterflyRenderAdditions = new ButterflyRenderAdditions();
	private ButterflyShadowRenderAdditions butterflyShadowRenderAdditions = new ButterflyShadowRenderAdditions();
	
	private final IsolatedRenderer renderer;
	
	private AnimPlayer animIdle;
	private AnimPlayer animFly;
	
	public ThingButterfly(Vector3 dest, IsolatedRenderer renderer)
	{
		super();
		
		this.renderer = renderer;
		
		touch_isTouchable = true;
		touch_radius = 0.2f;
		
		// The idle player's time value is drawn per butterfly from 1.75 to 2.15, while the flying
		// player uses a fixed 0.4.
		float idleTime = GlobalRand.floatRange(1.75f, 2.15f);
		animIdle = new AnimPlayer(0, 29, idleTime, true);
		animFly = new AnimPlayer(0, 29, 0.4f, true);
		
		this.velocity = new Vector3(0.0f, 0.0f, 0.0f);
		
		float randScale = GlobalRand.floatRange(1.8f, 2.1f);
		this.scale.set(randScale);
		
		shaderName = "animblended";
		assignModel();
		this.targetName = "butterfly";
		
		// landDest must be set before switching to landing, because the landing update steers to
		// it and landingZoneClear compares against it.
		behaviorLanding.landDest = dest;
		switchBehavior(behaviorLanding);
	}

	/**
	 * Picks a mesh number from 1 to maxVariants; numbers up to 12 / 2 = 6 use the bf texture pair
	 * and higher ones use bf2, so 4 gives bf4 with bf and bf_sh, and 9 gives bf9 with bf2 and
	 * bf2_sh.
	 */
	private void assignModel()
	{
		final int maxVariants = 12;
		
		int meshNum = GlobalRand.intRange(1, maxVariants);
		
		meshName = "bf" + meshNum;
		
		if (meshNum <= (maxVariants / 2))
		{
			texName = "bf";
			texNameShadow = "bf_sh";
		}
		else
		{
			texName = "bf2";
			texNameShadow = "bf2_sh";
		}
	}
	
	// =========================================================================================
	// Touch handling: an idle butterfly flies away when touched
	@Override
	protected void onTouch(float screenOffsetX, float screenOffsetY, float touchAmount, int actionType)
	{
		super.onTouch(screenOffsetX, screenOffsetY, touchAmount, actionType);

		// Only a resting butterfly reacts, so touches during landing or leaving never reset the
		// leave target mid-flight.
		if (behaviorCurrent == behaviorIdle)
		{
			switchBehavior(behaviorLeaving);
		}
	}

	// =========================================================================================
	// Behavior tree
	@Override
	public void update(float timeDelta)
	{
		super.update(timeDelta);
		
		behaviorCurrent.update(timeDelta);
	}
	
	private void switchBehavior(Behavior newCurrent)
	{
		// start runs on every switch, so entering idle again draws a new timer and zeroes
		// velocity.
		behaviorCurrent = newCurrent;
		behaviorCurrent.start();
	}
	
	public boolean landingZoneClear(Vector3 dest)
	{
		boolean ret = true;
		
		// Rejects any dest closer than 6 units to this butterfly's landing point; one 5 units away
		// returns false, one 7 away returns true.
		if (Vector3.distanceBetween(dest, behaviorLanding.landDest) < 6.0f) ret = false;
		
		return ret;
	}

	// DEFAULT BEHAVIOR CLASS
	private interface Behavior
	{
		public void start();
		public void update(float timeDelta);
	}
	
	// ------------------------------------------------------
	// Landing
	private class BehaviorLanding implements Behavior
	{
		public Vector3 landDest;
		
		@Override
		public void start()
		{
			anim = animFly;
		}
		
		@Override
		public void update(float timeDelta)
		{
			// Approaches at speed 16 and turns idle once within 0.1 of the landing point.
			if (moveTowardsDestination(timeDelta, landDest, 16.0f))
			{
				switchBehavior(behaviorIdle);
			}
		}
	}
	
	// ------------------------------------------------------
	// Idle
	private class BehaviorIdle implements Behavior
	{
		float timeRemaining;
		
		@Override
		public void start()
		{
			anim = animIdle;
			// Velocity is cleared here because the arrival step in moveTowardsDestination returns
			// without changing it.
			timeRemaining = GlobalRand.floatRange(3.5f, 7.5f);
			
			velocity.set(0.0f);
		}

		@Override
		public void update(float timeDelta)
		{
			timeRemaining -= timeDelta;
			if (timeRemaining < 0.0f)
			{
				switchBehavior(behaviorLeaving);
			}
		}
	}
	
	// ------------------------------------------------------
	// Leaving
	private class BehaviorLeaving implements Behavior
	{
		Vector3 leaveDest;
		
		@Override
		public void start()
		{
			anim = animFly;

			// Each horizontal coordinate lies 13 to 17 units out with a random sign, so the exit
			// point falls in one of four diagonal directions, at height -5.
			float x = GlobalRand.floatRange(13.0f, 17.0f);
			float z = GlobalRand.floatRange(13.0f, 17.0f);

			if (GlobalRand.flipCoin()) x *= -1.0f;
			if (GlobalRand.flipCoin()) z *= -1.0f;
			
			leaveDest = new Vector3(x, -5.0f, z);
		}
		
		@Override
		public void update(float timeDelta)
		{
			if (moveTowardsDestination(timeDelta, leaveDest, 10.0f))
			{
				// The butterfly removes itself once it is within 0.1 of its exit point.
				delete();
			}
		}
	}
	
	// =========================================================================================
	// Flying
	boolean moveTowardsDestination(float timeDelta, Vector3 destVec, float landSpeed)
	{
		scratchVec.set(destVec);
		scratchVec.subtract(origin);
		
		float magnitude = scratchVec.magnitude();
		
		if (magnitude < 1.0f)
		{
			landSpeed *= magnitude;
			if (magnitude < 0.1f) return true;
		}
		
		scratchVec.normalize();
		scratchVec.multiply(landSpeed);
		
		// Set rotation theta
		float newangle = Vector3.angleFrom2dVector(scratchVec.z, scratchVec.x);
		float delta = newangle - angles.a;
		// Heading closes 1.5 × timeDelta of the remaining gap per frame, for example 3% at a
		// timeDelta of 0.02.
		delta *= 1.5f * timeDelta;
 		angles.set(0.0f, 1.0f, 0.0f, angles.a + delta);
		
		// Set rotation incline
		float newincline = Vector3.angleFrom2dVector(destVec.y - origin.y, magnitude);
		// Incline eases toward the angle of the vertical gap against the total distance, closing a
		// timeDelta fraction of the difference each frame.
		delta = (newincline - incline) * timeDelta;
		incline += delta;
		
		velocity.set(scratchVec);

		return false;
	}
	
	// =========================================================================================
	// Rendering
	@Override
	public void render(RenderManager rm)
	{
		// Nothing is drawn until both a mesh and a shader name are set.
		if (meshName == null || shaderName == null)
		{
			return;
		}
		
		// The same mesh and animation are drawn in both passes; only the texture and render
		// additions differ.
		if (renderer.getIsShadowPass())
		{
			renderShadow(rm);
		}
		else
		{
			butterflyRenderAdditions.incline = incline;
			renderMesh(rm, meshName, texName, shaderName, anim, butterflyRenderAdditions);
		}
	}
	
	private void renderShadow(RenderManager rm)
	{
		butterflyShadowRenderAdditions.incline = incline;
		butterflyShadowRenderAdditions.originY = origin.y;
		renderMesh(rm, meshName, texNameShadow, shaderName, anim, butterflyShadowRenderAdditions);
	}
	
	// =========================================================================================
	// Rendering Additions
	private class ButterflyRenderAdditions extends RenderAdditions
	{
		public float incline = 0.0f;
		
		@Override
		public void renderAdditions(RenderManager rm, ShaderProgram sp)
		{
			// Tilts the model by incline, keeps depth writes on and blends with ONE /
			// ONE_MINUS_SRC_ALPHA, the premultiplied-alpha blend.
			rm.matModelRotate(incline, 1.0f, 0.0f, 0.0f);
			rm.gl.glDepthMask(true);
			rm.gl.glEnable(GL10.GL_BLEND);
			rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	};

	// =========================================================================================
	// Shadow Rendering Additions
	private class ButterflyShadowRenderAdditions extends RenderAdditions
	{
		public float incline = 0.0f;
		public float originY = 0.0f;
		
		@Override
		public void renderAdditions(RenderManager rm, ShaderProgram sp)
		{
			// Scales the model's height to zero and shifts it by BACKGROUND_DISTANCE minus the
			// butterfly's height, using the same incline tilt as the main pass.
			rm.matModelScale(1.0f, 0.0f, 1.0f);
			rm.matModelTranslate(0.0f, IsolatedRenderer.BACKGROUND_DISTANCE - originY, 0.0f);
			
			rm.matModelRotate(incline, 1.0f, 0.0f, 0.0f);
			// Depth writes are off so the shadow never hides later geometry, and DST_COLOR / ZERO
			// multiplies the existing pixels by the shadow texture, which can only darken them.
			rm.gl.glDepthMask(false);
			rm.gl.glEnable(GL10.GL_BLEND);
			rm.gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		}
	};
}
