/*
 * Shows one of three bundled HTML pages in a WebView. The page is chosen by the integer
 * "ABOUT_TYPE" intent extra, which also sets the matching title on the inherited title bar, and
 * the left title button closes the screen.
 */
package com.alvatia.fast;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alvatia.fast.base.TitleActivity;

public class AboutActivity extends TitleActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// A missing extra reads as 0 and falls to the default case, so no page is loaded and the
		// title stays unchanged.
		int type = getIntent().getIntExtra("ABOUT_TYPE", 0);
		WebView contentText = (WebView) findViewById(R.id.about_content);
		contentText.getSettings().setDefaultTextEncodingName("utf-8");
		switch (type) {
			case 1:
				titleView.setTitle(R.string.about_company);
				contentText.loadUrl("file:///android_asset/aboutCompany.html");
				break;
			case 2:
				titleView.setTitle(R.string.about_soft);
				contentText.loadUrl("file:///android_asset/aboutSoft.html");
				break;
			case 3:
				titleView.setTitle(R.string.contact_us);
				contentText.loadUrl("file:///android_asset/ContactUs.html");
				break;

			default:
				break;
		}
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
