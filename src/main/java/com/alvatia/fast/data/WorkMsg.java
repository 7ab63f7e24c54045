/*
 * Plain data holder for message text, sender fields, a long time and worksId.
 */
package com.alvatia.fast.data;

public class WorkMsg
{	
    public String content;

    public String nickName;

    public long time;

    public int userId;
    
    public int worksId;
}
