/*
 * Fills the upsell layout from fields a subclass sets and wires two buttons: upgrade opens the
 * full version's store page, close finishes the activity. HowToActivity uses openStorePage too.
 */
package valrarix._engine30;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valrarix.ladybugs.R;

/**
 * Shows what the full version offers and leads to its store page. A subclass sets the fields
 * before calling onCreate.
 */
public class BaseUpsellActivity extends Activity {
	/**
	 * Read only when the upgrade button is clicked, so it needs to be set by then.
	 */
	protected String FULL_VERSION_PACKAGE;
	protected String description;
	protected String bullet1;
	protected String bullet2;
	protected String bullet3;
	protected String bullet4;
	protected String bullet5;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upsell);
		
		((TextView) findViewById(R.id.upsell_desc)).setText(description);
		((TextView) findViewById(R.id.upsell_bullet1)).setText(bullet1);
		((TextView) findViewById(R.id.upsell_bullet2)).setText(bullet2);
		((TextView) findViewById(R.id.upsell_bullet3)).setText(bullet3);
		((TextView) findViewById(R.id.upsell_bullet4)).setText(bullet4);
		((TextView) findViewById(R.id.upsell_bullet5)).setText(bullet5);
		
		findViewById(R.id.button_upgrade).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openStorePage(BaseUpsellActivity.this, FULL_VERSION_PACKAGE);
			}
		});
		
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	static void openStorePage(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
