/*
 * Builds a five-star rating row inside a given LinearLayout and tracks the chosen star. The
 * constructor adds five ImageButtons, tags each with its 0-based position and registers itself as
 * their click listener; onClick lights the stars up to the clicked one, stores its index and
 * passes it on to an optional StarClickListener.
 */
package com.alvatia.fast.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alvatia.fast.R;
import com.alvatia.fast.inter.StarClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 星星评价小视图
 */
public class StarView implements View.OnClickListener{

	/**当前索引*/
	public int currentIndex = 2;
	/**控制5颗星星的集合*/
	List<ImageButton> buttonList = new ArrayList<ImageButton>();
	/**依托的父类*/
	public LinearLayout contentView;
	/**回调接口*/
	private StarClickListener starClickListener;
	/**
	 * 创建
	 * 
	 * @param contentView
	 */
	public StarView(LinearLayout contentView) {
		// contentView supplies the Context for the buttons and receives them in order.
		this.contentView = contentView;
		ImageButton ib1 = new ImageButton(
				this.contentView.getContext());
		ImageButton ib2 = new ImageButton(
				this.contentView.getContext());
		ImageButton ib3 = new ImageButton(
				this.contentView.getContext());
		ImageButton ib4 = new ImageButton(
				this.contentView.getContext());
		ImageButton ib5 = new ImageButton(
				this.contentView.getContext());
		
		// Three lit stars match the starting currentIndex of 2, so the two must change together.
		ib1.setImageResource(R.drawable.xingxing);
		ib2.setImageResource(R.drawable.xingxing);
		ib3.setImageResource(R.drawable.xingxing);
		ib4.setImageResource(R.drawable.xingxing_unselect);
		ib5.setImageResource(R.drawable.xingxing_unselect);
		
		ib1.setBackgroundResource(R.drawable.nocolor);
		ib2.setBackgroundResource(R.drawable.nocolor);
		ib3.setBackgroundResource(R.drawable.nocolor);
		ib4.setBackgroundResource(R.drawable.nocolor);
		ib5.setBackgroundResource(R.drawable.nocolor);
		
		this.contentView.addView(ib1);
		this.contentView.addView(ib2);
		this.contentView.addView(ib3);
		this.contentView.addView(ib4);
		this.contentView.addView(ib5);
		
		this.buttonList.add(ib1);
		this.buttonList.add(ib2);
		this.buttonList.add(ib3);
		this.buttonList.add(ib4);
		this.buttonList.add(ib5);
		
		ib1.setOnClickListener(this);
		ib2.setOnClickListener(this);
		ib3.setOnClickListener(this);
		ib4.setOnClickListener(this);
		ib5.setOnClickListener(this);
		
		// onClick casts these tags back to Integer, so they must stay int values.
		ib1.setTag(0);
		ib2.setTag(1);
		ib3.setTag(2);
		ib4.setTag(3);
		ib5.setTag(4);

	}
	/**
	 * 设定回调接口
	 * @param listener
	 */
	public void setStarClickListener(StarClickListener listener){
		this.starClickListener = listener;
	}
	@Override
	public void onClick(View view) {
		// Clicking the fourth star (tag 3) lights stars 0 to 3, dims star 4 and sets currentIndex
		// to 3.
		int index =  (Integer) view.getTag();
		for (int i = 0; i < this.buttonList.size(); i++) {
			ImageButton ib = this.buttonList.get(i);
			if (i <= index) {
				ib.setImageResource(R.drawable.xingxing);
			} else {
				ib.setImageResource(R.drawable.xingxing_unselect);
			}
		}
		this.currentIndex = index;
		// The listener is optional; without one the stars still update.
		if(this.starClickListener != null){
			this.starClickListener.onClick(index,this.contentView);
		}
	}
}
