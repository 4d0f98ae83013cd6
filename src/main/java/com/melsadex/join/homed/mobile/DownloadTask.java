/*
 * Plain mutable record for one download, holding its source URL, target file, content JSON, byte
 * counts, progress, play time, and the status and type codes listed beside those fields.
 */
package com.melsadex.join.homed.mobile;

public class DownloadTask
{
	public String url;
	public String file;
	public String contentJson;
	public long downloadedSize;
	public long fileSize;
	public int downloadId;
	public int status;// 状态，0表示等待下载，1表示开始下载了，2表示下载出错，101表示暂停下载（如点击后的状态），3下载完毕，4表示退出应用程序时下载中应该改为该状态
	public int type;// 任务类型，0表示标准点播成员，1表示自定义成员，4表示投放广告中文件
	public long contentId;
	public int progress;// 下载进度
	public long play_time;
}
