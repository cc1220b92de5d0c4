package com.ixtevel.itom.volleyrequest;

/**
 * Codes are grouped by hundreds: 1xx for settings actions, 2xx for screen clicks, 3xx for device
 * operations.
 */
public class UserBehavior {
	public static int bindCarNew = 101;//绑定
	public static int unbindCarNew = 102;//换车
	public static int setFlow = 103;//设置流量
	public static int setWifi = 104;//设置密码
	public static int openTrail = 105;//开启记录
	public static int colseTrail = 106;//停止记录
	public static int manualSetFm = 107;//手动设置fm
	public static int autoSetFm = 108;//自动设置fm
	
	public static int localMusic = 201;//点击本地音乐
	public static int recomMusic = 202;//点击每日推荐
	public static int seachTrail = 203;//点击轨迹列表
	public static int trailDetail = 204;//点击轨迹详情
	
	public static int firmwareUpgrade = 301;//固件升级
	public static int restartCarNew = 302;//重启
	public static int resetCarNew = 303;//重置
}
