package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MsgInfoStorage extends LongKeyCache<MsgInfo>
{
	static final String TAG = "MsgInfoStorage";

	FaceuDatabaseHelper dbHelper;

	long maxLocalId = 0;

	@Override
	protected MsgInfo copyItem(MsgInfo obj)
	{
		return new MsgInfo(obj);
	}

	public MsgInfoStorage(FaceuDatabaseHelper dbHelper)
	{
		this.dbHelper = dbHelper;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(String.format("select max(%s) from %s",
				"msgLocalId", "message"),
				null);
		if (cursor.moveToFirst()) {
			maxLocalId = cursor.getLong(0);
		}
		cursor.close();
		Logger.i(TAG, "init msg storage, max local id: " + maxLocalId);
	}

	public void close()
	{
		dbHelper = null;
	}

	public long getMaxSrvId()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				String.format(Locale.ENGLISH, "select max(%s) from %s",
						"msgSrvId",
						"message"), null);
		long max = 0;
		while (cursor.moveToFirst()) {
			max = cursor.getLong(0);
			break;
		}
		cursor.close();
		return max;
	}

	public void addListener2(int type, Listener listener)
	{
		addListener(type, listener);
	}

	public void removeListener2(int type, Listener listener)
	{
		removeListener(type, listener);
	}

	public long insert(MsgInfo msgInfo)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		msgInfo.setMsgLocalId(nextLocalId());
		ContentValues values = msgInfo.toContentValues();
		long insertRet = db.insert("message", null, values);
		// drop any cached entry under the newly assigned local id
		removeCache(msgInfo.getMsgLocalId());
		notifyListeners(0, msgInfo.getMsgLocalId(),
				8388607L);
		return -1 == insertRet ? -1 : msgInfo.getMsgLocalId();
	}

	/**
	 * 更新本地消息，srv id一致则视为同一
	 * @return true if update success, otherwise false
	 */
	public boolean updateBySrvId(long srvId, MsgInfo newMsgInfo)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH,
				"select %s from %s where %s=%d",
				"msgLocalId",
				"message",
				"msgSrvId",
				srvId), null);
		long localId = -1;

		if (cursor.moveToFirst()) {
			localId = cursor.getLong(0);
		}
		cursor.close();

		if (-1 == localId) {
			Logger.e(TAG, "update msg info failed, can't find msg for srvId: %d", srvId);
			return false;
		}

		int ret = db.update("message",
				newMsgInfo.toContentValues(),
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, newMsgInfo.getChangedFlags());
		return 0 != ret;
	}

	public boolean markDeleted(long localId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msg = new MsgInfo();
		msg.setDeleted(true);

		int ret = db.update("message",
				msg.toContentValues(),
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, 65536L);
		return 0 != ret;
	}

	/**
	 * 根据msg type取得本地消息
	 * <BR>取上一条，使用desc, 取下一条，使用asc
	 * @return -1 if db has not message for statuses, or return msg local id
	 */
	public long findLastLocalId(String talker, int msgType, int isSend, int[] status
	)
	{
		return findLastLocalIdByTypes(talker,new int[]{msgType},isSend,status);
	}

	/**
	 * 根据msg type取得本地消息,允许map多个msg type
	 * <BR>取上一条，使用desc, 取下一条，使用asc
	 * @return -1 if db has not message for statuses, or return msg local id
	 */
	public long findLastLocalIdByTypes(String talker, int[] msgType, int isSend, int[] status)
	{
		return findLocalIdByType(talker, msgType, isSend, status, true);
	}

	public long findFirstLocalIdByTypes(String talker, int[] msgType, int isSend, int[] status)
	{
		return findLocalIdByType(talker, msgType, isSend, status, false);
	}

	/**
	 * 根据msg type取得本地消息
	 * <BR>取上一条，使用desc, 取下一条，使用asc
	 * @return -1 if db has not message for statuses, or return msg local id
	 */
	public long findFirstLocalId(String talker, int msgType, int isSend, int[] status
	)
	{
		return findFirstLocalIdByTypes(talker,new int[]{msgType},isSend,status);
	}

	public long findLocalIdByScreenShot(String talker)
	{
		return findLocalIdByScreenShot(talker, 1, 0, 1, true);
	}

    public long findLastPhotoLocalId(String talker){
        return findLocalIdMsg500(talker,1,1,true);
    }

	public void markAllScreenShotRead(String talker)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setScreenShot(2);
		ContentValues contentValues = msgInfo.toContentValues();
		int ret = db.update("message",
				contentValues,
				"talkerId=? and screenShot=? and isSend=?",
				new String[]{talker, String.valueOf(1), String.valueOf(0)});
		Logger.d(TAG,"setAllScreenShotRead, update line:%d",ret);
		if (ret > 0) {
			clearCache();
		}
	}

    public void markAllScreenShotRead500(String talker){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.setScreenShot(2);
        ContentValues contentValues = msgInfo.toContentValues();
        int ret = db.update("message",
                contentValues,
                "talkerId=? and screenShot=? and isSend=? and msgType=?",
                new String[]{talker, String.valueOf(1), String.valueOf(1),String.valueOf(500)});
        Logger.d(TAG,"setAllScreenShotRead, update line:%d",ret);
        if (ret > 0) {
            clearCache();
        }
    }

	public int countUnread(String talker)
	{
		int unreadCount = 0;
		unreadCount += countPendingTextMsgs(talker);
		unreadCount += countPendingMediaMsgs(talker);
		unreadCount += countPendingSpecialMsgs(talker);
		return unreadCount;
	}

	public int countPendingTextMsgs(String talker)
	{
		return countMsgsByType(talker,
				0,
				new int[]{4, 6});
	}

	public int countPendingMediaMsgs(String talker)
	{
		int unreadCount = 0;
		unreadCount += countMsgsByType(talker,
				1,
				new int[]{4, 5, 6, 7});
		unreadCount += countMsgsByType(talker,
				700,
				new int[]{4, 5, 6, 7});
		return unreadCount;
	}

	public int countPendingSpecialMsgs(String talker)
	{
		return countMsgsByContent(talker, new int[]{10});
	}

	public boolean updateStatus(long localId, int status)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setStatus(status);
		ContentValues contentValues = msgInfo.toContentValues();

		int ret = db.update("message", contentValues,
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, 32L);
		return 0 != ret;
	}

	public boolean resetMsgState(long localId, int status)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setSaveState(status);
		msgInfo.setKeepShow(0);
		ContentValues contentValues = msgInfo.toContentValues();

		int ret = db.update("message", contentValues,
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, 49152L);
		return 0 != ret;
	}

	public boolean updateFlag(long localId, int flag)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setKeepShow(flag);
		ContentValues contentValues = msgInfo.toContentValues();

		int ret = db.update("message", contentValues,
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, 32768L);
		return 0 != ret;
	}

	/**
	 * 根据本地Id更新所有消息内容
	 * @return true if update success
	 */
	public boolean updateByLocalId(long localId, MsgInfo newInfo
	)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues contentValues = newInfo.toContentValues();

		int ret = db.update("message", contentValues,
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, newInfo.getChangedFlags());
		return 0 != ret;
	}

	public MsgInfo getMsgByAnotherSrvId(String talker, long anotherSrvId)
	{
		MsgInfo msg = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d and %s=? and (%s is null or %s=%d)",
								"message",
								"anotherSrvId",
								anotherSrvId,
								"talkerId",
                                "isdelete",
                                "isdelete",
                                0),
						new String[]{String.valueOf(talker)});
		while (cursor.moveToFirst()) {
			try {
				msg = new MsgInfo();
				msg.loadFromCursor(cursor);
			} catch (ConvertException e) {
				msg = null;
				Logger.e(TAG, "getMsgInfoByAnotherSrvId failed, " + e.getMessage());
			}
			break;
		}
		cursor.close();
		return msg;
	}

	public MsgInfo getMsgByLocalId(long localId)
	{
		MsgInfo msg = null;

		msg = getCache(localId);
		if (null != msg) {
			return msg;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d and (%s is null or %s=%d)",
								"message",
								"msgLocalId",
								localId,
                                "isdelete",
                                "isdelete",
                                0),
						null);
		while (cursor.moveToFirst()) {
			try {
				msg = new MsgInfo();
				msg.loadFromCursor(cursor);
				putCache(localId, msg);
			} catch (ConvertException e) {
				msg = null;
				Logger.e(TAG, "getMsgInfoByLocalId failed, " + e.getMessage());
			}
			break;
		}
		cursor.close();
		return msg;
	}

	public MsgInfo getMsgByLocalIdAny(long localId)
	{
		MsgInfo msg = null;

		msg = getCache(localId);
		if (null != msg) {
			return msg;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d",
								"message",
								"msgLocalId",
								localId),
						null);
		while (cursor.moveToFirst()) {
			try {
				msg = new MsgInfo();
				msg.loadFromCursor(cursor);
				putCache(localId, msg);
			} catch (ConvertException e) {
				msg = null;
				Logger.e(TAG, "getMsgInfoByLocalId failed, " + e.getMessage());
			}
			break;
		}
		cursor.close();
		return msg;
	}

	public MsgInfo getMsgByLocalIdCached(long localId, boolean cached)
	{
		if(!cached){
			return getMsgByLocalId(localId);
		}
		MsgInfo msg = null;

		msg = getCache(localId);
		if (null != msg) {
			return msg;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d",
								"message",
								"msgLocalId",
								localId),
						null);
		while (cursor.moveToFirst()) {
			try {
				msg = new MsgInfo();
				msg.loadFromCursor(cursor);
				putCache(localId, msg);
			} catch (ConvertException e) {
				msg = null;
				Logger.e(TAG, "getMsgInfoByLocalId failed, " + e.getMessage());
			}
			break;
		}
		cursor.close();
		return msg;
	}

	public MsgInfo getMsgBySvrId(String talker, long svrId)
	{
		MsgInfo msg = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=? and %s=%d and (%s is null or %s=%d)",
								"message",
								"talkerId",
								"msgSrvId",
								svrId,
                                "isdelete",
                                "isdelete",
                                0),
						new String[]{String.valueOf(talker)});
		if (cursor.moveToFirst()) {
			try {
				msg = new MsgInfo();
				msg.loadFromCursor(cursor);
				putCache(msg.getMsgLocalId(), msg);
			} catch (ConvertException e) {
				msg = null;
				Logger.e(TAG, "getMsgInfoBySvrId failed, " + e.getMessage());
			}
		} else {
			Logger.w(TAG, "getMsgInfoBySvrId result null, uid:%s, srvid:%d",
					talker,
					svrId);
		}
		cursor.close();

		return msg;
	}

	public long markSent(long localId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msg = new MsgInfo();
		msg.setMsgLocalId(localId);
		msg.setCreateTime(MiscUtil.getCurrentTimeMillis());
		msg.setStatus(8);

		ContentValues contentValues = msg.toContentValues();
		int ret = db.update("message", contentValues,
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, 160L);
		return ret != 0 ? msg.getCreateTime() : 0;
	}

	public long markSentIfPending(long localId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msg = new MsgInfo();
		msg.setMsgLocalId(localId);
		msg.setCreateTime(MiscUtil.getCurrentTimeMillis());
		msg.setStatus(8);

		ContentValues contentValues = msg.toContentValues();
		int ret = db.update("message", contentValues,
				"msgLocalId=? and status=?",
				new String[]{String.valueOf(localId),String.valueOf(6)});
		removeCache(localId);
		notifyListeners(2, localId, 160L);
		return ret != 0 ? msg.getCreateTime() : 0;
	}

	public boolean updateExtFlag(long localId, MsgInfo msgInfo)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues contentValues = msgInfo.toContentValues();
		int ret = db.update("message",
				contentValues,
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, 1024L);
		return 0 != ret;
	}

	public long findMaxLocalIdByTypes(String talker, int[] statusList)
	{
		return sumBurnTime(talker,
				1, statusList);
	}

	long sumBurnTime(String talker, int msgType, int[] statusList
	)
	{
		String clause = buildStatusClause(statusList);
		String sql = String.format(
				Locale.ENGLISH,
				"select sum(%s) from %s where %s=%d and %s=? and %s=%d and (%s is null or %s=%d) and %s",
				"burnTime", "message",
				"msgType", msgType,
				"talkerId",
				"isSend", 1,
                "isdelete",
                "isdelete",
				0,
				clause);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long ret = 0;
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		while (cursor.moveToFirst()) {
			ret = cursor.getLong(0);
			break;
		}
		cursor.close();

		return ret;
	}

	public long sumBurnTimeVoice(String talker, int[] statusList)
	{
		return sumBurnTime(talker,
				700, statusList);
	}

	/**
	 * @return the largest local id among the given msg types, or -1 if none
	 */
	public long findLastMsgId(String talker, int[] msgTypes)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("(");
		for (int i = 0; i < msgTypes.length; ++i) {
			if (0 != i) {
				condition.append(" or ");
			}
			condition.append("msgType");
			condition.append(" = ");
			condition.append(msgTypes[i]);
		}
		condition.append(")");
		String sql = String.format(Locale.ENGLISH,
				"select max(%s) from %s where %s=? and (%s is null or %s=%d) and %s",
				"msgLocalId",
				"message",
				"talkerId",
				"isdelete",
				"isdelete",
				0,
				condition.toString());
		long result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		if (cursor.moveToFirst()) {
			long maxId = cursor.getLong(0);
			// max() yields 0 when no row matches
			if (maxId != 0) {
				result = maxId;
			}
		}
		cursor.close();
		return result;
	}

	int countMsgsByContent(String talker, int[] contentList)
	{
		String clause = buildContentClause(contentList);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = String.format(Locale.ENGLISH,
				"select count(%s) from %s where %s=? and %s=%d and %s=%d and (%s is null or %s=%d) and %s",
				"msgLocalId",
				"message",
				"talkerId",
				"keepshow",
				0,
				"msgType",
				2000,
				"isdelete",
				"isdelete",
				0,
				clause);
		int count = 0;
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	int countMsgsByType(String talker, int msgType, int[] statusList)
	{
		String clause = buildStatusClause(statusList);
		String sql = String.format(Locale.ENGLISH,
				"select count(%s) from %s where %s=? and %s=%d and (%s is null or %s=%d) and %s",
				"msgLocalId",
				"message",
				"talkerId",
				"msgType",
				msgType,
				"isdelete",
				"isdelete",
				0,
				clause);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	String buildStatusClause(int[] statusList)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("(");
		for (int i = 0; i < statusList.length; ++i) {
			if (0 != i) {
				condition.append(" or ");
			}
			condition.append("status");
			condition.append(" = ");
			condition.append(String.valueOf(statusList[i]));
		}
		condition.append(")");
		return condition.toString();
	}

	String buildMsgTypeClause(int[] msgTypes)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("(");
		for (int i = 0; i < msgTypes.length; ++i) {
			if (0 != i) {
				condition.append(" or ");
			}
			condition.append("msgType");
			condition.append(" = ");
			condition.append(String.valueOf(msgTypes[i]));
		}
		condition.append(")");
		return condition.toString();
	}

	long findLocalIdByType(String talker, int[] msgTypes, int isSend, int[] statusList, boolean toAfter)
	{
		String clause = buildStatusClause(statusList);
		String sql = String.format(Locale.ENGLISH,
				"select %s from %s where (%s) and %s=%d and %s=? and %s and (%s is null or %s=%d) order by %s %s LIMIT 1",
				"msgLocalId",
				"message",
				buildMsgTypeClause(msgTypes),
				"isSend",
				isSend,
				"talkerId",
				clause,
				"isdelete",
				"isdelete",
				0,
				"msgLocalId",
				toAfter ? "DESC" : "ASC");
		long result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		if (cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}

	public long findLastKeepShowLocalId(String talker, int[] statusList)
	{
		String sql = String.format(Locale.ENGLISH,
				"select %s from %s where %s=? and %s=%d and %s and (%s is null or %s=%d) order by %s DESC LIMIT 1",
				"msgLocalId",
				"message",
				"talkerId",
				"keepshow",
				0,
				buildContentClause(statusList),
                "isdelete",
                "isdelete",
                0,
				"msgLocalId");
		long result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		while (cursor.moveToFirst()) {
			result = cursor.getLong(0);
			break;
		}
		cursor.close();
		return result;
	}

	public long findLastValidLocalId(String talker)
	{
		String sql = String.format(
				Locale.ENGLISH,
				"select %s from %s where %s=? and (%s not null and %s != -1) and (%s is null or %s=%d) order by %s DESC LIMIT 1",
				"msgLocalId", "message",
				"talkerId",
				"msgType", "msgType",
				"isdelete",
				"isdelete",
				0,
				"msgLocalId");
		long result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		if (cursor.moveToFirst()) {
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}

	public long findLastMsgByContent(String talker, int[] statusList)
	{
		String sql = String.format(
				Locale.ENGLISH,
				"select %s from %s where %s=? and %s=%d and %s=%d and %s and (%s is null or %s=%d) order by %s DESC LIMIT 1",
				"msgLocalId", "message",
				"talkerId",
				"msgType",
				2000,
				"keepshow", 0,
				buildContentClause(statusList),
                "isdelete",
                "isdelete",
                0,
				"msgLocalId");
		long result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		while (cursor.moveToFirst()) {
			result = cursor.getLong(0);
			break;
		}
		cursor.close();
		return result;
	}

	String buildContentClause(int[] statusList)
	{
		StringBuilder condition = new StringBuilder();
		condition.append("(");
		for (int i = 0; i < statusList.length; ++i) {
			if (0 != i) {
				condition.append(" or ");
			}
			condition.append("content");
			condition.append(" = '");
			condition.append(String.valueOf(statusList[i]));
			condition.append("'");
		}
		condition.append(")");
		return condition.toString();
	}

	long findLocalIdByScreenShot(String talker, int msgType, int isSend, int isScreenShot, boolean toAfter)
	{
		String sql = String.format(Locale.ENGLISH,
				"select %s from %s where %s=%d and %s=%d and %s=? and %s=%d and (%s is null or %s=%d) order by %s %s LIMIT 1",
				"msgLocalId",
				"message",
				"msgType",
				msgType,
				"isSend",
				isSend,
				"talkerId",
				"screenShot",
				isScreenShot,
                "isdelete",
                "isdelete",
                0,
				"msgLocalId",
				toAfter ? "DESC" : "ASC");
		long result = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		while (cursor.moveToFirst()) {
			result = cursor.getLong(0);
			break;
		}
		cursor.close();
		return result;
	}

    long findLocalIdMsg500(String talker,int isSend, int isScreenShot, boolean toAfter){
        String sql = String.format(Locale.ENGLISH,
                "select %s from %s where %s=%d and %s=%d and %s=? and %s=%d and (%s is null or %s=%d) order by %s %s LIMIT 1",
                "msgLocalId",
                "message",
                "msgType",
                500,
                "isSend",
                isSend,
                "talkerId",
                "screenShot",
                isScreenShot,
                "isdelete",
                "isdelete",
                0,
                "msgLocalId",
                toAfter ? "DESC" : "ASC");
        long result = -1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
        while (cursor.moveToFirst()) {
            result = cursor.getLong(0);
            break;
        }
        cursor.close();
        return result;
    }

	public List<MsgInfo> getPendingSendMsgs()
	{
		List<MsgInfo> ret = new ArrayList<MsgInfo>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d and %s=%d and %s=%d and (%s is null or %s=%d)",
								"message",
								"msgType",
								1,
								"status",
								8,
								"isSend", 1,
                                "isdelete",
                                "isdelete",
								0), null);
		while (cursor.moveToFirst()) {
			MsgInfo msg = new MsgInfo();
			try {
				msg.loadFromCursor(cursor);
			} catch (ConvertException e) {
				Logger.e(TAG, "CursorConvertException failed, " + e.getMessage());
				msg = null;
			}
			if (null != msg) {
				ret.add(msg);
			}
			if (!cursor.moveToNext()) {
				break;
			}
		}
		cursor.close();
		return ret;
	}

	public Cursor getChatCursor(String talker, int maxSpanIndex){
		String sql = "SELECT * FROM ( SELECT * FROM message WHERE talkerId=? " +
				"and (isdelete is null  or isdelete=0) " +
				"and ( ( msgType=0 and ( savestate!=0 or keepshow=0 or ( isSend=1 and status!=8 ) or (isSend=0 and status!=8))) " +
				"or ( msgType=700 and ( keepshow=0 or ( isSend=1 and status!=9 ) or (isSend=0 and status!=8))) " +
				"or (msgType=1 and ( keepshow=0 or (isSend=1 and status!=9) or (isSend=0 and status!=8))) " +
				"or (msgType=500 and (keepshow=0 or (isSend=1 and status!=8))) " +
				"or (msgType=2000 and keepshow=0) " +
				"or (msgType=300 ) " +
				"or (msgType=5000 )) " +
				"ORDER BY msgLocalId DESC  LIMIT " + maxSpanIndex + " )  ORDER BY msgLocalId ASC";

		Logger.d(TAG, " getChatCursor  sql= %s", sql);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery(sql, new String[]{String.valueOf(talker)});
	}

	public int getChatMsgCount(String talker){
		String sql = "SELECT count(*) FROM message WHERE talkerId=? " +
				"and (isdelete is null  or isdelete=0) " +
				"and ( ( msgType=0 and ( savestate!=0 or keepshow=0 or ( isSend=1 and status!=8 ) or (isSend=0 and status!=8 ))) " +
				"or (msgType=1 and ( keepshow=0 or (isSend=1 and status!=9) or (isSend=0 and status!=8))) " +
				"or (msgType=700 and ( keepshow=0 or (isSend=1 and status!=9) or (isSend=0 and status!=8))) " +
				"or (msgType=500 and (keepshow=0 or (isSend=1 and status!=8))) " +
				"or (msgType=2000 and keepshow=0) " +
				"or (msgType=300) " +
				"or (msgType=5000))";

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(talker)});
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		Logger.d(TAG, "count = %d ,getChatMsgCount = %s", count, sql);
		cursor.close();
		return count;
	}

	public List<MsgInfo> getUnsentTextMsgs(String talker)
	{
		List<MsgInfo> ret = new ArrayList<MsgInfo>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d and %s=? and %s=%d and %s=%d and (%s is null or %s=%d)",
								"message",
								"msgType",
								0,
								"talkerId",
								"status",
								6,
								"isSend", 1,
                                "isdelete",
                                "isdelete",
								0), new String[]{String.valueOf(talker)});
		while (cursor.moveToFirst()) {
			MsgInfo msg = new MsgInfo();
			try {
				msg.loadFromCursor(cursor);
			} catch (ConvertException e) {
				Logger.e(TAG, "CursorConvertException failed, " + e.getMessage());
				msg = null;
			}
			if (null != msg) {
				ret.add(msg);
			}
			if (!cursor.moveToNext()) {
				break;
			}
		}
		cursor.close();
		return ret;
	}

    public List<MsgInfo> getUnsentMsg500s(String talker){
        List<MsgInfo> ret = new ArrayList<MsgInfo>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        String.format(
                                Locale.ENGLISH,
                                "select * from %s where %s=%d and %s=? and %s=%d and %s=%d and (%s is null or %s=%d)",
                                "message",
                                "msgType",
                                500,
                                "talkerId",
                                "status",
                                6,
                                "isSend", 1,
                                "isdelete",
                                "isdelete",
                                0), new String[]{String.valueOf(talker)});
        while (cursor.moveToFirst()) {
            MsgInfo msg = new MsgInfo();
            try {
                msg.loadFromCursor(cursor);
            } catch (ConvertException e) {
                Logger.e(TAG, "CursorConvertException failed, " + e.getMessage());
                msg = null;
            }
            if (null != msg) {
                ret.add(msg);
            }
            if (!cursor.moveToNext()) {
                break;
            }
        }
        cursor.close();
        return ret;
    }

	public void markReadBeforeChatting(String talker)
	{
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setKeepShow(1);
		ContentValues contentValues = msgInfo.toContentValues();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int ret = db.update("message", contentValues,
				"talkerId=? and " +
						"keepshow=? and " +
						"(" +
                            "msgType =? and status=? or " +
                            "msgType=? and isSend=? and status=? or " +
                            "msgType=? and isSend=? and status=? or " +
                            "msgType=? and isSend=? and status=? or " +
                            "msgType=? and isSend=?)",
                new String[]{
						talker,
						String.valueOf(0),
						String.valueOf(0),
						String.valueOf(8),
						String.valueOf(1),
						String.valueOf(1),
						String.valueOf(9),
                        String.valueOf(700),
                        String.valueOf(1),
                        String.valueOf(9),
                        String.valueOf(500),
                        String.valueOf(1),
                        String.valueOf(8),
                        String.valueOf(500),
                        String.valueOf(0)});
		Logger.d(TAG,"updateReadedMsgNotShowBeforeChatting, talker:%s, updateret:%d",talker,ret);
		if (ret > 0) {
			clearCache();
		}
	}

	public void markAllMsgNotShow(String talker)
	{
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setDeleted(true);
		ContentValues contentValues = msgInfo.toContentValues();

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int ret = db.update("message", contentValues,
							"talkerId=? and (savestate=? or savestate is null)",
							new String[]{
										talker,
										String.valueOf(0)});
		Logger.d(TAG, "markAllMsgNotShow, talker:%s, updateret:%d", talker, ret);
		if (ret > 0) {
			clearCache();
		}
	}

	public void markReadAfterChatting(String talker)
	{
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setKeepShow(1);
		ContentValues contentValues = msgInfo.toContentValues();

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int ret = db.update("message", contentValues,
				"talkerId=? and keepshow=? and ("
	                    + "msgType=? and isSend=? and status=? or "
	                    + "msgType=? and isSend=? and status=? or "
		                + "(msgType=? and ((content=? or content=? or content=? or content=? or content=? or content=? )"
                        + " or (status=? and (content=? or content=? or content=? or content=? )))))",
				new String[]{
						talker,
						String.valueOf(0),
						String.valueOf(1),
						String.valueOf(0),
						String.valueOf(8),
						String.valueOf(700),
						String.valueOf(0),
						String.valueOf(8),
						String.valueOf(2000),
						String.valueOf(3),
						String.valueOf(7),
						String.valueOf(6),
						String.valueOf(11),
                        String.valueOf(8),
                        String.valueOf(10),
                        String.valueOf(8),
                        String.valueOf(5),
                        String.valueOf(4),
                        String.valueOf(2),
                        String.valueOf(1)});
		Logger.d(TAG, "updateReadedMsgNotShowAfterChatting, talker:%s, updateret:%d", talker, ret);
		if (ret > 0) {
			clearCache();
		}
	}

	public List<Long> getPendingLocalIds() {

		List<Long> ret = new ArrayList<Long>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				String.format(Locale.ENGLISH, "select %s from %s "
								+ "where  (%s is null or %s=%d) and (%s=%d or %s=%d)",
						"msgLocalId", "message",
                        "isdelete",
                        "isdelete", 0,
                        "status", 1,
						"status", 0),
				null);
		while (cursor.moveToFirst()) {
			ret.add(cursor.getLong(0));
			if (!cursor.moveToNext()) {
				break;
			}
		}
		cursor.close();
		return ret;
	}

	public List<Long> getFailedLocalIds() {

		List<Long> ret = new ArrayList<Long>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				String.format(Locale.ENGLISH, "select %s from %s "
								+ "where (%s is null or %s=%d) and (%s=%d or %s=%d)",
						"msgLocalId", "message",
						"isdelete",
						"isdelete", 0,
						"status", 4,
						"status", 5),
				null);
		while (cursor.moveToFirst()) {
			ret.add(cursor.getLong(0));
			if (!cursor.moveToNext()) {
				break;
			}
		}
		cursor.close();
		return ret;
	}

	public List<MsgInfo> getMsgsByExtInfoId(long extInfoId){
		List<MsgInfo> ret = new ArrayList<MsgInfo>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						String.format(
								Locale.ENGLISH,
								"select * from %s where %s=%d and (%s is null or %s=%d)",
								"message",
								"extInfoId",
								extInfoId,
								"isdelete",
								"isdelete",
								0), null);
		while (cursor.moveToFirst()) {
			MsgInfo msg = new MsgInfo();
			try {
				msg.loadFromCursor(cursor);
			} catch (ConvertException e) {
				Logger.e(TAG, "CursorConvertException failed, " + e.getMessage());
				msg = null;
			}
			if (null != msg) {
				ret.add(msg);
			}
			if (!cursor.moveToNext()) {
				break;
			}
		}
		cursor.close();
		return ret;
	}

	public void updateSpecialMsgStatus(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		MsgInfo msg = new MsgInfo();
		msg.setContent(String.valueOf(8));
		db.update("message", msg.toContentValues(),
				"msgType=? and content=?",
				new String[]{
						String.valueOf(2000),
						String.valueOf(6)});

		msg.setContent(String.valueOf(10));
		db.update("message", msg.toContentValues(),
				"msgType=? and content=?",
				new String[]{
						String.valueOf(2000),
						String.valueOf(9)});

		msg.setContent(String.valueOf(5));
		db.update("message", msg.toContentValues(),
				"msgType=? and content=?",
				new String[]{
						String.valueOf(2000),
						String.valueOf(0)});
	}

	public boolean updateSaveState(long localId, int saveState)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setSaveState(saveState);

		int ret = db.update("message", msgInfo.toContentValues(),
				"msgLocalId" + "=?",
				new String[]{String.valueOf(localId)});
		removeCache(localId);
		notifyListeners(2, localId, MsgInfo.FLAG_SAVE_STATE);
		return 0 != ret;
	}

	/**
	 * Points the talker's session row at its latest message and orders it by that message's time.
	 */
	public boolean updateChatItem(String talker)
	{
		long localId = findLastValidLocalId(talker);
		MsgInfo last = -1 == localId ? null : getMsgByLocalId(localId);
		ContentValues values = new ContentValues();
		values.put("curMsgLocalId", localId);
		if (last != null) {
			values.put("msgCreateTime", last.getCreateTime());
			values.put("orderTime", last.getCreateTime());
		}
		return 0 != dbHelper.getWritableDatabase().update("session", values,
				"talkerId=?", new String[]{talker});
	}

	/**
	 * Stores the talker's current unread count in its session row.
	 */
	public boolean updateChatRecord(String talker)
	{
		ContentValues values = new ContentValues();
		values.put("unreadNormalMsg", countUnread(talker));
		return 0 != dbHelper.getWritableDatabase().update("session", values,
				"talkerId=?", new String[]{talker});
	}

	synchronized long nextLocalId()
	{
		return ++maxLocalId;
	}
}
