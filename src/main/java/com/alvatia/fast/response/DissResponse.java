/*
 * Response that parses nothing; the JSON stays available unconverted.
 */
package com.alvatia.fast.response;

/**
 * 请求厂商制作看法回调处理
 */
public class DissResponse extends Response {

	@Override
	protected void JsonToObject() {
	}
}
