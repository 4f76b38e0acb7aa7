/*
 * Draws a scene of ladybugs and butterflies on a textured background plane, with optional animated
 * fern shadows on top, and takes its settings from shared preferences. The constructor loads every
 * preference once and then listens for changes; a handler that changes which textures are needed
 * sets reloadAssets, so the next onDrawFrame unloads and reloads meshes and textures on the GL
 * side. onContextChanged builds the shaders, sets GL state and forces that reload. Each frame
 * advances time, may spawn a butterfly, eases the camera toward the x target set by the scroll
 * offsets, updates all things, then draws the background, the things twice (shadow pass, then
 * normal pass) and finally the shadow overlay.
 */
package valrarix.ladybugs;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import valrarix._engine30.AnimPlayer;
import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.GlobalTime;
import valrarix._engine30.Mesh;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

public class IsolatedRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public boolean getIsLandscape() { return isLandscape(); }
	public boolean getIsShadowPass() { return isShadowPass; };
	
	/**
	 * Y of the background plane; the camera looks along +y toward it, and ladybugs are spawned at
	 * this same y.
	 */
	static final float BACKGROUND_DISTANCE = 10;
	/**
	 * Landscape halves this, so the camera sits at -11 instead of -22.
	 */
	static final float CAMERA_Y_POSITION = -22;
	/**
	 * Offsets from 0 to 1 map the camera x from -6 to +6; butterfly landing x is drawn from this
	 * range and then doubled.
	 */
	static final float CAMERA_X_RANGE = 6;
	static final float CAMERA_Z_RANGE = 12;
	
	/**
	 * Stored in preferences as the strings "0", "1" and "2"; precacheAssets compares with >, so
	 * the order of these values matters.
	 */
	static final int PREF_COLORS_RED = 0;
	static final int PREF_COLORS_REAL = 1;
	static final int PREF_COLORS_RAINBOW = 2;	
	
	/**
	 * Uniform scale of the background plane; landscape multiplies it by 1.5, giving 2.925.
	 */
	float BG_PADDING = 1.95f;
	float SHADOWS_PADDING = 2.15f;
	
	Camera camera = new Camera(1);
	/**
	 * Created only once in onContextChanged, so it keeps its frame across context changes;
	 * onDrawFrame needs it to exist.
	 */
	AnimPlayer shadowsAnim = null;
	
	boolean reloadAssets; // by calling for this in onContextChanged, we can guarantee that the first time we run we will load the textures
	/**
	 * True only while the first of the two thingManager.render calls in onDrawFrame runs.
	 */
	boolean isShadowPass = false;
	
	SharedPreferences prefs;
	
	String pref_background = "bg1";
	/**
	 * Derived from the stored value as value*0.5+0.5, e.g. "0" gives 0.5, "1" gives 1.0, "2" gives
	 * 1.5.
	 */
	float pref_cameraSpeed = 1;
	boolean pref_shadows = true;
	int pref_colors = PREF_COLORS_RED;
	int pref_numLadybugs = 7;
	/**
	 * A negative value turns butterfly spawning off entirely.
	 */
	float pref_butterflyDelay = 4;
	
	float butterflyTimer = 0; // time until next butterfly spawn
	
	GlobalTime globalTime = new GlobalTime();
	ThingManager thingManager = new ThingManager();
	
	Vector4 clearColor = new Vector4(0.25f, 0.25f, 0.25f, 1);
	Vector3 cameraPos = new Vector3(0, CAMERA_Y_POSITION, 0); // the current tweened camera position
	/**
	 * Only x is set, by the offset handlers; y and z keep their starting values.
	 */
	Vector3 desiredCameraPos = new Vector3(0, CAMERA_Y_POSITION, 0); // what the camera should be moving towards
	
	public IsolatedRenderer(Context c) {
		super(c);
		
		prefs = c.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// A null key makes the handler run colorsFromPrefs as well, so every setting is applied
		// before listening starts.
		onSharedPreferenceChanged(prefs, null);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onContextChanged() {
		super.onContextChanged();
		
		// Both programs share the same pixel shader; only the vertex stage differs.
		rm.shaderManager.createProgram(rm.gl, "simple", "simple_vs","simple_ps");
		rm.shaderManager.createProgram(rm.gl, "animblended", "animblended_vs","simple_ps");
		
		// set up OpenGL modes
		rm.gl.glDisable(GL10.GL_DITHER);
		
		// Blending uses GL_ONE for the source, so source colors are treated as already
		// premultiplied by alpha.
		rm.gl.glEnable(GL10.GL_BLEND);

		rm.gl.glEnable(GL10.GL_DEPTH_TEST);
		rm.gl.glDepthMask(true);
		rm.gl.glDepthFunc(GL10.GL_LEQUAL);
		
		rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		rm.gl.glCullFace(GL10.GL_BACK);

		rm.gl.glClearColor(clearColor.x, clearColor.y, clearColor.z, clearColor.a);
		
		// Textures and meshes from the previous context are no longer valid, so the next frame
		// reloads them all.
		reloadAssets = true;
		
		if (shadowsAnim == null) {
			shadowsAnim = new AnimPlayer(0, 29, 9, true);
		}
		
		globalTime.reset();
		
		// Does nothing if the count of ladybugs already matches the preference, so existing bugs
		// survive a context change.
		spawnLadybugs();
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset) {
		super.onOffsetsChanged(xOffset, yOffset);
		// E.g. an xOffset of 0.25 gives -6 + 6*0.5 = -3, and 0.5 centres the camera at 0.
		desiredCameraPos.x = -CAMERA_X_RANGE + CAMERA_X_RANGE*xOffset*2;
	}
	
	/**
	 * Loads every mesh and texture that the render paths name. Red mode loads ladybug textures 1
	 * and 2, real mode adds 3 and 4, and rainbow mode adds 5 and 6. Clearing reloadAssets at the
	 * end stops the reload from repeating each frame.
	 */
	public void precacheAssets() {
		rm.meshManager.createMeshFromFile(rm.gl, "plane_16x16");
		rm.texManager.loadTextureFromPath(rm.gl, pref_background);
		rm.meshManager.createMeshFromFile(rm.gl, "fernshadows",true);
		rm.texManager.loadTextureFromPath(rm.gl, "fshadow");
		rm.meshManager.createMeshFromFile(rm.gl, "ladybug");
		rm.texManager.loadTextureFromPath(rm.gl, "ladybug1");
		rm.texManager.loadTextureFromPath(rm.gl, "ladybug2");
		
		rm.meshManager.createMeshFromFile(rm.gl, "bf1",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf2",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf3",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf4",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf5",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf6",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf7",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf8",true);
		rm.meshManager.createMeshFromFile(rm.gl, "bf9",true);
		rm.texManager.loadTextureFromPath(rm.gl, "bf");
		rm.texManager.loadTextureFromPath(rm.gl, "bf_sh",false,true);
		rm.texManager.loadTextureFromPath(rm.gl, "bf2");
		rm.texManager.loadTextureFromPath(rm.gl, "bf2_sh",false,true);

		if (pref_colors > PREF_COLORS_RED) {
			rm.texManager.loadTextureFromPath(rm.gl, "ladybug3");
			rm.texManager.loadTextureFromPath(rm.gl, "ladybug4");
		}
		if (pref_colors > PREF_COLORS_REAL) {
			rm.texManager.loadTextureFromPath(rm.gl, "ladybug5");
			rm.texManager.loadTextureFromPath(rm.gl, "ladybug6");
		}
		
		reloadAssets = false;
	}
	
	/**
	 * Same mapping as onOffsetsChanged: 0 gives -6, 1 gives +6.
	 */
	public void updateOffset(float percentage) {
		desiredCameraPos.x = -CAMERA_X_RANGE + CAMERA_X_RANGE * percentage*2;
	}
	
	@Override
	public void onTouch(float xPos, float yPos, int touchType) {
		super.onTouch(xPos, yPos, touchType);
		// The surface size is passed along so the manager can relate screen coordinates to the
		// view.
		thingManager.checkTouch(xPos,yPos,surfaceWidth(),surfaceHeight(),touchType);
	}
	
	public void doubleClick() {
		Thing [] bugs = thingManager.getByTargetname("ladybug");
		for (int i=0; i<bugs.length; i++) {
			// The cast holds for bugs made by spawnLadybugs, which creates each "ladybug" as a
			// ThingBug.
			ThingBug bug = (ThingBug)bugs[i];
			bug.superDance();
		}
	}
	
	private void updateCameraPosition(float timeDelta) {
		// Each frame closes this fraction of the gap to the target, which gives an easing motion;
		// e.g. a delta of 0.016 at speed 1 gives 0.056, about 5.6% per frame.
		float lerpSpeed = timeDelta * (3.5f * pref_cameraSpeed);
		
		float xDelta = (desiredCameraPos.x - cameraPos.x)*lerpSpeed;
		float zDelta = (desiredCameraPos.z - cameraPos.z)*lerpSpeed;
		
		cameraPos.x += xDelta;
		cameraPos.z += zDelta;
		
		// Lens and aspect are set every frame, so a change in surface size takes effect at once.
		camera.setLensPerspective(50, 8, 400);
		camera.setAspectRatio(surfaceAspectRatio());
		
		if (isLandscape()) {
			// In landscape the camera is pulled closer: y -11 instead of -22, so it sits 21 units
			// from the plane rather than 32. It always looks straight along +y, with z as the up
			// vector.
			camera.setPositionAndLook(cameraPos.x,cameraPos.y*0.5f,cameraPos.z, cameraPos.x,BACKGROUND_DISTANCE,cameraPos.z, 0,0,1);
		} else {
			camera.setPositionAndLook(cameraPos.x,cameraPos.y,cameraPos.z, cameraPos.x,BACKGROUND_DISTANCE,cameraPos.z, 0,0,1);
		}
		
		rm.setCamera(camera);
	}
	
	@Override
	public void onDrawFrame() {
		// The reload happens here, inside a frame, because it needs rm.gl.
		if (reloadAssets) {
			rm.texManager.unload(rm.gl);
			rm.meshManager.unload(rm.gl);
			precacheAssets();
		}
		
		globalTime.updateTime();
		float timeDelta = globalTime.sTimeDelta;
		
		tryButterflySpawn(timeDelta);
		updateCameraPosition(timeDelta);
		
		shadowsAnim.update(timeDelta);
		thingManager.update(timeDelta);
		
		// Need to disable depth buffer writes so we can render the background first, then render all objects
		// and have them record however much of themselves is visible
		
		rm.gl.glDepthMask(true);
		
		// Only depth is cleared; the background plane is drawn over the color buffer each frame.
		rm.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		rm.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		
		// Ladybugs lie at the same y as the background, so the plane must not write depth, or it
		// could reject them in the depth test.
		rm.gl.glDepthMask(false);

		// render background 
		renderBackground();
		
		rm.gl.glDepthMask(true);

		// 1st pass: shadow pass
		isShadowPass = true;
		// Things can read this flag through getIsShadowPass while the first pass runs.
		thingManager.render(rm);
		isShadowPass = false;
		// 2nd pass: Render the actual scene
		thingManager.render(rm);
		
		// The shadow overlay is drawn without writing depth.
		rm.gl.glDepthMask(false);

		if (pref_shadows) {
			// render shadows
			rm.gl.glDepthFunc(GL10.GL_ALWAYS);
			renderFernShadows();
			rm.gl.glDepthFunc(GL10.GL_LEQUAL);
		}
	}
	
	
	/**
	 * Draws the background plane with the "simple" shader at BACKGROUND_DISTANCE, with blending
	 * off. Within this class, only renderFernShadows turns blending back on.
	 */
	private void renderBackground() {
		ShaderProgram sp = rm.shaderManager.getProgram("simple");
		rm.bind(sp);
		
		Mesh mesh = rm.meshManager.getMeshByName(rm.gl, "plane_16x16");
		rm.texManager.bindTextureID(rm.gl, pref_background);
		
		// translate to position
		rm.matModelIdentity();

		rm.matModelTranslate(0,BACKGROUND_DISTANCE,0);
		
		if (isLandscape()) {
			rm.matModelScale(BG_PADDING*1.5f, BG_PADDING*1.5f, BG_PADDING*1.5f);
		} else {
			rm.matModelScale(BG_PADDING, BG_PADDING, BG_PADDING);	
		}

		rm.bindTransforms();
		
		rm.gl.glDisable(GL10.GL_BLEND);
		
		// draw
		mesh.render(rm.gl, sp);
	}
	
	/**
	 * Draws the animated fern-shadow mesh over the finished scene, blending the current animation
	 * frame with the next one.
	 */
	private void renderFernShadows() {
		ShaderProgram sp = rm.shaderManager.getProgram("animblended");
		rm.bind(sp);
		Mesh mesh = rm.meshManager.getMeshByName(rm.gl, "fernshadows");
		rm.texManager.bindTextureID(rm.gl, "fshadow");
		
		// translate to position
		rm.matModelIdentity();

		rm.matModelTranslate(0,BACKGROUND_DISTANCE,0);
		rm.matModelScale(SHADOWS_PADDING, SHADOWS_PADDING, SHADOWS_PADDING);
		
		rm.bindTransforms();
		
		// draw
		rm.gl.glEnable(GL10.GL_BLEND);
		// DST_COLOR/ZERO multiplies the framebuffer by the shadow texture, so the result can only
		// darken what is already drawn.
		rm.gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		mesh.renderFrameBlend(rm.gl, sp, shadowsAnim.getCurrentFrame(), shadowsAnim.getBlendFrame(), shadowsAnim.getBlendFrameAmount());
	}
	
	/**
	 * If the number of ladybugs differs from the preference, removes them all and creates that
	 * many at random x and z in [-12,12]. New bugs start with texture ladybug1; applyLadybugColors
	 * gives them other textures only when colorsFromPrefs calls it.
	 */
	private void spawnLadybugs() {
		int numSpawned = thingManager.countByTargetname("ladybug");
		
		if (numSpawned != pref_numLadybugs) {
			thingManager.clearByTargetname("ladybug");
			for (int i=0; i<pref_numLadybugs; i++) {
				
				float x = GlobalRand.floatRange(-12, 12);
				float z = GlobalRand.floatRange(-12, 12);
				ThingBug ladybug = new ThingBug(new Vector3(x,BACKGROUND_DISTANCE,z), "ladybug", "ladybug1", thingManager, this);
				// Setting targetName lets the count, get and clear lookups by "ladybug" find this
				// bug.
				ladybug.targetName = "ladybug";
				
				thingManager.add(ladybug);
			}
		}
	}
	
	/**
	 * The timer counts down; when it reaches zero a butterfly spawns and the timer is set at
	 * random between half and one and a half times the delay, e.g. 2 to 6 for a delay of 4.
	 */
	private void tryButterflySpawn(float timeDelta) {
		if (pref_butterflyDelay < 0)
			return;
		
		butterflyTimer-=timeDelta;
		
		if (butterflyTimer <= 0) {
			spawnButterfly();
			butterflyTimer = GlobalRand.floatRange(pref_butterflyDelay*0.5f, pref_butterflyDelay*1.5f);
		}
	}
	
	/**
	 * Tries up to 9 random landing spots at y 9, one unit in front of the background, with x in
	 * [-12,12] after doubling and z in [-12,12]. If all are blocked it returns without spawning.
	 * Otherwise the butterfly starts at y -5, with x and z each of size 10 to 15 and a random
	 * sign.
	 */
	private void spawnButterfly() {
		Thing[] others = null;
		
		// others stays null when no butterflies exist, so the first spot is accepted.
		if (thingManager.countByTargetname("butterfly") > 0) {
			others = thingManager.getByTargetname("butterfly");
		}
		
		// try to find a clear landing spot
		boolean done = false;
		Vector3 dest = new Vector3();
		
		int triesRemaining = 9;
		
		while (!done) {
			float x = GlobalRand.floatRange(-CAMERA_X_RANGE,CAMERA_X_RANGE);
			float z = GlobalRand.floatRange(-CAMERA_Z_RANGE,CAMERA_Z_RANGE); 
			
			// spread out the x axis some more
			x *= 2;
			
			dest.set(x, 9, z);
			
			if (others == null) {
				done = true;
			} else {
				if (landingZoneClear(dest, others)) {	
					done = true;
				}
			}
			
			triesRemaining--;
			// Gives up without spawning once 9 spots have failed.
			if (!done && triesRemaining <=0) {
				done = true;
				return;
			}
		}
		
		ThingButterfly thing = new ThingButterfly(dest, this);
		
		float x = GlobalRand.floatRange(10,15);
		float z = GlobalRand.floatRange(10,15); 
		
		if (GlobalRand.flipCoin()) {
			x *= -1;
		}
		
		if (GlobalRand.flipCoin()) {
			z *= -1;
		}
		
		thing.origin.set(x,-5,z);
		thingManager.add(thing);
	}
	
	/**
	 * Returns false as soon as any existing butterfly rejects dest; with null it returns true.
	 */
	private boolean landingZoneClear(Vector3 dest, Thing[] others) {
		boolean passed = true;

		if (others == null)
			return passed;
		
		for (int i=0; i<others.length; i++) {
			ThingButterfly butterfly = (ThingButterfly)others[i];// everything in this list should be of this type
			if (!butterfly.landingZoneClear(dest)) {
				passed = false;
				break;
			}
		}
		
		return passed;
	}
	
	/**
	 * Gives each ladybug a random texture name, with a range that depends on the color mode. The
	 * textures that precacheAssets loads for each mode cover these ranges.
	 */
	private void applyLadybugColors() {
		Thing [] bugs = thingManager.getByTargetname("ladybug");
		for (int i=0; i<bugs.length; i++) {
			switch (pref_colors) {
				case PREF_COLORS_REAL:
					bugs[i].texName = "ladybug"+GlobalRand.intRange(1, 5);
					break;
				case PREF_COLORS_RAINBOW:
					bugs[i].texName = "ladybug"+GlobalRand.intRange(1, 7);
					break;
				default:
					bugs[i].texName = "ladybug"+GlobalRand.intRange(1, 3);
					break;
			}
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.v("ladybugs","Wallpaper Preference Changed: "+key);
        backgroundFromPrefs(prefs);
        cameraSpeedFromPrefs(prefs);
        shadowsFromPrefs(prefs);
        numLadybugsFromPrefs(prefs);
        butterflyDelayFromPrefs(prefs);
        if (key == null) {
            colorsFromPrefs(prefs);
        } else if (key.contentEquals("pref_colors")) {
            colorsFromPrefs(prefs);
	    }
    }
    
    /**
     * A custom background is used only when it is switched on and the texture exists or is already
     * loaded; otherwise the chosen built-in background is used. A reload is flagged only if the
     * name actually changes.
     */
    private void backgroundFromPrefs(SharedPreferences prefs) {
	   	 boolean useCustom = prefs.getBoolean("pref_usecustombg", false);
	   	 String svalue = prefs.getString("pref_custombg","bg1");
	   	 if (!useCustom  || !rm.texManager.fileExistsOrIsLoaded(svalue)) {
		   	svalue = prefs.getString("pref_background","bg1");
	   	}
		if (!svalue.contentEquals(pref_background)) {
            pref_background = svalue;
            reloadAssets = true;
        }
    }
    
    private void numLadybugsFromPrefs(SharedPreferences prefs) {
    	String svalue = prefs.getString("pref_numladybugs","7");
    	// Integer.parseInt throws NumberFormatException if the stored string is not a number.
    	pref_numLadybugs = Integer.parseInt(svalue);
    	
    	// update the number of living ladybugs as soon as we hear about it
    	spawnLadybugs();
    }
    
    private void butterflyDelayFromPrefs(SharedPreferences prefs) {
    	String svalue = prefs.getString("pref_butterflydelay","4");
    	pref_butterflyDelay = Float.parseFloat(svalue);
    	// Resetting the timer pushes the next spawn back by the full delay.
    	butterflyTimer = pref_butterflyDelay;
    }
    
    private void cameraSpeedFromPrefs(SharedPreferences prefs) {
    	String svalue = prefs.getString("pref_cameraspeed","1");
    	pref_cameraSpeed = Float.parseFloat(svalue)*0.5f + 0.5f;
    }
    
    private void shadowsFromPrefs(SharedPreferences prefs) {
    	pref_shadows = prefs.getBoolean("pref_bshadow",true);
    }
    
    /**
     * Values other than 0, 1 and 2 leave pref_colors unchanged. A change flags a reload, so the
     * next frame loads the extra textures before the new names are drawn. The bugs are then
     * respawned if the count differs, and all are recolored.
     */
    private void colorsFromPrefs(SharedPreferences prefs) {
        String svalue = prefs.getString("pref_colors", "0");
        boolean changed = false;
        if (Integer.parseInt(svalue) == PREF_COLORS_RED) {
            if (pref_colors != PREF_COLORS_RED) {
                changed = true;
            }
            pref_colors = PREF_COLORS_RED;
        } else if (Integer.parseInt(svalue) == PREF_COLORS_REAL) {
            if (pref_colors != PREF_COLORS_REAL) {
                changed = true;
            }
            pref_colors = PREF_COLORS_REAL;
        } else if (Integer.parseInt(svalue) == PREF_COLORS_RAINBOW) {
            if (pref_colors != PREF_COLORS_RAINBOW) {
                changed = true;
            }
            pref_colors = PREF_COLORS_RAINBOW;
        }
        if (changed) {
            reloadAssets = true;
        }
        spawnLadybugs();
        applyLadybugColors();
    }
}
