/*
 * Response without parsing; the task list stays in the raw JSON.
 */
package com.alvatia.fast.response;

/**
 * 取得作者已经参加过的任务列表返回
 */
public class ParticipatedTaskResponse extends Response {
	@Override
	protected void JsonToObject() {
	}
}
