/*
 * Shows a static about screen: it inflates the about layout, then fills three text views with the
 * title, the description text and the link text from string resources.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.android.R;

public class About extends Activity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.about);
		TextView title_apropos = (TextView) findViewById(R.id.text_apropos), txt_apropos = (TextView) findViewById(R.id.text_apropos2), txtlien_apropos = (TextView) findViewById(R.id.text_apropos3);
		
		title_apropos.setText(getString(R.string.a_propos));
		txt_apropos.setText(getString(R.string.about_us));
		txtlien_apropos.setText(getString(R.string.lien));
		
	}
}
