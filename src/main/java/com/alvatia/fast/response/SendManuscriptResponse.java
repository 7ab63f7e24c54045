/*
 * Response with nothing to parse; the raw JSON is all it holds.
 */
package com.alvatia.fast.response;

/**
 * 发送稿件返回
 */
public class SendManuscriptResponse extends Response {

	@Override
	protected void JsonToObject() {
	}
}
