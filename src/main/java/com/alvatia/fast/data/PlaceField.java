/*
 * Columns of mb_region in index order, with _id as the integer primary key; index() is the
 * ordinal, so cursor reads depend on this declaration order.
 */
package com.alvatia.fast.data;

public enum PlaceField implements Field {
	_id("INTEGER NOT NULL primary key"),
	region_id("INTEGER"),
	parent_id("INTEGER"),
	region_name("TEXT"),
	longitude("DOUBLE"),
	latitude("DOUBLE"),
	level(" INTEGER"),
	
	LocalModifyTime("INTEGER");

	private String type;

	private PlaceField() {
		this("TEXT");
	}

	private PlaceField(String type) {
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
