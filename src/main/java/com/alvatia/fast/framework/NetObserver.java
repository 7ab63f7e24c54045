/*
 * Receives NetManager outcomes: the finished request on success, otherwise an error code and the
 * request type.
 */
package com.alvatia.fast.framework;

import com.alvatia.fast.response.Request;

public interface NetObserver {

	public void getResult(Request request);

	public void notifyError(int errorType,int messageType);
}
