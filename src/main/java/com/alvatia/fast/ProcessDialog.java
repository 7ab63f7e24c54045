/*
 * Dialog showing the process_dialog layout in the theme the caller passes; it adds no behaviour,
 * so the caller shows and dismisses it.
 */
package com.alvatia.fast;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Progress dialog shown while a request runs.
 */
public class ProcessDialog extends Dialog {

	public ProcessDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_dialog);
	}
}
