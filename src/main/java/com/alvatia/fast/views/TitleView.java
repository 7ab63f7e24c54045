/*
 * Wraps a title bar, looking up its title text, left image button and right button once by
 * resource id, then forwarding text, visibility and click-listener calls to them. setTitleVisable
 * hides or shows the whole bar. The view passed in must contain those ids, since a missing one
 * leaves its field null.
 */
package com.alvatia.fast.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvatia.fast.R;

public class TitleView {

	View contentView;
	TextView title;
	public ImageButton leftButton;
	public Button rightButton;

	public void setTitleVisable(int visibility) {
		contentView.setVisibility(visibility);
	}

	public TitleView(View v) {
		contentView = v;
		title = (TextView) v.findViewById(R.id.title);
		leftButton = (ImageButton) v.findViewById(R.id.left_button);
		rightButton = (Button) v.findViewById(R.id.right_button);
	}

	public View getContentView() {
		return contentView;
	}

	public void setLeftButtonOnClickListener(View.OnClickListener ocl) {
		leftButton.setOnClickListener(ocl);
	}

	public void setRightButtonOnClickListener(View.OnClickListener ocl) {
		rightButton.setOnClickListener(ocl);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setLeftButtonVisibility(int visable) {
		leftButton.setVisibility(visable);
	}

	public void setRightButtonVisibility(int visable) {
		rightButton.setVisibility(visable);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	/**
	 * The int overload takes a string resource id rather than literal text.
	 */
	public void setTitle(int title) {
		this.title.setText(title);
	}

}
