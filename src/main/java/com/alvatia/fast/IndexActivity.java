/*
 * Shows the logged-in user's tasks in two tabs, released and participated, or a placeholder image
 * per tab when nobody is logged in. onCreate sets up the menu and queues a version check. onStart,
 * which onLogout also reruns, binds the views and, for a logged-in user, creates a Search for the
 * selected tab; that Search queues paged task requests through NetManager. Every reply arrives in
 * getResult, which routes by request type: task pages fill the selected list, task details open a
 * detail screen, and the version reply may open a download screen. selectBtn is shared by the
 * click handlers, the searches, the replies and the row formatter.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatia.fast.action.GetTaskAction;
import com.alvatia.fast.action.NewVersionAction;
import com.alvatia.fast.action.ParticipatedTaskAction;
import com.alvatia.fast.action.ReleaseTaskAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.GetTaskResponse;
import com.alvatia.fast.response.NewVersionResponse;
import com.alvatia.fast.response.ParticipatedTaskResponse;
import com.alvatia.fast.response.ReleaseTaskResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.Response;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.utils.ProjectUtils;
import com.alvatia.fast.views.DataListView;
import com.alvatia.fast.views.MainMenu;
import com.alvatia.fast.views.TaskAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends TitleActivity implements NetObserver {
	/**
	 * Request code for the DownloadActivity screen that getResult starts after the version check.
	 */
	public final static int DOWNLOAD_VERSION= 975342;
	private User user = null;
	/**
	 * Tab button colors, read in onCreate; the selected tab's button gets textColorSelect and the
	 * other gets textColor.
	 */
	private int textColor;
	private int textColorSelect;
	/**
	 * 0 selects the released tab and 1 the participated tab; the field keeps its value across
	 * onStart, so a restart returns to the same tab.
	 */
	private int selectBtn = 0;
	private LinearLayout tabLayout = null;
	private ImageView releaseLayout = null;
	private ImageView participatedLayout = null;
	private LinearLayout myTaskLayout = null;
	private DataListView releaseListView = null;	// 我发布的
	private DataListView participatedListView = null;// 我参与的
	private TextView releaseBtn = null;			// 我发布的按钮
	private TextView participatedBtn = null;	// 我参与的按钮
	private MainMenu menu = null;
	/**
	 * search1 pages the released list and search2 the participated list; each new Search clears
	 * both lists and starts again from offset 0.
	 */
	private Search search1 = null;
	private Search search2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		textColor = getResources().getColor(R.color.GRAY5B);
		textColorSelect = getResources().getColor(R.color.BLUE1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_layout);
		menu = (MainMenu) findViewById(R.id.main_menu);
		menu.init();
		// The reply comes back through getResult under GET_NEW_VERSION_ACTION.
		getNewVersion();
	}
	
	/*
	 * 看是否有新版本
	 */
	private void getNewVersion() {
		NewVersionAction action = new NewVersionAction();
		NewVersionResponse response = new NewVersionResponse();
		Request r = new Request(action, response, Common.GET_NEW_VERSION_ACTION);
		// The activity is passed both as the context and as the observer that receives getResult
		// or notifyError.
		NetManager.getInstance(this).queue(r, this, this);
	}
	
	@Override
	protected void onStart() {
		Log.i(tag, "onStart");
		// initView runs on every start, rebinding views and click listeners, before user is reread
		// below.
		initView();
		// Only the released button's color is set here; the tab click handlers set both colors.
		releaseBtn.setTextColor(selectBtn == 0 ? textColorSelect : textColor);
		user = app.getCurrentUser();
		// Logged out: the list area is hidden and only the selected tab's placeholder image is
		// shown.
		if (user == null) {
			menu.isLogined(false);
			myTaskLayout.setVisibility(View.GONE);
			initTitle();
			if (selectBtn == 0) {
				releaseLayout.setVisibility(View.VISIBLE);
				participatedLayout.setVisibility(View.GONE);
			} else if (selectBtn == 1) {
				releaseLayout.setVisibility(View.GONE);
				participatedLayout.setVisibility(View.VISIBLE);
			}
		} else {
			menu.isLogined(true);
			// The lists must be bound before a Search is created, because its constructor clears
			// both adapters.
			initDataList();
			menu.setSelectButton(MainMenu.LEFT1_BTN);
			initTitleShowTask();
			// Only the selected tab is fetched now; the other tab is fetched when its button is
			// first clicked and its list has no adapter.
			if (selectBtn == 0) {
				search1 = new Search();
			} else if (selectBtn == 1) {
				search2 = new Search();
			}
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i(tag, "on Stop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(tag, "on Destroy");
		super.onDestroy();
	}
	
	@Override
	protected void onLogout() {
		menu.isLogined(false);
		app.setCurrentUser(null);
		// The lists exist only once a user has been logged in on this screen.
		if (releaseListView != null) {
			releaseListView.clearAdapter();
			participatedListView.clearAdapter();
		}
		initTitle();
		// Rerunning onStart rereads the now null user, so it switches the screen to the logged-out
		// layout.
		onStart();
		super.onLogout();
	}
	
	private void initTitle() {
		titleView.setTitle(R.string.fast);
	}
	
	private void initTitleShowTask() {
		titleView.setTitle(R.string.my_task);
	}
	
	private void initView() {
		releaseBtn = (TextView) findViewById(R.id.release_task_btn);
		participatedBtn = (TextView) findViewById(R.id.participated_task_btn);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		releaseLayout = (ImageView) findViewById(R.id.release_task_layout);
		participatedLayout = (ImageView) findViewById(R.id.participated_task_layout);
		myTaskLayout = (LinearLayout) findViewById(R.id.mytasklist_layout);
		// 切换显示布局
		releaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBtn = 0;
				releaseBtn.setTextColor(textColorSelect);
				participatedBtn.setTextColor(textColor);
				tabLayout.setBackgroundResource(R.drawable.tab_left);
				participatedLayout.setVisibility(View.GONE);
				if (user == null) {
					myTaskLayout.setVisibility(View.GONE);
					releaseLayout.setVisibility(View.VISIBLE);
				} else {
					Log.i(tag, "releaseBtn: at here");
					if (releaseListView != null && releaseListView.getThisAdapter() != null) {
						Log.i(tag, "releaseBtn: not null");
						myTaskLayout.setVisibility(View.VISIBLE);
						releaseListView.setVisibility(View.VISIBLE);
						participatedListView.setVisibility(View.GONE);
						releaseLayout.setVisibility(View.GONE);
					}else {
						Log.i(tag, "releaseBtn: null");
						search1 = new Search();
					}
				}
			}
		});
		participatedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBtn = 1;
				releaseBtn.setTextColor(textColor);
				participatedBtn.setTextColor(textColorSelect);
				releaseLayout.setVisibility(View.GONE);
				// Both placeholders are hidden first; the participated one comes back below only
				// when nobody is logged in.
				participatedLayout.setVisibility(View.GONE);
				tabLayout.setBackgroundResource(R.drawable.tab_right);
				if (user == null) {
					myTaskLayout.setVisibility(View.GONE);
					participatedLayout.setVisibility(View.VISIBLE);
				} else {
					Log.i(tag, "participatedBtn: at here");
					if (participatedListView != null && participatedListView.getThisAdapter() != null) {
						Log.i(tag, "participatedBtn: not null");
						myTaskLayout.setVisibility(View.VISIBLE);
						releaseListView.setVisibility(View.GONE);
						participatedListView.setVisibility(View.VISIBLE);
						participatedLayout.setVisibility(View.GONE);
					} else {
						Log.i(tag, "participatedBtn: null");
						search2 = new Search();
					}
				}
			}
		});
		// user still holds the value from the previous start here, because onStart reads it only
		// after initView returns.
		if (user != null) {
			initDataList();
		}
	}
	
	private void initDataList() {
		myTaskLayout = (LinearLayout) findViewById(R.id.mytasklist_layout);
		releaseListView = (DataListView) findViewById(R.id.tasklist_list1);
		participatedListView = (DataListView) findViewById(R.id.tasklist_list2);
		// One listener serves both lists; it reads the row from the clicked list's own adapter, so
		// task_id always belongs to the tab that was tapped. The detail reply is handled under
		// GET_TASKINFO_ACTION.
		AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskAdapter taskAdapter = (TaskAdapter) parent.getAdapter();
				Map<String, String> dataMap = taskAdapter.getDataList().get(position);
				// 任务id
				String taskId = dataMap.get("task_id");
				GetTaskAction action = new GetTaskAction(taskId);
				GetTaskResponse response = new GetTaskResponse();
				Request r = new Request(action, response, Common.GET_TASKINFO_ACTION);
				// The dialog is dismissed at the start of getResult or notifyError.
				proDialog.show();
				NetManager.getInstance(IndexActivity.this).queue(r, IndexActivity.this, IndexActivity.this);
			}
		};
		releaseListView.setOnItemClickListener(onItemClick);
		participatedListView.setOnItemClickListener(onItemClick);
		releaseListView.setOnScrollListener(new DataListView.OnUpdate() {
			public void update() {
				Log.i("youyou", ".......");
				// A next page is requested only while NetManager is idle, so repeated scroll
				// callbacks during a load queue no extra pages.
				if (!NetManager.getInstance(IndexActivity.this).isRunning()) {
					search1.next();
				}
			}
		});
		participatedListView.setOnScrollListener(new DataListView.OnUpdate() {
			public void update() {
				if (!NetManager.getInstance(IndexActivity.this).isRunning()) {
					search2.next();
				}
			}
		});
		// Only the selected tab's list stays visible.
		if (selectBtn == 0) {
			participatedListView.setVisibility(View.GONE);
		} else {
			releaseListView.setVisibility(View.GONE);
		}
		releaseListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		participatedListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private void showLayout() {
		if (user != null && releaseListView != null) {
			releaseListView.getThisAdapter();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(tag, "requestCode..." + requestCode + "....resultCode..." + resultCode);
		// Code 100 is the exit confirmation; RESULT_OK from it closes this screen.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else {
			// Any other request code returning RESULT_OK is taken as a completed login: the lists
			// are rebound and the selected tab is fetched.
			if (resultCode == RESULT_OK) {
				user = app.getCurrentUser();
				menu.isLogined(true);
				initDataList();
				titleView.setTitle(R.string.my_task);
				menu.setSelectButton(MainMenu.LEFT1_BTN);
				if (selectBtn == 0) {
					search1 = new Search();
				} else if (selectBtn ==1) {
					search2 = new Search();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void getResult(Request params) {
		proDialog.dismiss();
		switch (params.getType()) {
		case Common.GET_TASK_ACTION:
			// Type 241 serves both tabs. A page of the tab not selected now (the tab was switched
			// while it ran) is dropped, so the selected list gets only its own.
			if ((params.getAction() instanceof ParticipatedTaskAction ? 1 : 0) != selectBtn) {
				break;
			}
			Response reaponse = params.getResponse();
			JSONObject object = reaponse.getJSONObject();
			// maxLength stays 0 when "num" is missing or not a number, and then Search.next never
			// requests a second page.
			Integer maxLength = 0;
	    	try {
				maxLength = Integer.parseInt(object.getString("num"));
			} catch (NumberFormatException e) {
				Log.e(tag, e.getMessage() + "....");
			} catch (JSONException e) {
				Log.e(tag, e.getMessage() + "....");
			}
			List<Map<String, String>> dataList = TaskAdapter.translateData(object);
			if (dataList.size() > 0) {
				// Row view ids in the same order as the first four strings returned by trans.
				int[] id = {R.id.task_title, R.id.task_content, R.id.task_price, R.id.task_stateortime};
				if (selectBtn == 0) {
					search1.setMaxLength(maxLength);
					if (releaseListView != null && releaseListView.getThisAdapter() != null) {					
						Log.i(tag, "releaseList: have");
						// An existing adapter receives the new page through
						// notifyDataSetChanged(dataList); otherwise a new TaskAdapter is created
						// for it.
						releaseListView.getThisAdapter().notifyDataSetChanged(dataList);
					} else {
						Log.i(tag, "releaseList: null");
						releaseListView.setAdapter(new TaskAdapter(this, dataList, R.layout.task_item, id, trans));
					}
					releaseLayout.setVisibility(View.GONE);
					myTaskLayout.setVisibility(View.VISIBLE);
					releaseListView.setVisibility(View.VISIBLE);
					participatedListView.setVisibility(View.GONE);
				} else if (selectBtn == 1) {
					search2.setMaxLength(maxLength);
					if (participatedListView != null && participatedListView.getThisAdapter() != null) {
						participatedListView.getThisAdapter().notifyDataSetChanged(dataList);
					} else {
						participatedListView.setAdapter(new TaskAdapter(this, dataList, R.layout.task_item, id, trans));
					}
					participatedLayout.setVisibility(View.GONE);
					myTaskLayout.setVisibility(View.VISIBLE);
					releaseListView.setVisibility(View.GONE);
					participatedListView.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty page hides the list area and shows the selected tab's placeholder
				// image.
				myTaskLayout.setVisibility(View.GONE);
				if (selectBtn == 0) {
					releaseLayout.setVisibility(View.VISIBLE);
				} else if (selectBtn == 1) {
					participatedLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case Common.GET_TASKINFO_ACTION:
			GetTaskResponse response = (GetTaskResponse) params.getResponse();
			Bundle bundle = new Bundle();
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("state", response.getState());
			bundle.putString("price", response.getPrice());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			bundle.putString("systime", response.getSysTime());
			bundle.putString("is_evaluation_saler", response.getEvaluationSaler());
			bundle.putString("is_evaluation_buyer", response.getEvaluationBuyer());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// The detail screen depends on the tab selected when the reply arrives:
			// SellerTaskActivity for participated tasks, LookupMytaskActivity for released ones.
			if (selectBtn == 1) {
				intent.setClass(this, SellerTaskActivity.class);
			} else if (selectBtn == 0) {
				intent.setClass(this, LookupMytaskActivity.class);
			}
			startActivity(intent);
			break;
		case Common.GET_NEW_VERSION_ACTION:
			NewVersionResponse responseVersion = (NewVersionResponse) params.getResponse();
			// The download screen opens only when the server's version string differs from the
			// fixed one here and ProjectUtils.getSdCardOk() passes; the force flag and url are
			// passed on to it.
			if (!"1.0.6".equals(responseVersion.version) && ProjectUtils.getSdCardOk()) {
				Intent versionIntent = new Intent();
				versionIntent.setClass(this, DownloadActivity.class);
				versionIntent.putExtra("force", responseVersion.isForce);
				versionIntent.putExtra("url", responseVersion.url);
				startActivityForResult(versionIntent, DOWNLOAD_VERSION);
			}
			break;
		}
	}
	
	public void notifyError(int errorCode, int type) {
		// The progress dialog is dismissed before the base class handles the error.
		proDialog.dismiss();
		super.notifyError(errorCode, type);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation under request code 100; the home stays until it answers.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, ExitDialog.class);
			startActivityForResult(intent, 100);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 搜索用的内部类
	 */
	class Search {
		/**
		 * Page size; offset counts the rows already requested.
		 */
		int limit = 10;
		int offset = 0;
		Integer maxLength = null;
		String keyWords = null;
		String searchOrder = null;
		ReleaseTaskAction releaseAction = null;
		ParticipatedTaskAction participatedAction = null;
		Request r = null;
		/**
		 * Creating a Search is itself the fetch: it resets maxLength, clears both lists and queues
		 * the first page.
		 */
		public Search() {
			maxLength = 0;
			releaseListView.clearAdapter();
			participatedListView.clearAdapter();
			beginSearch();
		}
		
		public void setMaxLength(int length) {
			maxLength = length;
		}
		
		/**
		 * The tab is chosen from selectBtn at call time, not from the tab that was selected when
		 * this Search was created.
		 */
		private void beginSearch() {
			if (selectBtn == 0) {
				// The offset is sent as a decimal string. A logged-in user is required, because
				// the token comes from app.getCurrentUser().
				releaseAction = new ReleaseTaskAction(IndexActivity.this, app.getCurrentUser().token, String.valueOf(offset));
				r = new Request(releaseAction, new ReleaseTaskResponse(), Common.GET_TASK_ACTION);
				proDialog.show();
				NetManager.getInstance(IndexActivity.this).queue(r, IndexActivity.this, IndexActivity.this);
			} else if (selectBtn == 1) {
				participatedAction = new ParticipatedTaskAction(IndexActivity.this, app.getCurrentUser().token, String.valueOf(offset));
				r = new Request(participatedAction, new ParticipatedTaskResponse(), Common.GET_TASK_ACTION);
				proDialog.show();
				NetManager.getInstance(IndexActivity.this).queue(r, IndexActivity.this, IndexActivity.this);
			}
		}
		
		public void next() {
			// Example with num 25 and limit 10: offset 0 loads first; then 25 > 10 moves to offset
			// 10, 25 > 20 moves to 20, and 25 > 30 fails, so paging stops.
			if (maxLength > offset + limit) {
				offset += limit;
				beginSearch();
			}
		}
	}
	
	private View.OnClickListener testClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == titleView.leftButton) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, OtherActivity.class);
				startActivityForResult(intent, 0);
			} else if (v == titleView.rightButton) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, LookupMytaskActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	};
	
	/**
	 * Turns one row map into display strings; endtime, systime, state and both evaluation flags
	 * must be numeric strings, or parsing throws NumberFormatException.
	 */
	private TaskAdapter.TranslateData trans = new TaskAdapter.TranslateData() {
		
		@Override
		public String[] translateData(Map<String, String> data) {
			Long endtime = Long.parseLong(data.get("endtime"));
			Long systime = Long.parseLong(data.get("systime"));
			Integer is_evaluation_saler = Integer.parseInt(data.get("is_evaluation_saler"));
			Integer is_evaluation_buyer = Integer.parseInt(data.get("is_evaluation_buyer"));
			Integer state = Integer.parseInt(data.get("state"));
			String t = null;
			// With state 1, a future end shows the remaining time and a past end shows the expired
			// text; an end equal to systime, or a state other than 1 or 2, leaves t null.
			if (endtime > systime && state == 1) {
				// 显示时间
				t = ProjectUtils.getAboutTime(systime, endtime);
			} else if (endtime < systime && state == 1) {
				// 已到期
				t = "已到期";
			}
			if (state == 2) {
				// 显示已选标
				t = "已选标";
				// A task is shown as completed when the evaluation flag for the viewing side is 2:
				// the buyer flag on the released tab and the seller flag on the participated tab.
				if ((is_evaluation_buyer == 2 && selectBtn == 0) || (is_evaluation_saler == 2 && selectBtn == 1)) {
					// 显示已完成
					t = "已完成";
				}
			}
			String[] s = {data.get("title")
						, data.get("content")
						, data.get("price")
						, t
						, null
						};
			return s;
		}
	};
	
}
