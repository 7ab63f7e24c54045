/*
 * Adapts a list of string maps to a ListView row layout and converts JSON replies into such maps.
 * getView asks the TranslateData callback for one string per map, inflates a fresh row each time
 * and writes string i into the TextView whose id is viewGroup[i]. notifyDataSetChanged(List)
 * appends a page of maps and refreshes, and the static translateData builds those pages from a
 * JSON object's data array.
 */
package com.alvatia.fast.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatia.fast.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAdapter extends BaseAdapter {
	private static final String tag = TaskAdapter.class.getSimpleName();
	/**关联类*/
	Context context = null;
	/**所显示的数据集*/
	List<Map<String, String>> dataList = null;
	/**已装载数据的长度*/
	int length = 0;
	/**装入的数据item布局*/
	int dataListItem = 0;
	int[] viewGroup = null;
	/**是否有新数据加入*/
	boolean isChanged = false;
	boolean isRead = false;
	/**碎片布局加载器*/
	private LayoutInflater listContainer = null;
	/**数据翻译类*/
	private TranslateData trans = null;
	
	public interface TranslateData{
		String[] translateData(Map<String, String> map);
	}
	
	/**
	 * 构造一个BaseAdapter
	 * 
	 * @param context 关联环境
	 * @param alist 实际装载的数据
	 * @param viewId 装入的布局文件id
	 * @param group 此布局的对象文件id
	 * @param trans 数据翻译
	 */
	public TaskAdapter(Context context, List<Map<String, String>> alist, 
								int viewId, int[] group, TranslateData trans) {
		
		this.context = context;
		this.dataList = alist;
		this.dataListItem = viewId;
		this.viewGroup = group;
		// length is computed only here and is not updated when rows are appended.
		this.length = alist == null ? 0 : alist.size();
		this.listContainer = LayoutInflater.from(context);
		this.trans = trans;
		//防止出现空对象报错的现象
		if(this.dataList == null){
			this.dataList = new ArrayList<Map<String,String>>();
		}
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = dataList.get(position);
		
		// trans must be set and return at least viewGroup.length strings; Log.i has an empty body,
		// but dataStrs[0] is still evaluated.
		String[] dataStrs = this.trans.translateData(map);
		Log.i(tag, dataStrs[0] + ".....");
		
		View layout = this.listContainer.inflate(this.dataListItem, null);
		
		
		for (int i = 0; i < this.viewGroup.length; i++) {
			// Each id must name a TextView in the item layout; the row's tag ends up as the last
			// one found.
			TextView text = (TextView) layout
					.findViewById(this.viewGroup[i]);
			text.setText(dataStrs[i]);
			layout.setTag(text);
		}
		
		return layout;
	}

	public void notifyDataSetChanged(List<Map<String, String>> tList) {
		// Appends to the same list the adapter reads, then notifies the view; a null page throws
		// at size().
		for(int i=0;i<tList.size();i++){
			this.dataList.add(tList.get(i));
		}
		super.notifyDataSetChanged();
		
	}
	
	public List<Map<String, String>> getDataList(){
		return this.dataList;
	}

	/**
	 * 将jsonObject 中的data数组转化为List<Map<String, String>>类型，每项附带systime
	 * 
	 * @param obj
	 */
	public static List<Map<String, String>> translateData(JSONObject obj) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String name = "";
		try {
			JSONArray array = obj.getJSONArray("data");
			// For example {"systime":100,"data":[{"a":"x"}]} yields one map {a=x, systime=100};
			// systime overwrites any item key of that name, and a JSONException returns the maps
			// built so far.
			Long systemTime = obj.getLong("systime");
			for (int i = 0; i < array.length(); i++) {
				JSONObject tObj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator iter = tObj.keys();
				while (iter.hasNext()) {
					name = iter.next().toString();
					map.put(name, tObj.getString(name));
				}
				map.put("systime", systemTime.toString());
				list.add(map);
			}

		} catch (JSONException e) {
			Log.e(tag, e.getMessage() + "....a");
		}
		return list;
	}
}
