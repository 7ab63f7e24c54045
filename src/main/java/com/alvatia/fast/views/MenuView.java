/*
 * Wraps one View so callers show it with VISIBLE, hide it with GONE, which also removes its layout
 * space, and read its visibility as an int.
 */
package com.alvatia.fast.views;

import android.view.View;

/**
 * 拥有统一接口的菜单面板
 */
public class MenuView {
	View menuView;
	public MenuView(View obj){
		this.menuView = obj;
	}
	
	public View getMenu(){
		return this.menuView;
	}
	
	public void showMenu(){
		this.setVisable(View.VISIBLE);
	}
	
	public void hiddenMenu(){
		this.setVisable(View.GONE);
	}
	
	private void setVisable(int vis){
		this.menuView.setVisibility(vis);
	}
	/**
	 * 获得当前显示状态
	 */
	public int getVisable(){
		return this.menuView.getVisibility();
	}
}
