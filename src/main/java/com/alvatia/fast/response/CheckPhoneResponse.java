/*
 * Response with an empty JsonToObject; the raw JSON holds the result.
 */
package com.alvatia.fast.response;

/**
 * 验证用户是否已经存在,检查手机号是否注册过
 */
public class CheckPhoneResponse extends Response {

	@Override
	protected void JsonToObject() {
	}
}
