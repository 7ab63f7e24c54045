/*
 * Response whose JsonToObject parses nothing; the raw JSON remains reachable through
 * getJSONObject.
 */
package com.alvatia.fast.response;

/**
 * 取得区域信息返回
 */
public class AreaResponse extends Response {

	@Override
	protected void JsonToObject() {
	}
}
