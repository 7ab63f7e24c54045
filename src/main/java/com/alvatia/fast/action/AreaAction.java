/*
 * Action subclass whose hooks all return false or null, so it supplies no body, address or cache.
 */
package com.alvatia.fast.action;

public class AreaAction extends Action{

	@Override
	public boolean canCache() {
		return false;
	}

	@Override
	public String getCache() {
		return null;
	}

	@Override
	public String getJson() {
		return null;
	}

	@Override
	public String getAddress() {
		return null;
	}

}
