package com.melsadex.join.homed.mobile.widget;

/* 
 * @desc 接口类，用于监听seek过程。
 */


public interface ISeekControlListener {
	// 计入拖动过程
	abstract void onSeekBegin();
	// 拖动结束
	abstract void onSeekEnd();
	// 拖动进度变化
	abstract void onProgressUpdate(int pos, long now);
}
