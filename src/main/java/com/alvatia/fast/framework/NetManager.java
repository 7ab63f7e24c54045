/*
 * Sends Request objects to the server on Android AsyncTask threads and reports each outcome to a
 * NetObserver on the UI thread. A single instance holds device parameters (phone type, OS version,
 * client version, IMEI), serialized and sent with every post. execute runs a request with one
 * retry on an empty reply. queue refuses a request whose type is already in flight, while
 * queueNoBlock skips that check. Both queue paths may read a cached reply and retry up to
 * AGAIN_POST times. A JSON reply whose result is 0, or which has no result field, goes to
 * getResult; every other outcome becomes notifyError with a code.
 */
package com.alvatia.fast.framework;

import android.content.Context;
import android.os.AsyncTask;

import com.alvatia.fast.FastApplication;
import com.alvatia.fast.action.Action;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器发送请求
 */
public class NetManager {
	private static final String tag = NetManager.class.getSimpleName();
	/**
	 * Built from whichever Context reaches getInstance first, so the IMEI and OS version are read
	 * only once.
	 */
	private static NetManager instance = null;
	private JSONObject commonParams;
	/**
	 * Requests started through queue that have not finished yet. It is guarded by lock and read
	 * only to reject duplicate types.
	 */
	private List<Request> requestList = new ArrayList<Request>();
	private Object lock = new Object();
	private Context context;
	/**
	 * The most extra posts QueueTaskManager makes after a null or empty first reply.
	 */
	public final int AGAIN_POST = 5;
	private boolean running = false;

