/*
 * Shows nearby tasks in three tabbed lists, where orderType picks the visible list and is sent as
 * the sort order of each search. Searching is locked until a GPS fix succeeds. The fix then stores
 * the coordinates used by every search and distance label, asks for the place name, and starts the
 * first search of the current tab. Each tab is paged by an inner Search object that queues
 * requests through NetManager. All replies come back to getResult, which tells them apart by
 * request type: task pages, the place name, task details, and the join check that picks the detail
 * screen. The progress dialog is shared by every request and is dismissed on each reply or error.
 */
package com.alvatia.fast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.CheckJoinAction;
import com.alvatia.fast.action.GetTaskAction;
import com.alvatia.fast.action.LocationAction;
import com.alvatia.fast.action.SearchAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.response.CheckJoinResponse;
import com.alvatia.fast.response.GetTaskResponse;
import com.alvatia.fast.response.LocationResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.SearchResponse;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.utils.ProjectUtils;
import com.alvatia.fast.views.DataListView;
import com.alvatia.fast.views.TaskAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表页面，暂时没有下来的操作，都用scroll最多有而已
 */
public class TaskListActivity extends TitleActivity{
	
	/**
	 * Stays false until endSearchLocation gets a successful fix, and is reset by
	 * beginSearchLocation. The tab buttons and the search button only start searches while it is
	 * true.
	 */
	boolean canSearch=false;
	/**
	 * Only ever 1, 2 or 3 here. It selects taskListView1-3 and dataSearch1-3, and its text form
	 * becomes the search order.
	 */
	int orderType=1;
	/**
	 * Stays 0 until a fix succeeds. Searches, distance labels and the detail extras all read these
	 * two values.
	 */
	double yoursLatitude=0;
	double yoursLongitude=0;
	/**
	 * Set from the place-name reply and passed to the detail screen as "local_str"; null before
	 * that reply arrives.
	 */
	String localStr=null;
	//任务列表的3个listview声明,初始化
	private DataListView taskListView1=null;
	private DataListView taskListView2=null;
	private DataListView taskListView3=null;
	/**
	 * The pager of each tab. Each is replaced whenever its tab restarts a search, and getResult
	 * sets its total count.
	 */
	private Search dataSearch1=null;
	private Search dataSearch2=null;
	private Search dataSearch3=null;
	private View topBtn1=null;
	private View topBtn2=null;
	private View topBtn3=null;
	private EditText contentExit=null;
	private TextView localText=null;
	private TextView noDataText=null;
	private View noDataLayout=null;
	private View pubTaskBtn=null;
	private View allTaskBtn=null;
	//对接规则
	private TaskAdapter.TranslateData trans=new TaskAdapter.TranslateData(){
		@Override
		public String[] translateData(Map<String,String> data){
			// The order must match the `to` ids built in getResult: title, content, price, time,
			// distance. Each row must carry numeric systime, endtime, latitude and longitude, or
			// the parse calls throw.
			String[] result=new String[]{
					data.get("title"),
					data.get("content"),
					data.get("price"),
					ProjectUtils.getAboutTime(Long.parseLong(data.get("systime")), 
							Long.parseLong(data.get("endtime"))),
					ProjectUtils.distanceTrans(yoursLatitude, yoursLongitude, 
							Double.parseDouble(data.get("latitude")), 
							Double.parseDouble(data.get("longitude")))
			
			};
			return result;
		}
	};
	

