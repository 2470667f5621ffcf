/*
 * Keeps a local copy of store categories in the store_cat SQLite table. It also builds the request
 * body and signature used for exam service calls. setCatList replaces the table from a server JSON
 * array, and getCatInfo and getCatList read single rows or child lists back. Each database method
 * opens the database through the shared DBHelper, closes it in finally, and swallows exceptions.
 */
package com.belriro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.belriro.db.DBHelper;
import com.belriro.entity.StoreCat;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.ExamApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamUtils {
    /**
     * Returns one category's parent id and name. The returned StoreCat carries the requested id
     * even when no row matches or the query fails, so a missing category is never signalled by
     * null.
     */
    public static StoreCat getCatInfo(Context ctx, int id) {
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        SQLiteDatabase sqlite = null;
        StoreCat ret = new StoreCat();
        ret.setCid(id);
        try {
            sqlite = dbHelper.getWritableDatabase();

            String sql = "SELECT parentId, name FROM store_cat";
            sql += " WHERE id = " + id;
            Cursor cursor = sqlite.rawQuery(sql, null);
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                int parentId = cursor.getInt(0);
                String name = cursor.getString(1);
                ret.setPid(parentId);
                ret.setTitle(name);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite != null && sqlite.isOpen()) {
                sqlite.close();
            }
        }
        return ret;
    }

    public static ArrayList<StoreCat> getCatList(Context ctx, int pid) {
        return getCatList(ctx, pid, false);
    }

    /**
     * Lists the direct children of pid, ordered by weight ascending. With hasAll, an extra entry
     * with cid 0 and title 全部 comes first. If pid has no children or the query fails, the result
     * is empty, or holds only that extra entry.
     */
    public static ArrayList<StoreCat> getCatList(Context ctx, int pid, boolean hasAll) {
        ArrayList<StoreCat> retList = new ArrayList<>();
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        SQLiteDatabase sqlite = null;
        if (hasAll) {
            StoreCat bean = new StoreCat();
            bean.setCid(0);
            bean.setTitle("全部");
            retList.add(bean);
        }
        try {
            sqlite = dbHelper.getWritableDatabase();

            String sql = "SELECT id, name FROM store_cat";
            sql += " WHERE parentId = " + pid;
            sql += " ORDER BY weight ASC";
            Cursor cursor = sqlite.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                StoreCat bean = new StoreCat();
                bean.setCid(id);
                bean.setTitle(name);
                retList.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite != null && sqlite.isOpen()) {
                sqlite.close();
            }
        }
        return retList;
    }

    /**
     * Replaces every stored category with the entries of tags_array, storing order as weight and
     * pid as parentId. A null or empty array just clears the table. The delete and each insert
     * take effect as they run. An entry with a missing field therefore stops the loop and leaves
     * only the earlier entries stored.
     */
    public static void setCatList(Context ctx, JSONArray tags_array) {
        DBHelper dbHelper = DBHelper.getInstance(ctx);
        SQLiteDatabase sqlite = null;
        try {
            sqlite = dbHelper.getWritableDatabase();
            sqlite.execSQL("DELETE FROM store_cat");
            if (tags_array != null && tags_array.length() > 0) {
                for (int j = 0; j < tags_array.length(); j++) {
                    JSONObject data = tags_array.optJSONObject(j);
                    int tagId = data.getInt("id");
                    String tagName = data.getString("name");
                    int weight = data.getInt("order");
                    int parentId = data.getInt("pid");

                    ContentValues cv = new ContentValues();
                    cv.put("id", tagId);
                    cv.put("name", tagName);
                    cv.put("weight", weight);
                    cv.put("parentId", parentId);
                    sqlite.insert("store_cat", null, cv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite != null && sqlite.isOpen()) {
                sqlite.close();
            }
        }
    }

    /**
     * The signature is the MD5 of a fixed string constant followed by postData, so the same
     * payload always gives the same signature.
     */
    public static String getSign(String postData) {
        String ret = SysUtils.MD5("SIGN_SALT_PLACEHOLDER" + postData);
        return ret;
    }

    /** Calls an exam RPC method (see RpcUtils.call). */
    public static void call(BaseActivity act, String method, List<Object> param, RpcDataListener listener) {
        // postData builds the body at call time, so its header timestamp is current. The body goes
        // to RpcUtils.call together with the exam service URI and a fixed string argument, and the
        // activity serves as the context.
        RpcUtils.call(act, SysUtils.getExamServiceUri(""), postData(act, method, param), "8888!belriro", listener);
    }

    /**
     * Serializes a call as a two-element JSON array. The first element is a header: device MAC
     * address, the literal local, the current Unix time in whole seconds, and the stored union_id
     * (default 0). The second holds the method name followed by each parameter in order. For
     * example, method m with params [12, 2, "k"] gives [[mac, "local", ts, union_id], ["m", 12, 2,
     * "k"]]. It returns an empty string if serialization throws.
     */
    public static String postData(Context ctx, String method, List<Object> param) {
        String ret = "";
        try {
            List<String> header = new ArrayList<>();
            header.add(SysUtils.getMacAddress(ctx));
            header.add("local");
            header.add(String.valueOf(System.currentTimeMillis() / 1000));
            header.add(ExamApplication.getString("union_id", "0"));
            List<Object> methodParams = new ArrayList<>();
            methodParams.add(method);
            if (param != null && param.size() > 0) {
                for (int i = 0; i < param.size(); i++) {
                    methodParams.add(param.get(i));
                }
            }
            List<Object> finalList = new ArrayList<>();
            finalList.add(header);
            finalList.add(methodParams);
            ret = JSON.toJSONString(finalList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
