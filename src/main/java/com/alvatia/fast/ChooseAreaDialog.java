/*
 * A full-screen picker that walks a region tree from the app database, one level per list. Tapping
 * an entry loads its children. A leaf with no children ends the activity with RESULT_OK and
 * returns its longitude, latitude and region name. Back steps up using lastClickId, the parent id
 * of the last tapped entry, and showRoot records whether the root list is on screen. The adapter
 * reads currentPlaceList directly, so every level change replaces the list and sets a fresh
 * AreaAdapter.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.fast.data.Place;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaDialog extends Activity implements AdapterView.OnItemClickListener {
	LayoutInflater inflater;
	/**
	 * Parent id of the entry tapped last; 1 is treated as the top of the tree.
	 */
	public int lastClickId = 1;
	public boolean showRoot = true;
	private ListView areaList;
	AreaAdapter adapter;
	List<Place> currentPlaceList = new ArrayList<Place>();
	FastApplication  app;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 除去标题栏，这话必须在setContentView之前调用
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (FastApplication) getApplication();
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.choose_area);
		currentPlaceList = Place.getRootList(app.getDbHelper());
		areaList = (ListView) findViewById(R.id.area_list);
		areaList.setOnItemClickListener(this);
		adapter = new AreaAdapter();
		areaList.setAdapter(adapter);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates only while below the root; at the root it falls through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !showRoot) {
			// is not at root
			if (lastClickId != 1) {
				// Example: after tapping an entry whose parent id is 5, back reloads the children
				// of 5, the list the entry sat in, and moves lastClickId to the parent of 5.
				currentPlaceList = Place.getMiddleList(app.getDbHelper(),
						lastClickId);
				lastClickId = com.alvatia.fast.data.Place.getParentId(app.getDbHelper(),
						lastClickId);
				adapter = new AreaAdapter();
				areaList.setAdapter(adapter);
				

			} else if (lastClickId == 1) {
				// at root
				showRoot = true;
				currentPlaceList = Place.getRootList(app.getDbHelper());
				adapter = new AreaAdapter();
				areaList.setAdapter(adapter);
				return false;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	private class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentPlaceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Place; the rest of the code indexes currentPlaceList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			// Rows are recycled: Item keeps the looked-up views in the row's tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				item = new Item();
				convertView = inflater.inflate(R.layout.area_text, null);
				item.im = (ImageView) convertView.findViewById(R.id.arrow);
				item.tv = (TextView) convertView.findViewById(R.id.areatext);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			item.tv.setText(currentPlaceList.get(position).getRegion_name());
			Place tempPlace = currentPlaceList.get(position);
			// Level 4 entries get a blank icon instead of the arrow.
			if (tempPlace.getLevel() == 4) {
				item.im.setImageResource(R.drawable.nocolor);
			} else {
				item.im.setImageResource(R.drawable.right_hight);
			}
			return convertView;
		}

	}

	public class Item {
		public ImageView im;
		public TextView tv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Place place = currentPlaceList.get(position);
		
		
		// Empties the list the adapter still shows, then replaces the reference; a new adapter is
		// set below only when children exist.
		currentPlaceList.clear();
		currentPlaceList = Place.getMiddleList(app.getDbHelper(),
				place.getRegion_id());
		// No children means the tapped place is a leaf and becomes the result.
		if (currentPlaceList.size() == 0) {
			double longitude = place.getLongitude();
			double latitude = place.getLatitude();
			String region = place.getRegion_name();
			
			Bundle bundle = new Bundle();
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			bundle.putString("region", region);
			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			lastClickId = place.getParent_id();
			adapter = new AreaAdapter();
			areaList.setAdapter(adapter);
			showRoot = false;
		}
		}
}
