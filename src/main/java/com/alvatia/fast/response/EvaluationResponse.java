/*
 * Response with no field extraction; only the raw JSON is kept.
 */
package com.alvatia.fast.response;

/**
 * 评价
 */
public class EvaluationResponse extends Response {
	
	@Override
	protected void JsonToObject() {
		
	}
	
}
