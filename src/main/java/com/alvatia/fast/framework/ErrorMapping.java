/*
 * Maps numeric result codes to user-facing messages, covering both the client-side codes from
 * Common and the codes a server returns. One lazily created instance is filled once in its private
 * constructor. Both put and get are overridden, so a null message or an unknown code yields the
 * default text followed by a colon and the code.
 */
package com.alvatia.fast.framework;

import java.util.HashMap;

/**
 * 错误码映射
 */
public class ErrorMapping extends HashMap<Integer, String> {

	private static final long serialVersionUID = 1L;
	private static ErrorMapping error = null;
	private static String defaultMess = "系统未知异常... 错误代码";

	/**
	 * Builds the map on the first call and returns that same object on every later call.
	 */
	public static ErrorMapping getInstance() {
		if (error == null) {
			error = new ErrorMapping();
		}
		return error;
	}

	private ErrorMapping() {
		put(0, "成功");
		put(1, "系统未知异常，请稍后重试");
		put(2, "不需要更新");
		put(Common.NO_NETWORK, "没有连上网络，请联网后重试");
		put(Common.CANNOT_CONNECT_SERVER, "无法连接到服务器，请稍后重试");
		put(Common.SERVER_DATA_ERROR, "系统未取到数据或者数据无法解析，请重试");
		put(16, "未连上服务器，请重试..");
		put(17, "系统未知异常");
		put(19, "无法连接");
		put(10, "没有传入所需数据");
		put(21, "系统缓存异常，请重新登录。");
		put(22, "登录信息已过期，请重新登录。");
		put(23, "登录信息异常，请重新登录。");
		put(24, "登录信息已超时或未知异常，请重新登录");
		put(25, "登录信息异常，请重新登录");
		put(26, "发送数据异常，请检查客户端是否被修改!");
		put(27, "数据验证异常，请到官方网站更新最新版客户端!");

		put(40, "无权操作");
		put(50, "当前IP被禁止访问");
		put(51, "当前IP被锁定");
		put(52, "当前用户被锁定，请联系示例网");
		put(53, "输入内容有违规信息");
		put(54, "安全密码错误，请查证后再输入，如忘记安全密码，请登录示例网找回");
		put(55, "未设置安全密码，请登录示例网站，设置安全密码，谢谢");
		put(56, "无法获取此用户");
		put(57, "登录后才能操作");
		put(58, "通过认证后才能操作");
		put(59, "提交数量超过一天最大值");
		put(60, "提交间隔时间过快");
		put(61, "无法连接到地图");
		put(62, "无法连接搜索服务器，请重试");
		put(63, "手机验证码发送失败");
		put(64, "您的操作太过频繁，请稍后重试");
		

		// 注册错误码
		put(100, "名字都不写，老猪咋称呼你呢");
		put(101, "手机格式错误哦");
		put(102, "注册时email为空");
		put(103, "用户名包含被过滤字符，请重新输入");
		put(104, "用户名已存在");
		put(105, "注册邮箱已被占用");
		put(106, "注册手机已被占用");
		put(107, "手机验证码错误");

		// 登录错误码
		put(200, "登陆时用户名为空");
		put(201, "登陆时密码为空");
		put(202, "登陆时imei码为空");
		put(203, "登陆时用户名格式错误");
		put(204, "登陆时用户名不存在");
		put(205, "用户名或者密码错误");
		put(206, "该用户注册失败");
		put(207, "手机认证未通过，请联系示例网查询详细");

		// 抢活 错误码
		put(300, "任务标题不能小于 3 或大于 30 个字");
		put(301, "无法获取任务");
		put(302, "创建任务失败");
		put(303, "任务已经被收藏");
		put(304, "不能评价未中标的任务");
		put(305, "不能重复评价任务");
		put(306, "任务过期不能交稿");
		put(307, "任务要求不能小于 5或大于 140 个字");

		// 选稿 错误码
		put(400, "无法获取稿件，请确认您已经交稿");
		put(401, "稿件任务失败");
		put(402, "您不能重复交稿，请重新进入与买家联系");
		put(403, "稿件已经中标");
		put(404, "超过取消稿件中标的时限");
		put(405, "超过取消稿件中标的次数");
		put(406, "选稿失败");
		put(407, "取消选稿失败");
		put(408, "不允许选稿");
		put(409, "不能给自己发消息");
		put(410, "已评价不能选稿或取消");

		// 其它错误码
		put(500, "反馈意见标题或内容长度错误");

	}

	@Override
	public String put(Integer key, String value) {
		// A stored null is replaced by the default text plus the key, so the map's own entries are
		// never null.
		if (value == null) {
			value = defaultMess + ":" + key;
		}
		return super.put(key, value);
	}

	@Override
	public String get(Object key) {
		// Example: get(999) finds no entry and returns the default text followed by ":999". A key
		// that is not an Integer also misses and is reported the same way.
		String result = super.get(key);
		if (result == null) {
			result = defaultMess + ":" + key;
		}
		return result;
	}

}
