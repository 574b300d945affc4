/*
 * Reads and writes chat messages in the per-module tables that CsaDatabase creates, rebuilding the
 * table name from moduleId and startNumber in each method. Every method takes the shared static
 * lock, opens a new DataBaseHelper, runs its SQL and closes the helper in finally, so no
 * connection is kept between calls. getCV maps a message object to column values for inserts, and
 * getChatMsgItemByCursor maps a row back. Errors are printed and turned into a default return
 * value instead of being thrown.
 */
package com.evdazo.f3.android.module.csa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.f3.android.module.csa.CsaDatabase.CSA_MESSAGE_TABLE;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作工具类
 * 
 */
public class MessageManager {

	/**
	 * Shared monitor that makes all methods of this class run one at a time.
	 */
	private static Object dbLock = "dblock";

	/**
	 * 批量存储聊天消息
	 * 
	 */
	public static boolean saveMessageToDB(Context context,
			List<ChatMsgItem> chatMsgList, int moduleId, String startNumber) {
		// Null or empty input counts as success without opening the database.
		boolean ret = true;
		if (null == chatMsgList || 0 == chatMsgList.size()) {
			return ret;
		}
		DataBaseHelper mDataBaseHelper = null;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				db = mDataBaseHelper.getWritableDatabase();
				db.beginTransaction();
				// All inserts share one transaction, so a thrown exception skips
				// setTransactionSuccessful and endTransaction rolls back the whole batch.
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict,
				// so a duplicate message id is skipped and the result stays true.
				for (ChatMsgItem msg : chatMsgList) {
					ContentValues cv = getCV(msg);
					String tableName = "csa1_message_table_"
							+ "690537" + "_" + moduleId + "_"
							+ startNumber;
					db.insert(tableName, null, cv);
				}
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.endTransaction(); // 处理完成
					db.close();
					db = null;
				}
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the local "_id" of the row with the highest _id for csId as a string, or "0" when
	 * there is no row or the query fails.
	 */
	public static String getMaxId(Context context, int moduleId, int csId,
			String startNumber) {
		String maxId = "0";
		DataBaseHelper mDataBaseHelper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
				String sql = "select * from csa1_message_table_" + "690537"
						+ "_" + moduleId + "_" + startNumber
						+ " where csa_cs_id=? order by _id desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(csId) });
				if (cursor.moveToFirst()) {
					maxId = cursor.getString(cursor.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
					cursor = null;
				}
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return maxId;
	}

	/**
	 * Returns the highest server message id stored for csId, or 0 when there is no row or an error
	 * occurs.
	 */
	public static int getMaxMsgId(Context context, int moduleId, int csId,
			String startNumber) {
		int maxId = 0;
		DataBaseHelper mDataBaseHelper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
				String sql = "select * from csa1_message_table_" + "690537"
						+ "_" + moduleId + "_" + startNumber
						+ " where csa_cs_id=? order by csa_msg_id desc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(csId) });
				if (cursor.moveToFirst()) {
					maxId = cursor.getInt(cursor
							.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
					cursor = null;
				}
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return maxId;
	}

	/**
	 * Returns the lowest server message id for csId as a string, or the empty string when there is
	 * no row or an error occurs.
	 */
	public static String getMinId(Context context, int moduleId, int csId,
			String startNumber) {
		String minId = "";
		DataBaseHelper mDataBaseHelper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
				String sql = "select * from csa1_message_table_" + "690537"
						+ "_" + moduleId + "_" + startNumber
						+ " where csa_cs_id=? order by csa_msg_id asc";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(csId) });
				if (cursor.moveToFirst()) {
					minId = cursor.getString(cursor
							.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
					cursor = null;
				}
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return minId;
	}

	/**
	 * 从数据库中获取信息
	 * 
	 */
	public static List<ChatMsgItem> getMessageListFromDB(Context context,
			int moduleId, int csId, int maxId, int pageNum,
			boolean isDESC, String startNumber) {
		// Returns up to pageNum messages for csId at or below maxId, oldest first. Returns
		// an empty list when there are no rows or on any error.
		List<ChatMsgItem> beans = new ArrayList<ChatMsgItem>();
		DataBaseHelper mDataBaseHelper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
				String sql = "select * from csa1_message_table_" + "690537"
						+ "_" + moduleId + "_" + startNumber
						+ " where csa_cs_id = " + csId;
				// isDESC picks a strict bound: with maxId 100, true loads ids below 100 and false
				// includes 100 itself.
				if (isDESC) {
					sql += " and csa_msg_id < " + maxId;
				} else {
					sql += " and csa_msg_id <= " + maxId;
				}
				// Descending order with a limit keeps the newest pageNum rows below the bound.
				sql += " Order by csa_msg_id desc  Limit " + pageNum + " Offset 0";
				cursor = db.rawQuery(sql, null);

				LogManager.d("GG", "本地存储条数：" + cursor.getCount());
				// Walking from the last cursor row back to the first reverses the descending
				// result: rows 99, 98, 97 become a list of 97, 98, 99.
				if (cursor.moveToLast()) {
					while (!cursor.isBeforeFirst()) {
						ChatMsgItem item = getChatMsgItemByCursor(cursor);
						beans.add(item);
						cursor.moveToPrevious();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
					cursor = null;
				}
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return beans;
	}

	/**
	 * The id string goes through StringUtil.convertToInt with a default of 0 before being passed
	 * to the helper's delete. The method returns true whenever no exception was thrown.
	 */
	public static boolean deletemsgFromDBByMsgId(Context context, String id,
			int moduleId, String startNumber) {
		boolean ret = false;
		DataBaseHelper mDataBaseHelper = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				String tableName = "csa1_message_table_" + "690537"
						+ "_" + moduleId + "_" + startNumber;
				mDataBaseHelper.delete(tableName, StringUtil.convertToInt(id, 0));
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return ret;
	}

	/**
	 * Rewrites the message id and send status of rows whose message id equals oldMsgId, which is
	 * passed as a bound argument. It returns true even when no row matched.
	 */
	public static boolean updateMsgIdAndConIdByGuid(Context context,
			int moduleId, int newMsgId, String oldMsgId, int status,
			String startNumber) {
		boolean ret = false;
		DataBaseHelper mDataBaseHelper = null;
		synchronized (dbLock) {
			try {
				mDataBaseHelper = new DataBaseHelper(context);
				SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
				String sql = "update csa1_message_table_" + "690537" + "_"
						+ moduleId + "_" + startNumber + " set "
						+ CSA_MESSAGE_TABLE.CSA_MESSAGE_ID + " = '" + newMsgId
						+ "',"
						+ CSA_MESSAGE_TABLE.CSA_SEND_STATUS + " = "
						+ status + " where " + CSA_MESSAGE_TABLE.CSA_MESSAGE_ID
						+ " = ?";
				db.execSQL(sql, new Object[] { oldMsgId });
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != mDataBaseHelper) {
					mDataBaseHelper.close();
					mDataBaseHelper = null;
				}
			}
		}
		return ret;
	}

	/**
	 * 将游标当前行转换为 ChatMsgItem
	 * 
	 */
	private static ChatMsgItem getChatMsgItemByCursor(Cursor cursor) {
		ChatMsgItem item = null;
		// Returns null only for a null cursor; if a column read throws, the partly filled item is
		// still returned.
		if (null != cursor) {
			try {
				item = new ChatMsgItem();
				// A stored 0 sets the flag to true, matching the way getCV writes it.
				if (cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_ISCOME_MSG)) == 0) {
					item.setComMeg(true);
				} else {
					item.setComMeg(false);
				}
				item.setConId(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_CON_ID)));
				item.setCsId(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_CS_ID)));
				item.setMsgId(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID)));
				item.setMsgStr(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_CONTENT)));
				item.setMsgType(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_MESSAGE_TYPE)));
				item.setName(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_SEND_NAME)));
				item.setAddTime(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_ADD_TIME)));
				item.setStatus(cursor.getInt(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_SEND_STATUS)));
				item.setId(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE._ID)));
				item.setImgurl(cursor.getString(cursor
						.getColumnIndex(CSA_MESSAGE_TABLE.CSA_IMG_URL)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	private static ContentValues getCV(ChatMsgItem item) {
		// A field equal to the empty string is left out, so its column stays NULL on insert. Send
		// status is always written.
		ContentValues cv = new ContentValues();
		if (!"".equals(item.getMsgId())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_MESSAGE_ID,
					Integer.valueOf(item.getMsgId()));
		}
		if (!"".equals(item.getAddTime())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_ADD_TIME, item.getAddTime());
		}
		if (!"".equals(item.getCsId())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_CS_ID,
					Integer.valueOf(item.getCsId()));
		}
		if (!"".equals(item.getConId())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_CON_ID,
					Integer.valueOf(item.getConId()));
		}
		if (!"".equals(item.getMsgStr())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_MESSAGE_CONTENT, item.getMsgStr());
		}
		if (!"".equals(item.getMsgType())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_MESSAGE_TYPE,
					Integer.valueOf(item.getMsgType()));
		}
		// Writes 0 when isComMeg is true and 1 otherwise; getChatMsgItemByCursor reads it back
		// the same way.
		if (item.isComMeg()) {
			cv.put(CSA_MESSAGE_TABLE.CSA_ISCOME_MSG, 0);
		} else {
			cv.put(CSA_MESSAGE_TABLE.CSA_ISCOME_MSG, 1);
		}
		if (!"".equals(item.getName())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_SEND_NAME, item.getName());
		}
		if (!"".equals(item.getImgurl())) {
			cv.put(CSA_MESSAGE_TABLE.CSA_IMG_URL, item.getImgurl());
		}
		cv.put(CSA_MESSAGE_TABLE.CSA_SEND_STATUS, item.getStatus());

		return cv;
	}
}
