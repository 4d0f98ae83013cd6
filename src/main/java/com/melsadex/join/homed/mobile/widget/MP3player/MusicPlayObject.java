/*
 * Turns the items of the album, favourite, history, search, recommendation, program and top lists
 * into MusicPlayItem entries, reducing each one to the same two values, a track id and a name.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

import com.melsadex.join.homed.entity.AlbumDetail;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TopListObject;

/**
 * Tracks handed to the music player, which is the optional MobileMusic library (see
 * ProgramTypeDispatch).
 */
public class MusicPlayObject {

	/** One track: its id and, where the list item has one, its name. */
	public static class MusicPlayItem {
		/**
		 * Package-private with no getters, so only code in this package reads them.
		 */
		String id;
		String name;

		/**
		 * Every public constructor goes through here, so each item holds just an id and a name.
		 */
		private MusicPlayItem(String id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * Album tracks give only a music id here, so their name is null and code reading name must
		 * allow for that.
		 */
		public MusicPlayItem(AlbumDetail.MusicInfo_Album item) {
			this(item.getMusic_id(), null);
		}

		public MusicPlayItem(FavoriteListObject.FavoriteListItem item) {
			this(item.getId(), item.getName());
		}

		public MusicPlayItem(HistoryListObject.HistoryListItem item) {
			this(item.getId(), item.getName());
		}

		public MusicPlayItem(SearchListObject.SearchProgItem item) {
			this(item.getId(), item.getName());
		}

		public MusicPlayItem(RecommendData.RecommendInfo item) {
			this(item.getId(), item.getName());
		}

		public MusicPlayItem(ProgramListObject.ProgramListItem item) {
			this(item.getId(), item.getName());
		}

		public MusicPlayItem(TopListObject.TopListItem item) {
			this(item.getId(), item.getName());
		}
	}
}