	/**
	 * Holds the detail intent while the join check runs, so the GET_CHECKJOIN_ACTION reply can
	 * choose its target screen.
	 */
	private Intent pubIntent=null;
	private String selectTaskId=null;
	private InputMethodManager manager=null;
	/**
	 * Shared by all three lists. It reads the task_id of the clicked row from the adapter's data
	 * and asks for that task's details.
	 */
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TaskAdapter taskAdapter=(TaskAdapter)parent.getAdapter();
			Map<String, String> dataMap=taskAdapter.getDataList().get(position);
			selectTaskId=dataMap.get("task_id");
			//进入查询任务详情的数据
			Request r=new Request(new GetTaskAction(selectTaskId),new GetTaskResponse(),Common.GET_TASKINFO_ACTION);
			// The detail reply is handled in getResult under GET_TASKINFO_ACTION, which opens the
			// right screen.
			proDialog.show();
			NetManager.getInstance(TaskListActivity.this).queue(r,TaskListActivity.this,TaskListActivity.this);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasklist_layout);
		titleView.setTitleVisable(View.GONE);
		init();
		//开始定位
		searchGps();
	}
	
	/**
	 * 初始化组件的所有操作
	 */
	private void init(){
		// Used by the search button to hide the soft keyboard after a search.
		manager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		taskListView1=(DataListView) this.findViewById(R.id.tasklist_list1);
		taskListView2=(DataListView) this.findViewById(R.id.tasklist_list2);
		taskListView3=(DataListView) this.findViewById(R.id.tasklist_list3);
		taskListView1.setOnItemClickListener(itemClick);
		taskListView2.setOnItemClickListener(itemClick);
		taskListView3.setOnItemClickListener(itemClick);
		// Each list asks its own pager for the next page when scrolled. The NetManager busy check
		// lets only one request run at a time, so an offset is not requested twice.
		taskListView1.setOnScrollListener(new DataListView.OnUpdate(){
			@Override
			public void update() {
				if(!NetManager.getInstance(TaskListActivity.this).isRunning()){
					dataSearch1.next();
				}
			}
		});
		taskListView2.setOnScrollListener(new DataListView.OnUpdate(){
			@Override
			public void update() {
				if(!NetManager.getInstance(TaskListActivity.this).isRunning()){
					dataSearch2.next();
				}
			}
		});
		taskListView3.setOnScrollListener(new DataListView.OnUpdate(){
			@Override
			public void update() {
				if(!NetManager.getInstance(TaskListActivity.this).isRunning()){
					dataSearch3.next();
				}
			}
		});
		
		topBtn1=this.findViewById(R.id.task_top_btn1);
		topBtn2=this.findViewById(R.id.task_top_btn2);
		topBtn3=this.findViewById(R.id.task_top_btn3);
		contentExit=(EditText)this.findViewById(R.id.search_edit);
		localText=(TextView)this.findViewById(R.id.location_text);
		noDataText=(TextView)this.findViewById(R.id.no_data_text);
		pubTaskBtn=this.findViewById(R.id.pubtask_btn);
		allTaskBtn=this.findViewById(R.id.searchall_btn);
		noDataLayout=this.findViewById(R.id.no_data_layout);
		// Switching tabs shows only that tab's list. A new search starts only if searching is
		// enabled and the list has no adapter yet, so a loaded list is shown again without a
		// reload.
		topBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换到第一个按钮
				if(orderType!=1){
					orderType=1;
					topBtn1.setBackgroundResource(R.drawable.task_top_btn1s);
					topBtn2.setBackgroundResource(R.drawable.task_top_btn2);
					topBtn3.setBackgroundResource(R.drawable.task_top_btn3);
					taskListView1.setVisibility(View.VISIBLE);
					taskListView2.setVisibility(View.GONE);
					taskListView3.setVisibility(View.GONE);
					if(canSearch){
						Log.i(tag, taskListView1.getThisAdapter()+"....");
						if(taskListView1.getThisAdapter()==null){
							dataSearch1=new Search();
						}
					}
				}
			}
		});
		topBtn2.findViewById(R.id.task_top_btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换到第二个按钮
				if(orderType!=2){
					orderType=2;
					topBtn1.setBackgroundResource(R.drawable.task_top_btn1);
					topBtn2.setBackgroundResource(R.drawable.task_top_btn2s);
					topBtn3.setBackgroundResource(R.drawable.task_top_btn3);
					taskListView1.setVisibility(View.GONE);
					taskListView2.setVisibility(View.VISIBLE);
					taskListView3.setVisibility(View.GONE);
					if(canSearch){
						Log.i(tag, taskListView2.getThisAdapter()+"....");
						if(taskListView2.getThisAdapter()==null){
							//查询数据
							dataSearch2=new Search();

						}
					}
				}
			}
		});
		topBtn3.findViewById(R.id.task_top_btn3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换到第三个按钮
				if(orderType!=3){
					orderType=3;
					topBtn1.setBackgroundResource(R.drawable.task_top_btn1);
					topBtn2.setBackgroundResource(R.drawable.task_top_btn2);
					topBtn3.setBackgroundResource(R.drawable.task_top_btn3s);
					taskListView1.setVisibility(View.GONE);
					taskListView2.setVisibility(View.GONE);
					taskListView3.setVisibility(View.VISIBLE);
					if(canSearch){
						Log.i(tag, taskListView3.getThisAdapter()+"....");
						if(taskListView3.getThisAdapter()==null){
							dataSearch3=new Search();
						}
					}
				}
			}
		});
		// Restarts paging on the current tab with the text now in the search box, then drops focus
		// and hides the keyboard. Nothing happens before a successful GPS fix.
		findViewById(R.id.tasklist_search_btn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(canSearch){
					switch(orderType){
					case 1:
						dataSearch1=new Search();
						break;
					case 2:
						dataSearch2=new Search();
						break;
					case 3:
						dataSearch3=new Search();
						break;
					}
					//隐藏键盘
					contentExit.clearFocus();
					manager.hideSoftInputFromWindow(contentExit.getWindowToken(), 0);
				}
			}
		});
		// Runs location again; the result comes back through endSearchLocation.
		findViewById(R.id.location_reflash).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchGps();
			}
		});
		
		pubTaskBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//跳转到发布任务界面
				Intent intent=new Intent(TaskListActivity.this,PublishTaskActivity.class);
				TaskListActivity.this.startActivity(intent);
			}
		});
		// Empties the search box first, because the new Search reads its keyword from that box.
		// This starts an unfiltered search on the current tab.
		allTaskBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//查询所有东西
				contentExit.setText("");
				switch(orderType){
				case 1:
					dataSearch1=new Search();
					break;
				case 2:
					dataSearch2=new Search();
					break;
				case 3:
					dataSearch3=new Search();
					break;
				}
			}
		});
	}
	

	
	/**
	 * Locks searching for the whole time location runs, so no search is sent with old or zero
	 * coordinates.
	 */
	public void beginSearchLocation() {
		canSearch=false;
		proDialog.show();
		super.beginSearchLocation();
	}

	/**
	 * The GPS status decides everything else. Only status 1 enables searching, stores the
	 * coordinates used by later searches and distance labels, asks for the place name, and starts
	 * the first search on the current tab's list. Every other status leaves canSearch false, so
	 * the tabs and the search button do nothing until a later fix succeeds.
	 */
	public void endSearchLocation(TitleActivity.GPSINFO gps) {
		proDialog.dismiss();
		Log.i(tag, gps.status+".............."+gps.laitude+"...."+gps.longitude);
		switch(gps.status){
		case TitleActivity.GPSINFO.NO_OPEN_GPS:
			Toast.makeText(this,"GPS没有打开",Toast.LENGTH_SHORT).show();
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.no_data_location);
			break;
		case TitleActivity.GPSINFO.NO_GET_GPS:
			Toast.makeText(this,"没有获取到",Toast.LENGTH_SHORT).show();
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.no_data_location);
			break;
		case TitleActivity.GPSINFO.GET_GPS_SUCCESS:
			noDataLayout.setVisibility(View.GONE);
			canSearch=true;
			yoursLatitude=gps.laitude;
			yoursLongitude=gps.longitude;
			//位置定位成功,开始对自己的位置检索,然后进行地址的查询
			Request r=new Request(new LocationAction(yoursLatitude,yoursLongitude),
					new LocationResponse(),Common.GET_LOCATION_ACTION);
			// The location request and the Search created below both use the shared dialog. The
			// first reply to reach getResult dismisses it.
			proDialog.show();
			NetManager.getInstance(this).queue(r,this,this);
			//去查询定位位置的数据,放进当前的列表
			switch(orderType){
			case 1:
				dataSearch1=new Search();
				break;
			case 2:
				dataSearch2=new Search();
				break;
			case 3:
				dataSearch3=new Search();
				break;
			}
			
			break;
		default:
			Toast.makeText(this,"其他未知异常",Toast.LENGTH_SHORT).show();
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.no_data_location);
		}
		super.endSearchLocation(gps);
	}
	
	/**
	 * Shown when the first page of the current tab is empty. It hides all lists and offers the
	 * publish and search-all buttons in place of results.
	 */
	private void noDataList(){
		noDataLayout.setVisibility(View.VISIBLE);
		taskListView1.setVisibility(View.GONE);
		taskListView2.setVisibility(View.GONE);
		taskListView3.setVisibility(View.GONE);
		noDataText.setText(R.string.no_data_content);
		pubTaskBtn.setVisibility(View.VISIBLE);
		allTaskBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Every reply arrives here with its request type. The dialog is dismissed first, whatever the
	 * type.
	 */
	public void getResult(Request params) {
		super.getResult(params);
		proDialog.dismiss();
		int type=params.getType();
		if(Common.GET_TASK_ACTION==type){
			// A reply to another tab's search (the tab was switched while it ran) is dropped.
			int order=0;
			try{
				// If ordertype can't be read, order stays 0. 0 never equals orderType (1-3), so
				// that reply is dropped.
				order=new JSONObject(params.getAction().getJson()).getInt("ordertype");
			}catch(JSONException e){
			}
			if(order!=orderType){
				return;
			}
			//搜索完成后的,加载数据
			SearchResponse reaponse=(SearchResponse)params.getResponse();
			JSONObject object=reaponse.getJSONObject();
			//将数据分析出来
			List<Map<String, String>> arrayList=TaskAdapter.translateData(object);
			// An empty result only counts as "no data" when the tab has no adapter yet, meaning it
			// was a first page. An empty later page falls through and is passed to the existing
			// adapter.
			if(arrayList.size()==0){
				//显示没有数据
				switch(orderType){
				case 1:
					//查询有没有对象
					if(taskListView1==null||taskListView1.getThisAdapter()==null){
						noDataList();
						return;
					}
					break;
				case 2:
					if(taskListView2==null||taskListView2.getThisAdapter()==null){
						noDataList();
						return;
					}
					break;
				case 3:
					if(taskListView3==null||taskListView3.getThisAdapter()==null){
						noDataList();
						return;
					}
					break;
					
				}
			}else{
				//隐藏显示没有数据
				noDataLayout.setVisibility(View.GONE);
				// Non-empty results hide the no-data panel and its two buttons.
				pubTaskBtn.setVisibility(View.GONE);
				allTaskBtn.setVisibility(View.GONE);
			}
			// The reply is for the current tab, checked above.
			switch(orderType){
			case 1:
				//查询完成,添加数据
				dataSearch1.setMaxLength(reaponse.getNum());
				// The first page creates the adapter and binds the five translated strings to the
				// five row views. Later pages go to the existing adapter through
				// notifyDataSetChanged.
				if(taskListView1.getThisAdapter()==null){
					final int[] to=new int[]{R.id.task_title,R.id.task_content,
							R.id.task_price,R.id.task_stateortime,R.id.task_distance};
					taskListView1.setAdapter(new TaskAdapter(this, arrayList,
							R.layout.task_item, to,trans));
				}else{
					taskListView1.getThisAdapter().notifyDataSetChanged(arrayList);
				}
				
				taskListView1.setVisibility(View.VISIBLE);
				
				break;
			case 2:
				dataSearch2.setMaxLength(reaponse.getNum());
				if(taskListView2.getThisAdapter()==null){
					final int[] to=new int[]{R.id.task_title,R.id.task_content,
							R.id.task_price,R.id.task_stateortime,R.id.task_distance};
					taskListView2.setAdapter(new TaskAdapter(this, arrayList,
							R.layout.task_item, to,trans));
				}else{
					taskListView2.getThisAdapter().notifyDataSetChanged(arrayList);
				}
				
				taskListView2.setVisibility(View.VISIBLE);
				break;
			case 3:
				dataSearch3.setMaxLength(reaponse.getNum());
				if(taskListView3.getThisAdapter()==null){
					final int[] to=new int[]{R.id.task_title,R.id.task_content,
							R.id.task_price,R.id.task_stateortime,R.id.task_distance};
					taskListView3.setAdapter(new TaskAdapter(this, arrayList,
							R.layout.task_item, to,trans));
				}else{
					taskListView3.getThisAdapter().notifyDataSetChanged(arrayList);
				}
				taskListView3.setVisibility(View.VISIBLE);
				break;
			default:
				Toast.makeText(TaskListActivity.this, "未知异常", Toast.LENGTH_SHORT).show();
			}
		}else if(type==Common.GET_LOCATION_ACTION){
			//返回当前地址名
			LocationResponse response=(LocationResponse)params.getResponse();
			localStr=response.adminName;
			// Commas are removed from the joined name. For example, "A," plus "B" shows as "AB".
			localText.setText((localStr+response.name).replace(",", ""));
		}else if(type==Common.GET_TASKINFO_ACTION){
			// Copies the task's fields, plus the user's own coordinates and place name, into the
			// extras that any of the detail screens receive.
			GetTaskResponse response=(GetTaskResponse)params.getResponse();
			Bundle bundle=new Bundle();
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("state", response.getState());
			bundle.putString("price", response.getPrice());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			bundle.putString("yourslongitude", ""+yoursLongitude);
			bundle.putString("yourslatitude", ""+yoursLatitude);
			bundle.putString("is_evaluation_buyer", response.getEvaluationBuyer());
			bundle.putString("is_evaluation_saler", response.getEvaluationSaler());
			bundle.putString("local_str", localStr);
			bundle.putString("systime", response.getSysTime());
			Intent intent=new Intent();
			intent.putExtras(bundle);
			//获得任务详情,进入对应的界面
			if(app.getCurrentUser()==null){
				intent.setClass(TaskListActivity.this,TaskInvolvedActivity.class);//跟我有无关系的活动
			}else{
				// A logged-in user viewing someone else's task needs a join check before the
				// screen is chosen. Their own task opens LookupMytaskActivity, and a guest opens
				// TaskInvolvedActivity. getUserId must be numeric for parseInt.
				if(app.getCurrentUser().userid!=Integer.parseInt(response.getUserId())){
					//跟我有无关系的活动
					this.pubIntent=intent;
					//检查一下关系
					Request r=new Request(new CheckJoinAction(app.getCurrentUser().token,response.getTaskId()),
							new CheckJoinResponse(),Common.GET_CHECKJOIN_ACTION);
					// Returns here so the activity is started from the GET_CHECKJOIN_ACTION branch
					// once the check replies.
					proDialog.show();
					NetManager.getInstance(TaskListActivity.this).queue(r,TaskListActivity.this,TaskListActivity.this);
					return;
				}else{
					intent.setClass(TaskListActivity.this,LookupMytaskActivity.class);//跟我发布的任务
				}
			}
			TaskListActivity.this.startActivity(intent);
		}else if(type==Common.GET_CHECKJOIN_ACTION){
			CheckJoinResponse joinResponse=(CheckJoinResponse)params.getResponse();
			// isJoin 0 opens TaskInvolvedActivity and 1 opens SellerTaskActivity, both with the
			// extras saved in pubIntent.
			if(joinResponse.isJoin()==0){
				//是没有投标的
				this.pubIntent.setClass(TaskListActivity.this,TaskInvolvedActivity.class);
			}else if(joinResponse.isJoin()==1){
				this.pubIntent.setClass(TaskListActivity.this,SellerTaskActivity.class);
			}
			TaskListActivity.this.startActivity(this.pubIntent);
		}
	}
	
	
	//管理每个列表的分页查询
	class Search{
		//搜索对象,页数
		int limit=10;
		/**
		 * 偏置,非orederType
		 */
		int offset=0;
		/**
		 * The total number of tasks from the last reply. It is 0 until the first reply, so next
		 * does nothing before then.
		 */
		Integer maxLength=null;
		//关键字
		String keyWords=null;
		String searchOrder=null;
		
		SearchAction search=null;
		Request r=null;

		/**
		 * Creating a Search starts the search: it captures the keyword and tab order, clears all
		 * three lists, and queues the first page at offset 0.
		 */
		public Search() {
			maxLength=0;
			keyWords=contentExit.getText().toString();
			searchOrder=orderType+"";
			///清除所有的设置这样什么都不显示，等待唤醒
			taskListView1.clearAdapter();
			taskListView2.clearAdapter();
			taskListView3.clearAdapter();
			beginSearch();
		}
		
		/**
		 * 更新数据最大值
		 * @param length
		 */
		public void setMaxLength(int length){
			maxLength=length;
		}
		
		private void beginSearch(){
			// offset is turned into text here, so changing offset after this call does not alter
			// the request already built.
			search=new SearchAction(keyWords,searchOrder,""+yoursLatitude,""+yoursLongitude,
					""+offset,""+limit);
			r=new Request(search,new SearchResponse(),Common.GET_TASK_ACTION);
			Log.i(tag, "aaaaa.....");
			proDialog.show();
			NetManager.getInstance(TaskListActivity.this).queue(r,TaskListActivity.this,TaskListActivity.this);
		}
		
		/**
		 * The first page, offset 0, was already sent by the constructor, so the first call jumps
		 * to 10 before sending. Example with maxLength 25: the calls send offsets 10 and then 20,
		 * leaving offset at 30, and the next call stops because 25 is not greater than 30.
		 */
		public void next(){
			//开始加载数据
			if(maxLength>offset){
				if(offset==0){
					offset+=10;
				}
				beginSearch();
				offset+=10;
			}
		}
	}
	
	
	/**
	 * Dismisses the shared dialog before the base class handles the error, so it never stays open
	 * after a failed request.
	 */
	public void notifyError(int code,int type) {
		proDialog.dismiss();
		super.notifyError(code,type);
	}
}
