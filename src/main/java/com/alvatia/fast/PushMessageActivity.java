/*
 * Lists stored push messages and opens the matching task screen when one is tapped. onCreate loads
 * the list from the app's database helper and hands it to ListAdapter, which formats each row from
 * a per-type string with the title, and for type 1 the price, in bold. onItemClick queues a task
 * lookup whose request type encodes the push type. getResult uses that request type to choose
 * TaskInvolvedActivity, LookupMytaskActivity or SellerTaskActivity and passes the task's fields as
 * extras. pushList is shared by both paths, so a row position indexes the same entry in each.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.fast.action.GetTaskAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.data.PushData;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.response.GetTaskResponse;
import com.alvatia.fast.response.Request;

import java.util.ArrayList;
import java.util.List;

public class PushMessageActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Starts empty and is replaced in onCreate before the adapter is set, so getCount always has a
	 * list to read.
	 */
	List<PushData> pushList = new ArrayList<>();
	ListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg);
		titleView.setTitle(R.string.newest_msg);
		listView = (ListView)findViewById(R.id.msg_list_view);
		listView.setSelector(getResources().getDrawable(R.drawable.nocolor));
		Drawable drawable = getResources().getDrawable(R.drawable.a_line);
		listView.setDivider(drawable);
		// Color.alpha(0) is 0, so the cache color hint is fully transparent.
		listView.setCacheColorHint(Color.alpha(0));
		
		listView.setOnItemClickListener(this);
		
		pushList = PushData.getDataList(app.getDbHelper());
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 按推送类型请求任务详情，结果在getResult中跳转到对应的activity
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// arg2 is the row position, the same index getView used to draw this row.
		PushData data = pushList.get(arg2);
		// Push type 1 maps to GET_TASK_ACTION_PUSH, 2 to GET_TASKINFO_ACTION and 3 to 258. Type 4
		// and any other value queue nothing, so a tap on such a row has no effect.
		if(data.type == 1){
			GetTaskAction action = new GetTaskAction(data.taskId + "");
			GetTaskResponse response = new GetTaskResponse();
			Request r = new Request(action, response, Common.GET_TASK_ACTION_PUSH);
			NetManager.getInstance(this).queue(r, this, this);
		}else if(data.type == 2){
			Request r = new Request(new GetTaskAction(data.taskId + ""), 
					new GetTaskResponse(), Common.GET_TASKINFO_ACTION);
			NetManager.getInstance(this).queue(r, this, this);
		}else if(data.type == 3){
			// The literal 258 serves as the request type and must equal the check in getResult, or
			// the result opens nothing.
			Request r = new Request(new GetTaskAction(data.taskId + ""), 
					new GetTaskResponse(), 258);
			NetManager.getInstance(this).queue(r, this, this);
		}
	}
	
	@Override
	public void getResult(Request params) {
		int type = params.getType();
		// Each branch builds the same base extras from the response; only this one adds the yours*
		// keys and local_str.
		if(type == Common.GET_TASK_ACTION_PUSH) {

			GetTaskResponse response = (GetTaskResponse) params.getResponse();

			Bundle bundle = new Bundle();
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("price", response.getPrice());
			bundle.putString("state", response.getState());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("systime", response.getSysTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			// The yours* keys get the task's own coordinates, the same values as longitude and
			// latitude.
			bundle.putString("yourslongitude", response.getLongitude());
			bundle.putString("yourslatitude", response.getLatitude());
			bundle.putString("is_evaluation_saler",response.getEvaluationSaler());
			bundle.putString("is_evaluation_buyer",response.getEvaluationBuyer());
			bundle.putString("local_str", "");
			Intent intent = new Intent(this, TaskInvolvedActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (type == Common.GET_TASKINFO_ACTION) {//获取任务信息
			GetTaskResponse response = (GetTaskResponse) params.getResponse();
			Bundle bundle = new Bundle();
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("price", response.getPrice());
			bundle.putString("state", response.getState());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("systime", response.getSysTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			bundle.putString("is_evaluation_saler",response.getEvaluationSaler());
			bundle.putString("is_evaluation_buyer",response.getEvaluationBuyer());
			Intent intent = new Intent(this, LookupMytaskActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (258 == type) {
			GetTaskResponse response = (GetTaskResponse) params.getResponse();
			Bundle bundle = new Bundle();
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("price", response.getPrice());
			bundle.putString("state", response.getState());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("systime", response.getSysTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			bundle.putString("is_evaluation_saler",response.getEvaluationSaler());
			bundle.putString("is_evaluation_buyer",response.getEvaluationBuyer());
			Intent intent = new Intent(this, SellerTaskActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}
	
	@Override
	public void notifyError(int errorCode, int type) {
		// Errors are passed unchanged to TitleActivity's handler.
		super.notifyError(errorCode, type);
	}
	
	/**
	 * View holder stored as the row's tag, so a recycled row skips findViewById.
	 */
	private class Item {
		public TextView content;
	}
	
	private class ListAdapter extends BaseAdapter {
		/**
		 * The strings are resolved when the adapter is built in onCreate. type1 is formatted with
		 * two arguments, title and price, and the others with the title alone.
		 */
		public String type1 = getString(R.string.nearly_have_task);
		public String type2 = getString(R.string.my_task_have_action);
		public String type3 = getString(R.string.action_action);
		public String type4 = getString(R.string.task_have_no_pingjia);

		public ListAdapter() {}

		@Override
		public int getCount() {
			return pushList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the PushData; the code here reads pushList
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
			// A recycled view already carries its Item tag, so only a newly inflated row looks up
			// the TextView.
			if(convertView == null){
				item = new Item();
				convertView = inflater.inflate(R.layout.push_item, null);
				item.content = (TextView)convertView.findViewById(R.id.push_content);
				convertView.setTag(item);
			}else{
				item = (Item) convertView.getTag();
			}
			PushData data = pushList.get(position);
			// A type outside 1 to 4 leaves the text empty and the row blank.
			String text = "";
			switch (data.type) {
			case 1:
				// Html.fromHtml shows the title and the price in bold.
				text = String.format(type1, "<b>"+data.title+"</b>", "<b>"+data.price+"</b>");
				break;
			case 2:
				text = String.format(type2, "<b>"+data.title+"</b>");
				break;
			case 3:
				text = String.format(type3,"<b>"+data.title+"</b>");
				break;
			case 4:
				text = String.format(type4, "<b>"+data.title+"</b>");
				break;
			}
			item.content.setText(Html.fromHtml(text));
			return convertView;
		}
		
	}

}
