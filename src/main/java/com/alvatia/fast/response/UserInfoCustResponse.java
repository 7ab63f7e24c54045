/*
 * Response with an empty JsonToObject; user info stays in the raw JSON.
 */
package com.alvatia.fast.response;

/**
 * 获取客户用户信息
 */
public class UserInfoCustResponse extends Response {
	
	
	@Override
	protected void JsonToObject() {
	}
}