	private NetManager(Context context) {
		commonParams = new JSONObject();

		try {
			commonParams.put("phone_type", "1");
			commonParams.put("phone_os_version",
					FastApplication.phone_os_version);
			commonParams.put("client_version", "1.0.6");
			commonParams.put("soft_type", "1");
			commonParams.put("soft_from", "122");
			commonParams.put("imei", Settings.getPhoneImei(context));

		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}

	public static synchronized NetManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetManager(context);

		}
		return instance;
	}

	/**
	 * 开启一个独立的线程执行network 操作
	 */
	public void execute(Request request, NetObserver observer, Context context) {
		this.context = context.getApplicationContext();
		// A null observer throws before any network check is made.
		if (observer == null) {
			throw new RuntimeException(" no set observer in zbjmanager ");
		}

		// When offline, the observer gets NO_NETWORK at once on the calling thread, and nothing is
		// posted.
		if (Settings.getNetWorkStatus(context)) {
			TaskManager tm = new TaskManager(observer);
			tm.execute(request);
		} else {
			observer.notifyError(Common.NO_NETWORK, request.getType());
		}
	}

	/**
	 * 开启一个独立的线程执行network 操作 queue 队列同步，请求队列里已有同类型请求时不再执行。
	 */
	public boolean queue(Request request, NetObserver observer, Context context) {
		if (observer == null) {
			throw new RuntimeException(" no set observer in zbjmanager ");
		}

		int type;
		if (Settings.getNetWorkStatus(context)) {
			synchronized (lock) {
				// Example: while a request of type 241 is in flight, a second 241 returns false
				// here and the observer is not called.
				for (int i = 0; i < requestList.size(); i++) {
					type = requestList.get(i).getType();
					if (type == request.getType()) {
						return false;
					}
				}
				// Added under the same lock as the scan, so two callers cannot both pass the check
				// for one type. QueueTaskManager removes the request once its reply is in.
				requestList.add(request);
			}

			QueueTaskManager qtm = new QueueTaskManager(observer);
			qtm.execute(request);
			return true;

		} else {
			observer.notifyError(Common.NO_NETWORK, request.getType());
			return false;
		}

	}

	/**
	 * 开启一个独立的线程执行network 操作 队列不同步,不关心队列里是否存在。
	 */
	public boolean queueNoBlock(Request request, NetObserver observer,
			Context context) {
		if (observer == null) {
			throw new RuntimeException(" no set observer in zbjmanager ");
		}

		if (Settings.getNetWorkStatus(context)) {

			QueueTaskManager qtm = new QueueTaskManager(observer);
			qtm.execute(request);
			return true;

		} else {
			observer.notifyError(Common.NO_NETWORK, request.getType());
			return false;
		}

	}

	/**
	 * 单个任务的 线程操作
	 */
	public class TaskManager extends AsyncTask<Request, Request, Void> {
		private NetObserver observer;

		public TaskManager(NetObserver observer) {
			this.observer = observer;
		}

		@Override
		protected Void doInBackground(Request... params) {
			running = true;
			// A single ErrorRequest carries the failure code and the failing request's type for
			// every failure in this batch.
			ErrorRequest errorRequest = new ErrorRequest();
			for (int i = 0; i < params.length; i++) {
				Log.v(tag + "====>", params[i].getAction().getJson());

				String result = params[i].getAction().postToService(
						commonParams.toString());
				// running covers only the first post; it is cleared before any retry.
				running = false;

				// A null or empty reply gets exactly one more post. Only a null after that counts
				// as CANNOT_CONNECT_SERVER. An empty string goes on to JSON parsing and is
				// reported as SERVER_DATA_ERROR.
				if (result == null || result.equals("")) {
					Log.e(tag, "result == null ");
					result = params[i].getAction().postToService(
							commonParams.toString());
				}
				if (result == null) {
					errorRequest.setCode(Common.CANNOT_CONNECT_SERVER);
					errorRequest.setType(params[i].getType());
					publishProgress(errorRequest);
				} else {
					Log.v(tag, "result:" + result);
					try {
						JSONObject reJson = new JSONObject(result);

						// A reply without a result field is treated as success by writing result
						// "0".
						if (!reJson.has("result")) {
							reJson.put("result", "0");
						}

						params[i].getResponse().setReposon(reJson);
						publishProgress(params[i]);
					} catch (JSONException e) {
						errorRequest.setCode(Common.SERVER_DATA_ERROR);
						errorRequest.setType(params[i].getType());
						publishProgress(errorRequest);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Request... values) {
			super.onProgressUpdate(values);
			Request request = values[0];
			int code = -1;
			// Failures built in doInBackground are recognized by their code. Every other request
			// is assumed to carry a parsed server response.
			if (request.getCode() == Common.CANNOT_CONNECT_SERVER) {
				observer.notifyError(request.getCode(), request.getType());
			} else if (request.getCode() == Common.SERVER_DATA_ERROR) {
				observer.notifyError(request.getCode(), request.getType());
			} else {
				JSONObject jsonObject = request.getResponse().getJSONObject();
				try {
					// Example: a result of "205" gives notifyError(205, type), which ErrorMapping
					// shows as a wrong username or password.
					code = getResultCode(jsonObject.getString("result"));
					if (code == 0) {
						observer.getResult(request);
					} else {
						observer.notifyError(code, request.getType());
					}
				} catch (JSONException e) {
					Log.v(tag, e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * A non-numeric "result" is reported as SERVER_DATA_ERROR.
		 */
		private int getResultCode(String result) {
			try {
				return Integer.parseInt(result);
			} catch (NumberFormatException e) {
				return Common.SERVER_DATA_ERROR;
			}
		}

	}

	/**
	 * 队列任务，多个任务的 线程操作
	 */
	public class QueueTaskManager extends AsyncTask<Request, Request, Void> {
		private NetObserver observer;

		public QueueTaskManager(NetObserver observer) {
			this.observer = observer;
		}

		@Override
		protected Void doInBackground(Request... params) {
			ErrorRequest errorRequest = new ErrorRequest();
			for (int i = 0; i < params.length; i++) {
				Log.v(tag + "====>", params[i].getAction().getJson());

				String result;
				Action action = params[i].getAction();
				// A cacheable action reads its stored reply instead of posting. A null or empty
				// cache falls through to the retry loop below.
				if (action.canCache()) {
					result = action.getCache();
				} else {
					result = params[i].getAction().postToService(
							commonParams.toString());
				}

				if (result == null || result.equals("")) {
					Log.e(tag, "result == null ");
					// A null reply, or a reply whose result is 62, is posted again. Any other
					// reply, even one that is not JSON, ends the loop. If all five posts return
					// null, the request is reported as CANNOT_CONNECT_SERVER.
					for (int j = 0; j < AGAIN_POST; j++) {
						result = params[i].getAction().postToService(
								commonParams.toString());

						if (result == null) {
							continue;
						}
						try {
							JSONObject reJson = new JSONObject(result);
							if (!reJson.getString("result").equals("62")) {
								break;
							}
						} catch (JSONException e) {
							// 若不能转换成json则说明返回可能为真，所以跳出循环
							break;
						}
					}
				}

				synchronized (lock) {
					// Frees the type for later queue calls before the outcome is delivered. Both
					// callers pass a single request, so params[0] is that request.
					requestList.remove(params[0]);
				}
				if (result == null) {
					Log.e(tag, "result == null ");
					errorRequest.setCode(Common.CANNOT_CONNECT_SERVER);
					errorRequest.setType(params[i].getType());
					publishProgress(errorRequest);
				} else {
					Log.v(tag, "result->" + result);
					try {
						JSONObject reJson = new JSONObject(result);

						if (!reJson.has("result")) {
							reJson.put("result", "0");
						}

						params[i].getResponse().setReposon(reJson);
						publishProgress(params[i]);
					} catch (JSONException e) {
						Log.e(tag, e.getMessage());
						errorRequest.setCode(Common.SERVER_DATA_ERROR);
						errorRequest.setType(params[i].getType());
						publishProgress(errorRequest);
					}
				}

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Request... values) {
			super.onProgressUpdate(values);
			Request request = values[0];
			int code = -1;
			if (request.getCode() == Common.CANNOT_CONNECT_SERVER) {
				observer.notifyError(request.getCode(), request.getType());
			} else if (request.getCode() == Common.SERVER_DATA_ERROR) {
				observer.notifyError(request.getCode(), request.getType());
			} else {
				JSONObject jsonObject = request.getResponse().getJSONObject();
				try {
					code = getResultCode(jsonObject.getString("result"));
					if (code == 0) {
						observer.getResult(request);
					} else {
						observer.notifyError(code, request.getType());
					}
				} catch (JSONException e) {
					Log.v(tag, e.getMessage());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private int getResultCode(String result) {
			try {
				return Integer.parseInt(result);
			} catch (NumberFormatException e) {
				return Common.SERVER_DATA_ERROR;
			}
		}

	}

	/**
	 * Reflects only TaskManager, and only until its first post returns.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * A placeholder request whose only job is to carry a failure code and request type through
	 * publishProgress to onProgressUpdate.
	 */
	public class ErrorRequest extends Request {
		public ErrorRequest() {
			super(null, null, Common.ERRORREQUEST);

		}
	}
}
