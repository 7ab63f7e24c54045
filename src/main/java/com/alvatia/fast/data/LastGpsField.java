/*
 * Column definitions for location_info: two DOUBLE coordinates and an INTEGER LocalModifyTime,
 * with index() taken from each constant's ordinal, so declaration order matters.
 */
package com.alvatia.fast.data;

public enum LastGpsField implements Field
{
    latitude("DOUBLE"),

    longitude("DOUBLE"),

    LocalModifyTime("INTEGER");

    private String type;

    private LastGpsField(){
        this("TEXT");
    }

    private LastGpsField(String type){
        this.type = type;
    }

    @Override
    public int index(){
        return this.ordinal();
    }

    @Override
    public String type(){
        return type;
    }
}
