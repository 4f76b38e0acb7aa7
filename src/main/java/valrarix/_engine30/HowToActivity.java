package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valrarix.ladybugs.R;

/**
 * Tells how to set the live wallpaper and takes the user to the chooser. A subclass sets the
 * fields before calling onCreate.
 */
public class HowToActivity extends Activity {
	protected String FULL_VERSION_PACKAGE;
	protected boolean IS_FREE_VERSION;
	// string resource of the app's name
	protected int APP_NAME;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);
		setTitle(APP_NAME);
		
		((TextView) findViewById(R.id.howto_description)).setText(IS_FREE_VERSION ? R.string.howto_text1 : R.string.howto_text1_paid);
		
		findViewById(R.id.button_takeme).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			}
		});
		
		View upgrade = findViewById(R.id.button_upgrade);
		upgrade.setVisibility(IS_FREE_VERSION ? View.VISIBLE : View.GONE);
		upgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseUpsellActivity.openStorePage(HowToActivity.this, FULL_VERSION_PACKAGE);
			}
		});
		
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
