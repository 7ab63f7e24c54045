/*
 * Holds the integer codes shared by the networking code. Codes 11 to 13 are failures detected on
 * the client; ErrorMapping turns them into messages, and NetManager reports them to observers.
 * ERRORREQUEST is the type of the placeholder request that carries those failures. The remaining
 * constants name request kinds, which NetManager compares to refuse queued duplicates and passes
 * back to observers with each error.
 */
package com.alvatia.fast.framework;

public class Common {
	
	/**
	 * Values 11 to 13 are produced by the client itself, never read from a server reply, and each
	 * has a message in ErrorMapping.
	 */
	public static final int NO_NETWORK = 11;// 没有连上网络
	public static final int CANNOT_CONNECT_SERVER = 12;// 没有连上服务器
	public static final int SERVER_DATA_ERROR = 13;// 服务器数据错误
	/**
	 * Passed to the Request constructor by NetManager.ErrorRequest.
	 */
	public static final int ERRORREQUEST = 3809;// 模拟一个错误请求
	/**
	 * NetManager.queue refuses a request whose action value matches one still in flight.
	 */
	public final static int REGISTER_ACTION = 240;
	public final static int GET_CAPTION_CODE = 238;//获取验证码
	public final static int GET_CHECKJOIN_ACTION = 256;//获取验证关联手机号码
	public final static int GET_USER_IS_SET_CHECK_CODE_ACTION = 256;//获取用户是否设置安全码
	
	
	
	public final static int GET_LOGIN_ACTION = 239;
	public final static int GET_LOCATION_ACTION = 242;
	public final static int GET_TASK_ACTION = 241;//获取抢任务列表
	public final static int GET_TASK_ACTION_PUSH = 254;//获取抢任务列表（推送接口）
	public final static int PUBLISH_TASK_ACTION = 243;
	public final static int SEND_MANUSCRIPT = 244;
	public final static int GET_WORKS_LIST_ACTION = 245;
	public final static int GET_SPEEK_ACTION = 246;// 获取说说
	public final static int SEND_WORK_MESSGAGE_ACTION = 247;// 用户留言
	public final static int USER_INFO_ACTION = 248;// 用户信息
	public final static int EVALUATION = 249;// 评价
	public final static int SELECT_WORK_ACTION = 250;// 挑稿子
	public final static int DISS_SALER_ACTION = 251;
	public final static int SEND_FEEDBACK_ACTION = 252;// 发送反馈信息
	public final static int GET_OWN_INFO_ACTION = 253;// 获取用户信息
	public final static int CHANGE_PASSWORD_ACTION = 255;// 修改密码
	public final static int CHECK_PHONE_ACTION = 257;// 验证当前手机是否可用
	public final static int GET_NEW_VERSION_ACTION = 257;// 检测版本升级
	public final static int GET_SS_SS_ACTION = 258;// 获取说说商户/用户信息
	public final static int GSM_ACTION = 259;//基站接口
	public final static int GET_TASKINFO_ACTION = 255;//获取抢任务详情
}
