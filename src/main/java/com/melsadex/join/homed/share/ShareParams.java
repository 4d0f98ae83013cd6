package com.melsadex.join.homed.share;

import android.graphics.Bitmap;

/**
 * What one share sends: the text (des), the programme (videoid, videoname, posterdir, type; type
 * 0 is the app itself and 22 a room, see the share strategies), and the poster as a URL (poster)
 * or as a picture (posterBitmap).
 */
public class ShareParams {
	public String des;
	public String videoid;
	public String videoname;
	public String posterdir;
	public int type;
	public String roomid;
	public String poster;
	public Bitmap posterBitmap;

	public ShareParams(String des, String videoid, String videoname, String posterdir, int type) {
		this.des = des;
		this.videoid = videoid;
		this.videoname = videoname;
		this.posterdir = posterdir;
		this.type = type;
	}
}
