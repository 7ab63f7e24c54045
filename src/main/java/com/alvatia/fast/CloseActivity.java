/*
 * Finishes right after TitleActivity's onCreate runs, so it shows nothing and closes at once.
 */
package com.alvatia.fast;

import android.os.Bundle;

import com.alvatia.fast.base.TitleActivity;

public class CloseActivity extends TitleActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
