/*
 * Keeps a local SQLite copy of school categories and builds request bodies for the school RPC
 * service. setCatList rebuilds the school_cat table from a server JSON array, and getCatInfo and
 * getCatList read it back. Each of these three opens the DBHelper database and closes it in
 * finally. call serialises a method and its arguments through postData and passes them to RpcUtils
 * with the school service URI. getSign returns an MD5 of a fixed prefix joined to a body.
 */
package com.belriro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.belriro.db.DBHelper;
import com.belriro.entity.SchoolCat;
import com.belriro.exam.BaseActivity;
import com.belriro.exam.ExamApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolUtils {
	public static SchoolCat getCatInfo(Context ctx, int id) {
		DBHelper dbHelper = DBHelper.getInstance(ctx);   
		SQLiteDatabase sqlite = null;   
		// This object is returned even when no row matches or the query throws. In that case cid
		// is the requested id, and pid and title keep their defaults.
		SchoolCat ret = new SchoolCat();
		ret.setCid(id);
		try {  
			sqlite = dbHelper.getWritableDatabase();
			String sql = "SELECT parentId, name FROM school_cat";
			sql += " WHERE id = " + id;
			Cursor cursor = sqlite.rawQuery(sql, null);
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
			if ( null != sqlite && sqlite.isOpen() ) {  
				sqlite.close();   
			} // End if
		} // End try-catch   
		return ret;
	}

	public static ArrayList<SchoolCat> getCatList(Context ctx, int pid) {
		return getCatList(ctx, pid, false);
	}

	public static ArrayList<SchoolCat> getCatList(Context ctx, int pid, boolean hasAll) {
		ArrayList<SchoolCat> retList = new ArrayList<SchoolCat>();   
		DBHelper dbHelper = DBHelper.getInstance(ctx);   
		SQLiteDatabase sqlite = null;
		// With hasAll, a synthetic entry with cid 0 goes first, ahead of the ordered rows. For
		// example, pid 5 with two children yields three items.
		if (hasAll) {
			SchoolCat bean = new SchoolCat();
			bean.setCid(0);
			bean.setTitle("全部");   
			retList.add(bean);
		}
		try {
			sqlite = dbHelper.getWritableDatabase();
			String sql = "SELECT id, name FROM school_cat";
			sql += " WHERE parentId = " + pid;
			// Children come back in ascending weight, which setCatList copies from each object's
			// weight field.
			sql += " ORDER BY weight ASC";
			Cursor cursor = sqlite.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String name = cursor.getString(1);
				SchoolCat bean = new SchoolCat();
				bean.setCid(id);
				bean.setTitle(name);
				retList.add(bean);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ( null != sqlite && sqlite.isOpen() ) {
				sqlite.close();   
			} // End if
		} // End try-catch
		return retList;
	}

	public static void setCatList(Context ctx, JSONArray tags_array) {
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		SQLiteDatabase sqlite = null;
		try {     			
			// 获取可写数据库   
			sqlite = dbHelper.getWritableDatabase();   
			// The table is emptied before any insert, so a null or empty array leaves no
			// categories. An element that is not an object, or that lacks any of the four keys,
			// throws and ends the loop, and rows inserted before it remain.
			sqlite.execSQL("DELETE FROM school_cat");

			if ( null != tags_array ) {
				if ( tags_array.length() > 0 ) {
					for (int i = 0; i < tags_array.length(); i++) {  
						JSONObject data = tags_array.optJSONObject(i);
						int tagId = data.getInt("id");
						String tagName = data.getString("name");
						int weight = data.getInt("weight");
						int parentId = data.getInt("parentId");
						ContentValues cv = new ContentValues();   
						cv.put("id", tagId);
						cv.put("name", tagName);
						cv.put("weight", weight);
						cv.put("parentId", parentId);
						sqlite.insert("school_cat", null, cv);
					}
				}
			} // End if
		} catch (Exception e) {
			e.printStackTrace();	
		} finally {  
			if ( null != sqlite && sqlite.isOpen() ) {  
				sqlite.close();   
			} // End if
		} // End try-catch
	}

	/** Calls a school RPC method (see RpcUtils.call). */
	public static void call(BaseActivity act, String method, List<Object> param, RpcDataListener listener) {
		// The URI is built with an empty path, and the method name travels in the posted body
		// instead.
		RpcUtils.call(act, SysUtils.getSchoolServiceUri(""), postData(act, method, param), "0.0.1", listener);
	}

	public static String getSign(String postData) {
		// The digest covers the prefix followed by the exact body text, so any change in
		// postData's output changes the result.
		String ret = SysUtils.MD5("SIGN_SALT_PLACEHOLDER" + postData);
		return ret;
	}

	/**
	 * Produces a two-element JSON array. The first element is a header of the MAC address, the
	 * literal local, Unix time in seconds and union_id; the second is the method name followed by
	 * each param. For example, method m with params [1] gives [[mac,"local",ts,uid],["m",1]].
	 */
	public static String postData(Context ctx, String method, List<Object> param) {
		String ret = "";
		try {
			List<String> list = new ArrayList<String>();
			list.add(SysUtils.getMacAddress(ctx));
			list.add("local");
			list.add(String.valueOf(System.currentTimeMillis()/1000));
			String union_id = "0";
			// union_id is sent only for a logged-in user; otherwise it is 0, even if an id is
			// stored.
			if (LoginUtils.hasLogin()) {
				union_id = ExamApplication.getString("union_id", "0");
			}
			list.add(union_id);

			List<Object> list2 = new ArrayList<Object>();
			list2.add(method);
			if (param != null && param.size() > 0) {
				for (int i=0; i<param.size(); i++) {
					list2.add(param.get(i));
				}
			}
			List<Object> finalList = new ArrayList<Object>();
			finalList.add(list);
			finalList.add(list2);
			ret = JSON.toJSONString(finalList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
