package com.melsadex.join.homed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melsadex.join.homed.photo.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows that the screens keep in db_offline.db through dbHelper, called as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private dbHelper db;

    @Before
    public void open() {
        // A shared instance left by an earlier test would point at that test's files.
        dbHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
        db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.closeDB();
    }

    /** SearchActivity_2: the newest 10 words, a repeated word moved to the end; clear empties. */
    private List<String> shownHistory() {
        long size = db.getSearchDataCount();
        List<String> names = new ArrayList<String>();
        for (SearchData data : db.getAllSearchData(10, (int) (size - 10))) {
            names.add(data.getName());
        }
        return names;
    }

    @Test
    public void searchHistoryKeepsEachWordOnceInOrderAndShowsTheLastTen() {
        db.insertSerachData(new SearchData("a"));
        db.insertSerachData(new SearchData("b"));
        db.insertSerachData(new SearchData("a"));
        // Fewer than ten words: the offset is negative and every word is shown.
        assertEquals(2, db.getSearchDataCount());
        assertEquals(java.util.Arrays.asList("b", "a"), shownHistory());

        for (int i = 0; i < 10; i++) {
            db.insertSerachData(new SearchData("w" + i));
        }
        db.insertSerachData(new SearchData("b"));
        assertEquals(12, db.getSearchDataCount());
        List<String> shown = shownHistory();
        assertEquals(10, shown.size());
        assertEquals("w1", shown.get(0));
        assertEquals("b", shown.get(9));

        db.clearSerachData();
        assertEquals(0, db.getSearchDataCount());
        assertEquals(0, shownHistory().size());
    }

    @Test
    public void accountsKeepTheLastLoginLastAndALogoutUpdatesInPlace() {
        // LoginActivity.saveAccount: delete the account if kept, then insert it again.
        db.insertUser(new userInfo("tom", "1001", "pw1", "0000-00-00", "5", "http://127.0.0.1/i.png", 3, 1, 3));
        db.insertUser(new userInfo("ann", "1002", "", "0000-00-00", "6", "", 3, 1, 0));
        if (db.getUser("1001") != null) {
            db.deleteUser("1001");
        }
        db.insertUser(new userInfo("tom", "1001", "pw2", "0000-00-00", "5", "http://127.0.0.1/i.png", 3, 1, 3));

        // AutoLoginHandler signs in with the last row.
        List<userInfo> all = db.getAllUser();
        assertEquals(2, all.size());
        userInfo last = all.get(all.size() - 1);
        assertEquals("tom", last.getUsername());
        assertEquals("pw2", last.getPwd());
        assertEquals("5", last.getHomeID());

        // LoginActivity / MessageDialog on a logout: same row, state 0.
        userInfo info = db.getUser("1002");
        info.setState(0);
        db.insertUser(info);
        assertEquals(2, db.getAllUser().size());
        assertEquals(0, db.getUserByName("ann").getState());
        assertEquals(1, db.getUser("1001").getState());

        assertEquals(false, db.deleteUser("9999"));
        db.deleteUser("1002");
        assertNull(db.getUser("1002"));
    }

    @Test
    public void updateMarksAreKeptPerKindAndUser() {
        // MainActivity: a new favourite (dot), then the same one seen again (no dot).
        db.insertUpdate(dbHelper.UpdateType.UpdateFavorite, "1001", "f9", "100", 1);
        db.insertUpdate(dbHelper.UpdateType.UpdateFavorite, "1002", "f1", "100", 1);
        db.insertUpdate(dbHelper.UpdateType.UpdateFavorite, "1001", "f9", "200", 0);
        db.insertUpdate(dbHelper.UpdateType.UpdateVersion, "null", "null", "200", 1);

        UpdateInfo favourite = db.getUpdateDataByName(dbHelper.UpdateType.UpdateFavorite, "1001");
        assertEquals("f9", favourite.getId());
        assertEquals(0, favourite.getShow_dot());
        assertEquals(1, db.getUpdateDataByName(dbHelper.UpdateType.UpdateFavorite, "1002").getShow_dot());
        // HomeFragment_2 / SetFragment: the version dot.
        assertEquals(1, db.getUpdateDataByName(dbHelper.UpdateType.UpdateVersion, "null").getShow_dot());
        assertNull(db.getUpdateDataByName(dbHelper.UpdateType.UpdateDownload, "null"));
    }

    @Test
    public void viewedNewsIsKeptPerUserAndItem() {
        // ReadNewsActivity marks a news item read; RecommendPageFragment asks for it.
        db.insertDataView(dbHelper.DataType.DataNews, "1001", "n1", "100");

        assertNotNull(db.getDataViewByName(dbHelper.DataType.DataNews, "1001", "n1"));
        assertNull(db.getDataViewByName(dbHelper.DataType.DataNews, "1002", "n1"));
        assertNull(db.getDataViewByName(dbHelper.DataType.DataNews, "1001", "n2"));
    }

    @Test
    public void pickedPicturesAreKeptOncePerPathUntilCleared() {
        // AlbumActivity / FeedBackFragment: the feedback draft's pictures.
        ImageItem first = new ImageItem();
        first.setImageId("1");
        first.setImagePath("/sdcard/DCIM/1.jpg");
        first.setThumbnailPath("/sdcard/DCIM/.thumb/1.jpg");
        ImageItem second = new ImageItem();
        second.setImageId("2");
        second.setImagePath("/sdcard/DCIM/2.jpg");
        db.insertImage(first);
        db.insertImage(second);
        db.insertImage(first);

        assertEquals(2, db.getImageCount());
        assertEquals("/sdcard/DCIM/.thumb/1.jpg", db.getImage("/sdcard/DCIM/1.jpg").getThumbnailPath());
        assertEquals(true, db.deleteImage("/sdcard/DCIM/2.jpg"));
        assertEquals(1, db.getAllImage().size());

        db.clear("table_image");
        assertEquals(0, db.getImageCount());
    }
}
