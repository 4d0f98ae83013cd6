/*
 * Holds an album answer: besides ret and ret_msg, music_list gives each track's id, read through
 * getMusic_id.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class AlbumDetail extends BaseResponse {
    public List<MusicInfo_Album> music_list;

    public static class MusicInfo_Album implements Serializable {
        private String music_id;

        public String getMusic_id() {
            return music_id;
        }
    }
}
