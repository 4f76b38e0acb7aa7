/*
 * A bug-like Thing runs a four-state loop in update each frame: it walks toward a random
 * destination, turns in place to face it, or plays a dance animation. setAiState swaps the shared
 * anim player and resets it, so the turning and dancing states can wait on that player's cycle
 * count before moving on. aheadClear probes ahead through the ThingManager to decide whether
 * walking may continue. Touching a walking bug, or calling superDance, interrupts it with a dance.
 * The bug is not drawn during the renderer's shadow pass.
 */
package valrarix.ladybugs;

import javax.microedition.khronos.opengles.GL10;

import valrarix._engine30.AnimPlayer;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

public class ThingBug extends Thing
{
	final static int STATE_MOVING=0;
	final static int STATE_TURNING=1;
	final static int STATE_DANCING=2;
	final static int STATE_SUPERDANCING=3;
	/**
	 * Holds one of the STATE_ constants; setAiState pairs each value with its animation player.
	 */
	public int aiState=STATE_MOVING;
	private final ThingManager tm;
	private final IsolatedRenderer renderer;
	private float moveSpeed=1;
	private float turnSpeed=1; 
	private Vector3 destPos;
	private Vector4 destAngles;
	private float moveTime=0;
	private AnimPlayer animWalk;
	private AnimPlayer animShuffle;
	private AnimPlayer animDance;
	private AnimPlayer animSuperDance;
	private boolean hurry=false;
	
