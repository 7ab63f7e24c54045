/*
 * Bundles an Action, the Response that will receive its result, an integer type and a separately
 * set integer code.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.action.Action;

/**
 * Action的请求类
 */
public class Request {
	private Action action;
	private Response response;
	/** 请求的type */
	private int type;
	private int code;

	public Request(Action action, Response response, int type) {
		this.action = action;
		this.response = response;
		this.type = type;
	}

	public Action getAction() {
		return this.action;
	}

	/**
	 * Each call re-links the response to this request, so response.getRequest() returns this
	 * request once getResponse() has been called.
	 */
	public Response getResponse() {
		response.setRequest(this);
		return this.response;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public String toString() {
		// Delegates to the response's own toString.
		return response.toString();
	}

	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return this.code;
	}
	public void setType(int type){
		this.type=type;
	}
}
