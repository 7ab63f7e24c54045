/*
 * A horizontal menu bar whose five child buttons share one touch listener: pressing a button
 * highlights it, and releasing clears its background and opens that button's screen. init must run
 * after the children exist and before setSelectButton or isLogined, since both use the views it
 * finds. setSelectButton marks one button as current so touches on it are ignored, and isLogined
 * swaps which of the two account buttons is shown.
 */
package com.alvatia.fast.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvatia.fast.AccountManageActivity;
import com.alvatia.fast.AuthrityActivity;
import com.alvatia.fast.IndexActivity;
import com.alvatia.fast.PublishTaskActivity;
import com.alvatia.fast.R;
import com.alvatia.fast.TaskListActivity;

/**
 * 网站首页的水平菜单面板
 */
public class MainMenu extends LinearLayout {
	/**按钮的动作定义*/
	public static int LEFT1_BTN = 0x00;
	/**
	 * The switch in setSelectButton matches the literal values 0x00 to 0x03, not these fields, and
	 * right1bView has no constant.
	 */
	public static int LEFT2_BTN = 0x01;
	public static int RIGHT1_BTN = 0x02;
	public static int RIGHT2_BTN = 0x03;
	
	/**全文关联*/
	Context context = null;
	/**左侧第一个按钮*/
	View left1View = null;
	/**左侧第二个按钮，打开发布任务页面*/
	View left2View = null;
	/**未登录时显示的账号管理按钮*/
	View right1View = null;
	/**已登录时显示的账号管理按钮*/
	View right1bView = null;
	/**右侧第二个按钮，打开任务列表页面*/
	View right2View = null;
	/**保存当前被选中按钮的View id*/
	int selectViewId = 0;
	/**是否已登录的标记*/
	boolean isLogined = false;
	/**
	 * 菜单各子按钮共用的touch事件
	 */
	View.OnTouchListener touch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
				//如果选中的事当前被选中的，则取消此次touch事件
				if(selectViewId == v.getId()){
					// Returning false for the selected button drops the gesture, so it is neither
					// highlighted nor opens its screen again.
					return false;
				}
				int action = ev.getAction();
				// The outer button and both account buttons use menu_outside_select, and the two
				// inner buttons use menu_inside_select.
				if(action == MotionEvent.ACTION_DOWN){					
					if(left1View.getId() == v.getId()){
						v.setBackgroundResource(R.drawable.menu_outside_select);
					} else if(left2View.getId() == v.getId()){
						v.setBackgroundResource(R.drawable.menu_inside_select);
					} else if(right1View.getId() == v.getId()){
						v.setBackgroundResource(R.drawable.menu_outside_select);
					} else if(right1bView.getId() == v.getId()){
						v.setBackgroundResource(R.drawable.menu_outside_select);
					} else if(right2View.getId() == v.getId()){
						v.setBackgroundResource(R.drawable.menu_inside_select);
					}
				}
				if(MotionEvent.ACTION_UP == action){
					//将按钮背景色调整为空
					v.setBackgroundResource(R.drawable.nocolor);
					
					Intent intent = null;
					if(left1View.getId() == v.getId()){
						// context is cast to IndexActivity here and for both account buttons, so
						// the menu must be hosted by that activity for these screens to open with
						// request code 0.
						intent = new Intent(context, AuthrityActivity.class);
						((IndexActivity)context).startActivityForResult(intent,0);
					} else if(left2View.getId() == v.getId()){
						intent = new Intent(context, PublishTaskActivity.class);
						context.startActivity(intent);
					} else if(right1View.getId() == v.getId()){
						intent = new Intent(context, AuthrityActivity.class);
						((IndexActivity)context).startActivityForResult(intent,0);
					} else if(right1bView.getId() == v.getId()){
						intent = new Intent(context, AccountManageActivity.class);
						((IndexActivity)context).startActivityForResult(intent,0);
					} else if(right2View.getId() == v.getId()){
						intent = new Intent(context, TaskListActivity.class);
						context.startActivity(intent);
					}
					// Down and other non-up actions return true so the rest of the gesture keeps
					// arriving; up returns false once it has acted.
					return false;
				}
			return true;
		}
	};
	public MainMenu(Context context, AttributeSet attrs){
		super(context, attrs);
		
		this.context = context;
	}
	public MainMenu(Context context){
		super(context);
		
		this.context = context;
	}
	/**
	 * 初始化
	 */
	public void init(){
		// 获得五个按钮的view
		this.left1View = findViewById(R.id.menu_left1);
		// findViewById searches this layout's children, so they must already be inflated; a
		// missing id leaves a null field that fails at setOnTouchListener.
		this.left2View = findViewById(R.id.menu_left2);
		this.right1View = findViewById(R.id.menu_right1);
		this.right1bView = findViewById(R.id.menu_right1b);
		this.right2View = findViewById(R.id.menu_right2);
		
		// 将button绑定到其内部方法
		this.left1View.setOnTouchListener(this.touch);
		this.left2View.setOnTouchListener(this.touch);
		this.right1View.setOnTouchListener(this.touch);
		this.right1bView.setOnTouchListener(this.touch);
		this.right2View.setOnTouchListener(this.touch);
	}
	
	/**
	 * 设置当前选中的按钮
	 * @param btn 入参应为本类定义的int整数
	 */
	public void setSelectButton(int btn){
		// Any other value changes nothing; the chosen button gets its highlight and its id becomes
		// selectViewId.
		switch(btn){
		case 0x00:
			this.selectViewId = this.left1View.getId();
			left1View.setBackgroundResource(R.drawable.menu_outside_select);
			break;
		case 0x01:
			this.selectViewId = this.left2View.getId();
			left2View.setBackgroundResource(R.drawable.menu_inside_select);
			break;
		case 0x02:
			this.selectViewId = this.right1View.getId();
			right1View.setBackgroundResource(R.drawable.menu_outside_select);
			break;
		case 0x03:
			this.selectViewId = this.right2View.getId();
			right2View.setBackgroundResource(R.drawable.menu_inside_select);
			break;
		}
	}
	
	/**
	 * 根据是否已登录切换账号管理按钮
	 * @param logined 是否已登录
	 */
	public void isLogined(boolean logined){
		// Exactly one of the two account buttons is visible after this call, and GONE also frees
		// the hidden one's space in the row.
		this.isLogined = logined;
		if(this.isLogined == true){
			// 隐藏未登录时的按钮
			this.right1View.setVisibility(View.GONE);
			// 显示账号管理按钮
			this.right1bView.setVisibility(View.VISIBLE);
		} else {
			// 显示未登录时的按钮
			this.right1View.setVisibility(View.VISIBLE);
			// 隐藏账号管理按钮
			this.right1bView.setVisibility(View.GONE);
		}
	}
}
