/*
 * Abstract base for server replies. setReposon stores the parsed JSON and then calls JsonToObject,
 * so subclasses read reposonJson inside that hook and copy values into their own fields. A Request
 * links itself in when its getResponse is called.
 */
package com.alvatia.fast.response;

import org.json.JSONObject;

/**
 * Response的基基类,每个定义的Action都要继承该类。并重现JsonToObject方法将服务器返回的JSON转换为页面更新的对象。
 */
public abstract class Response {
	protected String tag;
	private Request request;

	{
		// The instance initializer sets tag to the runtime subclass name, e.g. "LoginResponse",
		// for log messages.
		tag = this.getClass().getSimpleName();
	}

	/**
	 * 解析返回值的方法
	 * 该方法被Action的异步线程调用。
	 * 设置返回解析完的JSON对象
	 * @param reposon
	 */
	public void setReposon(JSONObject reposon) {
		// The JSON must be assigned before JsonToObject runs, since every subclass reads
		// reposonJson there.
		this.reposonJson = reposon;
		JsonToObject();
	}

	/** 服务器返回的json对象 */
	protected JSONObject reposonJson;

	public JSONObject getJSONObject() {
		return this.reposonJson;
	}

	/**
	 * 返回对应的请求
	 * @return
	 */
	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	/**
	 * 把返回的JSON转换为java对象
	 */
	protected abstract void JsonToObject();
}
