/*
 * The wallpaper service supplies an IsolatedRenderer and an engine that turns on touch input. The
 * engine lets the base class handle each touch event first, then watches finger-up events and
 * calls the renderer's doubleClick when two arrive less than 500 ms apart.
 */
package valrarix.ladybugs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import valrarix._engine30.BaseWallpaperService;

public class WallpaperService extends BaseWallpaperService<IsolatedRenderer>
{
	Context context = this;
	
	@Override
	protected IsolatedRenderer createRenderer()
	{
		return new IsolatedRenderer(this);
	}

	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends BaseWallpaperEngine
	{
		/**
		 * The large negative start value means the first tap can never count as the second half of
		 * a double tap.
		 */
		long touchLastUpTime = -99999;
		
		WallpaperEngine()
		{
			super();
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event)
		{
			super.onTouchEvent(event);
			
			try
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					long curTime = System.currentTimeMillis();
					
					// For example, releases at 1000 and 1300 ms trigger doubleClick; the reset
					// then makes a third release at 1600 start a new pair instead of firing again.
					if (curTime - touchLastUpTime < 500)
					{
						renderer.doubleClick();
						
						touchLastUpTime = -99999;
					}
					else
					{
						touchLastUpTime = curTime;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
