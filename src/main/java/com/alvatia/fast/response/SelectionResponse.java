/*
 * Carries a work id supplied at construction; JsonToObject reads nothing from the JSON.
 */
package com.alvatia.fast.response;

/**
 * 多稿选一返回
 */
public class SelectionResponse extends Response {

	public int workId;
	public SelectionResponse(int workId) {
		this.workId = workId;
	}
	@Override
	protected void JsonToObject() {
	}
}
