/*
 * Sets the base upsell screen's target package, description and five bullet strings from
 * resources; all of them are assigned before super.onCreate runs.
 */
package valrarix.ladybugs;

import android.os.Bundle;

import valrarix._engine30.BaseUpsellActivity;

public class UpsellActivity extends BaseUpsellActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FULL_VERSION_PACKAGE = VersionDefinition.FULL_VERSION_PACKAGE;

		description = getBaseContext().getString(R.string.upsell_text1);

		bullet1 = getBaseContext().getString(R.string.upsell_text2);
		bullet2 = getBaseContext().getString(R.string.upsell_text3);
		bullet3 = getBaseContext().getString(R.string.upsell_text4);
		bullet4 = getBaseContext().getString(R.string.upsell_text5);
		bullet5 = getBaseContext().getString(R.string.upsell_text6);

		super.onCreate(savedInstanceState);
	}
}
