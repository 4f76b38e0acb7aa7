package valrarix.ladybugs;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric as Android does: the launcher activity, then the live
 * wallpaper, whose frames it draws for 20 s of Robolectric's clock while printing the scene's
 * figures once a second. Run by "mvn -q test -Dtest=Start"; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("valrarix.ladybugs");
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, launch).setup().get();
		System.out.println("launcher activity: " + howTo.getTitle());
		
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		WallpaperService.WallpaperEngine engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		IsolatedRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		
		GLThreadPart.surface(engine, 1080, 1920);
		for (int second = 1; second <= 20; second++) {
			GLThreadPart.frames(engine, 1);
			System.out.printf("%2d s: %d ladybugs, %d butterflies, camera at %.2f %.2f %.2f%n", second,
					renderer.thingManager.countByTargetname("ladybug"),
					renderer.thingManager.countByTargetname("butterfly"),
					renderer.cameraPos.x, renderer.cameraPos.y, renderer.cameraPos.z);
		}
	}
}
