/*
 * Response that parses nothing; only the raw JSON is kept.
 */
package com.alvatia.fast.response;

/**
 * 发布任务返回
 */
public class ReleaseTaskResponse extends Response {

	@Override
	protected void JsonToObject() {
	}
}
