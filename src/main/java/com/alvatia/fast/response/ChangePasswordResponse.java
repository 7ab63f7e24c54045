/*
 * Response with no parsing; callers can only read the raw JSON.
 */
package com.alvatia.fast.response;

/**
 * 更改用户密码
 */
public class ChangePasswordResponse extends Response {

	@Override
	protected void JsonToObject() {
	}
}
