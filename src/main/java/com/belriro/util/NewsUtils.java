/*
 * Marks a news item as read: it adds a row to the local has_read table and announces the item's
 * tid with a news_read broadcast.
 */
package com.belriro.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belriro.db.DBHelper;
import com.belriro.entity.News;

public class NewsUtils {

    public static void setHasRead(Context ctx, News news){
        // Items already flagged as read return early, so nothing is queried or broadcast.
        if (news.hasRead()) {
            return;
        }
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        SQLiteDatabase sqlite = null;
        try {
            sqlite = dbHelper.getWritableDatabase();

            // Rows are keyed by f_type and f_tid, and f_type is 1 here. A row is inserted only
            // when none exists for that pair, so repeated calls leave one row.
            int type = 1;
            String sql = "SELECT 1 FROM has_read WHERE f_type = " + type + " AND f_tid = " + news
                    .getTid();
            Cursor cursor = sqlite.rawQuery(sql, null);
            if (cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("f_tid", news.getTid());
                cv.put("f_type", type);
                sqlite.insert("has_read", null, cv);
            }
            // The broadcast goes out whether or not a new row was inserted.
            ctx.sendBroadcast(new Intent("com.belriro.exam.receiver.news_read").putExtra("tid", news.getTid
                        ()));
             cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != sqlite && sqlite.isOpen()) {
                sqlite.close();
            }
        }
    }
}
