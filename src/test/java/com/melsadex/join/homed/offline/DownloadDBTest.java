package com.melsadex.join.homed.offline;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBTest {

    @Test
    public void upgradeFromVersion1KeepsTheDownloadRecords() {
        Context context = RuntimeEnvironment.getApplication();
        // A version-1 database, as an older install left it: no play_time / file path columns yet.
        // (The app's start already opened the current one: an older install has only the old file.)
        context.deleteDatabase("download.db");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("download.db"), null);
        v1.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT NOT NULL unique,"
                + " type INTEGER, url TEXT NOT NULL, status INTEGER, file TEXT NOT NULL, file_size INTEGER, content_json TEXT)");
        v1.execSQL("CREATE INDEX url_index ON records(url)");
        v1.execSQL("INSERT INTO records (id, content_id, type, url, status, file, file_size, content_json)"
                + " VALUES (7, 'v100', 2, 'http://127.0.0.1/a.mp4', 1, 'a.mp4', 1024, '{\"video_name\":\"A\"}')");
        v1.setVersion(1);
        v1.close();

        SQLiteDatabase db = new DownloadDB(context).getWritableDatabase();
        Cursor c = db.query(DownloadDB.TABLE_NAME, null, null, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(7, c.getInt(c.getColumnIndex("id")));
        assertEquals("v100", c.getString(c.getColumnIndex(DownloadDB.CONTENT_ID)));
        assertEquals(1024, c.getLong(c.getColumnIndex(DownloadDB.FILE_SIZE)));
        assertEquals("{\"video_name\":\"A\"}", c.getString(c.getColumnIndex(DownloadDB.CONTENT_JSON)));
        c.close();

        // The new columns are there and a job can store a play position in them.
        ContentValues values = new ContentValues();
        values.put(DownloadDB.PLAY_TIME, 90);
        values.put(DownloadDB.FILE_PATH, "/sdcard/a.mp4");
        assertEquals(1, db.update(DownloadDB.TABLE_NAME, values, DownloadDB.CONTENT_ID + "=?", new String[]{"v100"}));
        ContentValues second = new ContentValues();
        second.put(DownloadDB.CONTENT_ID, "v101");
        second.put(DownloadDB.URL, "http://127.0.0.1/b.mp4");
        second.put(DownloadDB.FILE, "b.mp4");
        assertEquals(8, db.insert(DownloadDB.TABLE_NAME, null, second));
        db.close();
    }
}
