/*
 * Columns of the puas table in cursor index order; types are lowercase SQL names, and index()
 * returns the ordinal, so reordering constants shifts reads.
 */
package com.alvatia.fast.data;

public enum PushDataField implements Field {
	pushid("integer"),

	ptype("integer"),

	taskid("integer"),
	
	title("text"),

	price("float"),
	
	LocalModifyTime("INTEGER");

	private String type;

	private PushDataField() {
		this("TEXT");
	}

	private PushDataField(String type) {
		this.type = type;
	}

	@Override
	public int index() {
		return this.ordinal();
	}

	@Override
	public String type() {
		return type;
	}
}
