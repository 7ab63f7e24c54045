/*
 * Columns of lastU in index order: userid INTEGER, token and nickname defaulting to TEXT through
 * the no-argument constructor, and an INTEGER LocalModifyTime.
 */
package com.alvatia.fast.data;

public enum UserField implements Field
{
    userid("INTEGER"),

    token,

    nickname,
    
    LocalModifyTime("INTEGER");

    private String type;

    private UserField(){
        this("TEXT");
    }

    private UserField(String type){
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