	public ThingBug( Vector3 startPos, String aMeshName, String aTexName, ThingManager tm, IsolatedRenderer renderer )
	{
		this.tm=tm;
		this.renderer=renderer;
		
		meshName=aMeshName;
		texName=aTexName;
		shaderName="animblended";
		origin=startPos;
		destPos=new Vector3();
		destAngles=new Vector4();
		// turnSpeed is a fixed step added to or taken from angles.a on each update, not scaled by
		// timeDelta.
		turnSpeed=GlobalRand.floatRange( .75f, .95f );
		moveSpeed=GlobalRand.floatRange( .9f, 1.1f );
		final float scale=GlobalRand.floatRange( .35f, .45f );
		this.scale.set( scale );
		touch_isTouchable=true;
		touch_radius=.1f;

		renderAdditions=new Thing.RenderAdditions() {
			@Override
			public void renderAdditions(RenderManager rm, ShaderProgram sp )
			{
				// Depth writes stay on, and blending uses GL_ONE with GL_ONE_MINUS_SRC_ALPHA, the
				// premultiplied-alpha blend.
				rm.gl.glDepthMask(true);
				
				rm.gl.glEnable(GL10.GL_BLEND);
				rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		};
		
		animWalk=new AnimPlayer( 0, 15, .8f, true );
		animShuffle=new AnimPlayer( 16, 29, .9f, true );
		animDance=new AnimPlayer( 30, 44, .7f, true );
		animSuperDance=new AnimPlayer( 45, 64, .75f, true );

		// Picking a destination and then copying destAngles into angles makes the bug start
		// already facing its path, so no turn is needed first.
		setAiState( STATE_MOVING );
		findNewDestination();
		updateDestAngles();
		
		angles.set( destAngles.x, destAngles.y, destAngles.z, destAngles.a );
	}

	@Override
	protected void onTouch( float screenOffsetX, float screenOffsetY, float touchAmount, int actionType )
	{
		super.onTouch(screenOffsetX, screenOffsetY, touchAmount, actionType);

		// A touched walking bug starts dancing
		if( aiState==STATE_MOVING )
		{
			setAiState( STATE_DANCING );
		}
	}
	
	@Override
	public void update( float timeDelta )
	{
		super.update( timeDelta );
		
		if( aiState==STATE_MOVING )
		{
			if( !aheadClear() )
			{
				// nextInt(2) returns 0 or 1, so a blocked bug turns or dances with equal odds.
				if( GlobalRand.rand.nextInt( 2 )>0 )
					setAiState( STATE_TURNING );
				else
					setAiState( STATE_DANCING );
			}
			else
			{
				updateMove( timeDelta );
			}			
		}
		else if( aiState==STATE_TURNING )
		{
			// The bug steps toward destAngles.a until it is within one turnSpeed of it. For
			// example, with a=90, dest=10 and a step of 0.8, it takes 100 steps. The anim count is
			// reset on every step, so the full cycle required afterwards starts only once turning
			// ends.
			final float angleDelta=angles.a -destAngles.a;
			if( angleDelta>turnSpeed )
			{
				angles.a -= turnSpeed;
				anim.resetCount();  // Cycle count only starts once fully turned
			}
			else if( angleDelta< -turnSpeed )
			{
				angles.a += turnSpeed;
				anim.resetCount();  // Cycle count only starts once fully turned
			}
			else
			{
				// Animate beyond the point of being turned so it more closely
				// matches up with the animation.
				if( anim.getCount()>=1 )
				{
					if( aheadClear() )
						setAiState( STATE_MOVING );
					else
						setAiState( STATE_DANCING );                    		
				}
			}						
		}
		else if( aiState==STATE_DANCING )
		{
			// A normal dance lasts two animation cycles and a super dance lasts four. Either one
			// ends by choosing a new destination and turning toward it.
			if( anim.getCount()>=2 )
			{
				findNewDestination();
				updateDestAngles();
				setAiState( STATE_TURNING );
			}
		}
		else if( aiState==STATE_SUPERDANCING )
		{
			if( anim.getCount()>=4 )
			{
				findNewDestination();
				updateDestAngles();
				setAiState( STATE_TURNING );
			}
		}
	}

	private void updateDestAngles() 
	{
		// The yaw comes from the x/z direction to the destination, with z passed first, and is
		// rotated about the y axis.
		float degrees=Vector3.angleFrom2dVector(destPos.z-origin.z, destPos.x-origin.x);
		destAngles.set( 0, 1, 0, degrees );
	}

	private boolean aheadClear()
	{
		final float xDelta=destPos.x-origin.x;
		final float zDelta=destPos.z-origin.z;
		float length=Vector3.magnitude(xDelta,0,zDelta);
		// Clamping length to 1 shortens the probe when the destination is near: a delta of (0.5,
		// 0) puts the test point 0.875 ahead rather than 1.75.
		if( length<1 )
			length=1;

		final float searchRange=1.75f;
		float testPosX=origin.x+(xDelta/length)*searchRange;
		float testPosZ=origin.z+(zDelta/length)*searchRange;
		
		Thing withinRadius=tm.nearest(testPosX, origin.y, testPosZ, searchRange);
		// Any Thing other than this bug within searchRange of the probe point blocks the path.
		if( withinRadius!=null && withinRadius!=this )
			return false;
		else
			return true;
	}
	
	private void findNewDestination()
	{
		// Destinations fall in a ±17 square, widened to ±25.5 on x in landscape.
		float x=GlobalRand.floatRange( -17, 17 );
		float z=GlobalRand.floatRange( -17, 17 );
		
		// Widen the horizontal range in landscape
		if( renderer.getIsLandscape() )
			x *=1.5f;
		
		destPos.set( x, origin.y, z );

		// Occasionally hurry to the new destination
		if( GlobalRand.intRange(0, 6)==0 )
			hurry=true;
		else
			hurry=false;
	}
	
	private void setAnim( AnimPlayer ap )
	{
		anim=ap;
		anim.reset();
	}

	public void superDance()
	{
		setAiState(STATE_SUPERDANCING);
	}
	
	private void setAiState( final int state )
	{
		switch( state )
		{
		case STATE_MOVING:
			aiState=state;
			moveTime=0;
			setAnim( animWalk );
			break;
		case STATE_TURNING:
			aiState=state;
			setAnim( animWalk );
			break;
		case STATE_DANCING:
			aiState=state;
			
			if( GlobalRand.intRange(0, 2)==0 )
				setAnim( animDance );
			else
				setAnim( animShuffle );
			break;
		case STATE_SUPERDANCING:
			aiState=state;
			setAnim( animSuperDance );
			break;
		}
	}
	
	private void updateMove( float timeDelta )
	{
		// Scaling timeDelta also advances moveTime faster, so a hurrying bug finishes its
		// acceleration ramp sooner.
		if( hurry )
			timeDelta *=1.66f;
		
		moveTime +=timeDelta;
		
		final float xDelta=destPos.x-origin.x;
		final float zDelta=destPos.z-origin.z;
		
		final float length=(float) Math.sqrt( xDelta*xDelta + zDelta*zDelta );
		
		float speedMod=1;
		
		// Deaccelerate if we are approaching destination
		if( length<1.75f )
		{
			// Near the goal the speed shrinks: length 1 gives 0.625, and length 0.25 gives 0.25.
			speedMod *=.125f+length/2;
		}
		
		// Accelerate during the first seconds of moving
		if( moveTime<3 )
		{
			// The ramp starts at 0.125/3 ≈ 0.042, reaches (0.125+1.75)/3 = 0.625 at moveTime 2,
			// then jumps to 1 at moveTime 3.
			speedMod *=(.125+moveTime*.875)/3;
		}
		
		float movedX;
		float movedZ;
		// Zero length means both deltas are 0, so this branch guards the division and leaves the
		// bug still.
		if( length>0 )
		{
			movedX=xDelta/length;
			movedZ=zDelta/length;
		}
		else
		{
			movedX=0;
			movedZ=zDelta;
		}
		
		origin.x += movedX * timeDelta * moveSpeed * speedMod;
		origin.z += movedZ * timeDelta * moveSpeed * speedMod;	
		
		// If it's close
		if( length<.25f )
		{
			// Arrival sets the state directly and always uses animDance, skipping setAiState's
			// random choice of dance.
			aiState=STATE_DANCING;
			setAnim( animDance );
		}
	}

	@Override
	public void render(RenderManager rm)
	{
		// Skipping the shadow pass means the bugs cast no shadows.
		if( !renderer.getIsShadowPass() )
		{
			super.render(rm);
		}
	}
}
