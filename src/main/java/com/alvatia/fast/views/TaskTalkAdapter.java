/*
 * Fills a chat-style list. Each row inflates the given layout, hands its string map to a
 * caller-supplied TranslateData, and writes the returned strings into TextViews whose ids arrive
 * in order in viewGroup. The static translateData turns a JSON reply's "data" array into such
 * maps, which callers append through notifyDataSetChanged(List). The row count is cached in length
 * and refreshed only there.
 */
package com.alvatia.fast.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatia.fast.utils.Log;
import com.alvatia.fast.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTalkAdapter extends BaseAdapter {
	private static final String tag = TaskTalkAdapter.class.getSimpleName();

	Context context = null;
	List<Map<String, String>> dataList = null;
	int length = 0;
	int dataListItem = 0;
	int[] viewGroup = null;

	boolean isChanged = false;
	boolean isRead = false;

	private LayoutInflater listContainer = null;
	private TranslateData trans = null;
	private int myUserId = 0;

	public TaskTalkAdapter(Context context, List<Map<String, String>> dataList,
			int dataListItem, int[] viewGroup, int myUserid, TranslateData trans) {
		this.context = context;
		this.dataList = dataList;
		this.dataListItem = dataListItem;
		this.viewGroup = viewGroup;
		this.myUserId = myUserid;
		// The count comes from the list as passed, before a null list is swapped for an empty one,
		// so later appends still have somewhere to go.
		this.length = dataList == null ? 0 : dataList.size();
		this.listContainer = LayoutInflater.from(context);
		this.trans = trans;
		if (this.dataList == null) {
			this.dataList = new ArrayList<Map<String, String>>();
		}

	}

	@Override
	public int getCount() {
		return length;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = dataList.get(position);

		// The returned array is read at index 3 for the sender id whatever viewGroup's length, so
		// it needs at least four entries, and that entry must parse as an int.
		String[] dataStrs = trans.translateData(map);

		View layout = listContainer.inflate(dataListItem, null);
		TextView textView = (TextView) layout.findViewById(viewGroup[0]);
		textView.setText(dataStrs[0]);
		layout.setTag(textView);

		// own messages in blue, others in red
		if (myUserId == Integer.parseInt(dataStrs[3])) {
			textView.setTextColor(Color.BLUE);
		} else {
			textView.setTextColor(Color.RED);
		}

		for (int i = 1; i < viewGroup.length; i++) {
			textView = (TextView) layout.findViewById(viewGroup[i]);
			textView.setText(dataStrs[i]);
			layout.setTag(textView);
		}

		return layout;
	}

	/**
	 * Maps one row to display strings: element i feeds the TextView with id viewGroup[i], and
	 * element 3 holds the sender's numeric user id.
	 */
	public static interface TranslateData {
		public String[] translateData(Map<String, String> map);
	}

	/**
	 * Appends rather than replaces, and recomputes length before notifying so getCount already
	 * reports the new size when the list re-queries.
	 */
	public void notifyDataSetChanged(List<Map<String, String>> tList) {
		for (int i = 0; i < tList.size(); i++) {
			dataList.add(tList.get(i));
		}
		length = dataList.size();

		super.notifyDataSetChanged();
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * Copies every key of each element as a string, adds the top-level "systime", and overwrites
	 * "createtime" with ProjectUtils.getTime of its long value. A JSONException is logged and the
	 * maps built so far are returned, so a failure on the third element yields two rows, and a
	 * missing "data" yields none.
	 */
	public static List<Map<String, String>> translateData(JSONObject jsonObject) {
		Map<String, String> map;
		List<Map<String, String>> tList;

		JSONObject obj;
		String systime = null;
		tList = new ArrayList<Map<String, String>>();
		try {
			JSONArray jsArray = jsonObject.getJSONArray("data");
			systime = jsonObject.getString("systime");

			for (int i = 0; i < jsArray.length(); i++) {
				obj = jsArray.getJSONObject(i);
				map = new HashMap<String, String>();

				Iterator<?> iter = obj.keys();

				while (iter.hasNext()) {
					String key = iter.next().toString();
					map.put(key, obj.getString(key));
				}

				map.put("systime", systime);
				map.put("createtime",
						ProjectUtils.getTime(obj.getLong("createtime")));
				tList.add(map);
			}
		} catch (JSONException e) {
			Log.e(tag, e.getMessage() + "....a");
		}

		return tList;
	}

}
