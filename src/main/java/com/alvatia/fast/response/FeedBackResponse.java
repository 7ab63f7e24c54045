/*
 * Response whose JsonToObject is empty, leaving just the raw JSON.
 */
package com.alvatia.fast.response;

/**
 * 意见反馈
 */
public class FeedBackResponse extends Response {
	
	@Override
	protected void JsonToObject() {
		
	}
	
}
