package com.dravovik.enumaction;

/**
 * Tags which request or UI event a callback belongs to. Category downloads here use
 * DOWN_LOAD_REFRESH.
 */
public enum ActionEnum {

	FLASH_SCREEN_FINISH,// 闪屏广告结束
	EDIT_INPUT_FINISH, // 编辑输入消除
	DOWN_LOAD_MORE, // 上拉加载更多
	DOWN_LOAD_REFRESH, // 下拉刷新
	EDIT_INPUT_HIDE, // 编辑输入框隐藏
	DOWN_LOAD_NET, //非刷新：提示对话框下载
	ACTIVITY_BASE_RUNNABLE_FINISH // 新开启的子线程结束
}
