/*
 * SQLite store of download progress for resuming. Each file name has one row holding its url,
 * path, bytes done and total size. findProgressByFileName reads a row into a ProgressBean, and
 * saveProgress inserts or replaces one. Both methods are synchronized on the helper, so reads and
 * writes through one instance do not interleave.
 */
package com.beldano.sdk.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldano.sdk.bean.ProgressBean;

/**
 * 下载进度表（断点续传用），以文件名为主键
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "aw_download.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE = "download_progress";

    public DownloadDbHelper(Context context) {
        // The application context is used when available, so the helper does not hold on to an
        // activity.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (file_name TEXT PRIMARY KEY, url TEXT, path TEXT, progress INTEGER, size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so all saved progress is discarded rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 按文件名查进度，没有记录为 null
     */
    public synchronized ProgressBean findProgressByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"file_name", "url", "path", "progress", "size"},
                "file_name = ?", new String[]{fileName}, null, null, null)) {
            // No matching row returns null. The try-with-resources closes the cursor on every
            // path.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ProgressBean bean = new ProgressBean();
            // Column indexes 0 to 4 follow the order of the projection in the query above.
            bean.setFileName(cursor.getString(0));
            bean.setUrl(cursor.getString(1));
            bean.setPath(cursor.getString(2));
            bean.setProgress(cursor.getLong(3));
            bean.setSize(cursor.getLong(4));
            return bean;
        }
    }

    /**
     * 新增或更新一条进度
     */
    public synchronized void saveProgress(ProgressBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_name", bean.getFileName());
        values.put("url", bean.getUrl());
        values.put("path", bean.getPath());
        values.put("progress", bean.getProgress());
        values.put("size", bean.getSize());
        // CONFLICT_REPLACE makes a save for an existing file_name replace that whole row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
