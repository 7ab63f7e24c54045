/*
 * Shows four touchable rows. A press swaps the pressed row's arrow image, and the release or
 * cancel swaps it back. init, called from onCreate after setContentView, caches the four images
 * and registers this activity as the touch listener of all four row layouts, so onTouch tells the
 * rows apart by view id. A release inside a row opens AboutActivity with ABOUT_TYPE 1 to 3, or
 * FeedBackActivity with ABOUT_TYPE 4 for the fourth row.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvatia.fast.base.TitleActivity;

public class OtherActivity extends TitleActivity implements View.OnTouchListener {
	
	/**
	 * Indexed by row: abImageN belongs to the layout aboutN_layout. They are filled in init, so
	 * they stay null until onCreate runs it.
	 */
	private ImageView abImage1 = null;
	private ImageView abImage2 = null;
	private ImageView abImage3 = null;
	private ImageView abImage4 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_layout);
		titleView.setTitle(R.string.menu_more);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}
	
	private void init(){
		abImage1 = (ImageView) findViewById(R.id.about1_image);
		abImage2 = (ImageView) findViewById(R.id.about2_image);
		abImage3 = (ImageView) findViewById(R.id.about3_image);
		abImage4 = (ImageView) findViewById(R.id.about4_image);
		
		findViewById(R.id.about1_layout).setOnTouchListener(this);
		findViewById(R.id.about2_layout).setOnTouchListener(this);
		findViewById(R.id.about3_layout).setOnTouchListener(this);
		findViewById(R.id.about4_layout).setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for ACTION_DOWN claims the gesture, which is what lets the same view
		// receive the later ACTION_UP or ACTION_CANCEL.
		boolean isEnd = true;
		int act = event.getAction();
		switch (act) {
		case MotionEvent.ACTION_DOWN:
			if(R.id.about1_layout == v.getId()){
				abImage1.setImageResource(R.drawable.right_hight);
			}else if(R.id.about2_layout == v.getId()){
				abImage2.setImageResource(R.drawable.right_hight);
			}else if(R.id.about3_layout == v.getId()){
				abImage3.setImageResource(R.drawable.right_hight);
			}else if(R.id.about4_layout == v.getId()){
				abImage4.setImageResource(R.drawable.right_hight);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// AboutActivity is the default target; only the fourth row replaces it with
			// FeedBackActivity through setClass.
			Intent intent = new Intent(this, AboutActivity.class);
			if(R.id.about1_layout == v.getId()){
				abImage1.setImageResource(R.drawable.right_deep);
				intent.putExtra("ABOUT_TYPE", 1);
			}else if(R.id.about2_layout == v.getId()){
				abImage2.setImageResource(R.drawable.right_deep);
				intent.putExtra("ABOUT_TYPE", 2);
			}else if(R.id.about3_layout == v.getId()){
				abImage3.setImageResource(R.drawable.right_deep);
				intent.putExtra("ABOUT_TYPE", 3);
			}else if(R.id.about4_layout == v.getId()){
				abImage4.setImageResource(R.drawable.right_deep);
				intent.putExtra("ABOUT_TYPE", 4);
				intent.setClass(this, FeedBackActivity.class);
			}
			// Release and cancel both restore the image; only a release on the row opens a screen.
			if(act == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth()
					&& event.getY() >= 0 && event.getY() < v.getHeight()){
				startActivity(intent);
			}
			// Up and cancel are reported as not consumed, as is every action not listed above.
			isEnd = false;
			break;
		default:
			isEnd = false;
			break;
		}
		return isEnd;
	}

}
