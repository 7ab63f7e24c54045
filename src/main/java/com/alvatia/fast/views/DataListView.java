/*
 * A ListView that calls an OnUpdate callback when the last row comes into view, so more data can
 * be loaded. setOnScrollListener(OnUpdate) stores the callback and registers the list itself as
 * its scroll listener, so onScroll only runs after a callback has been set. init, run by every
 * constructor, makes the cache hint transparent and hides the dividers and the scrollbar.
 */
package com.alvatia.fast.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alvatia.fast.db.BaJieDBHelper;
import com.alvatia.fast.response.Request;

/**
 * 集成listView 滚动到底部时回调以加载更多数据
 */
public class DataListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Fires OnUpdate when the last row becomes visible.
	 */
	public static final String tag = DataListView.class.getSimpleName();	
	private Context context = null;
	/**数据库连接*/
	private BaJieDBHelper db = null;

	private TaskAdapter thisAdapter = null;
	
	private OnUpdate update = null;
	
	private Request search = null;
	/**可见区域最大 */
	private int maxLength = 0;
	
	/**回调接口 当出现需要更新数据时调用*/
	public interface OnUpdate{
		void update();
	}
	
	public DataListView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public DataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	public DataListView(Context context, AttributeSet attrs, BaJieDBHelper db){
		super(context, attrs);
		this.context = context;
		this.db =db;
		init();
	}
	
	public TaskAdapter getThisAdapter(){
		return this.thisAdapter;
	}
	
	/**
	 * Only this field is cleared; the adapter already given to the ListView stays in place.
	 */
	public void clearAdapter(){
		this.thisAdapter = null;
	}
	
	/**
	 * 设定adapter适配器
	 * 
	 * @param ada
	 */
	public void setAdapter(TaskAdapter ada){
		// Keeps a typed reference for getThisAdapter as well as passing the adapter to ListView.
		this.thisAdapter = ada;
		super.setAdapter(this.thisAdapter);
	}
	/**
	 * 初始化设置
	 */
	private void init(){
		//设置缓存显示颜色
		this.setCacheColorHint(Color.TRANSPARENT);
		//设置间距
		this.setDividerHeight(0);
		
		this.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * 设置更新回调，并由本类监听滚动事件
	 * 
	 * @param update
	 */
	public void setOnScrollListener(OnUpdate update){
		this.update = update;
		super.setOnScrollListener(this);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//滚动到底部时更新
		int totalHead = firstVisibleItem + visibleItemCount;
		// Fires when first + visible equals total and more than 3 rows exist, e.g. 7 + 5 = 12 of
		// 12; onScroll can repeat while the bottom stays visible, so update may be called more
		// than once.
		if((totalItemCount == totalHead) && totalItemCount > 3){
			update.update();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
