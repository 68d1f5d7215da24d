/*
 * Reads and writes rows of the contacts table through the database helper, keyed by uid, and keeps
 * the inherited string-keyed cache in step with them. Each single-row write removes the cached
 * entry and then calls notifyListeners with code 0 for insert, 1 for delete or 2 for update, so
 * the next getContactByUid reads the row again. Lookups by uid or faceId fill the cache from the
 * rows they read. saveContactList replaces the whole table in one transaction and announces it
 * with a ManyContactInfoUpdateEvent.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.ManyContactInfoUpdateEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactStorage extends StringKeyCache {
    FaceuDatabaseHelper dbHelper;
    static final String TAG = "ContactInfoStorage";

    public ContactStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Drops the helper; every database method dereferences it, so none may run after close.
     */
    public void close() {
        dbHelper = null;
    }

    public void notifyListener(int listenerId, Listener listener) {
        addListener(listenerId, listener);
    }

    public void notifyListenerAsync(int listenerId, Listener listener) {
        dispatchListenerAsync(listenerId, listener);
    }

    /**
     * The cache entry is removed and listeners are notified even when the insert fails; only the
     * return value, false when insert gives -1, reports the failure.
     */
    public boolean insertContact(ContactsInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long ret = db.insert("contacts", null, info.toContentValues());
        removeCache(info.getUid());
        notifyListeners(0, info.getUid(), -1);
        boolean result = ret != -1;

        if (result) {
            Logger.logFormat(TAG, "insert friend, uid: %s", info.getUid());
        }

        return result;
    }

    /**
     * Existence is checked by a uid query first. An existing row is updated and listeners receive
     * the info's dirty flags, while a missing one goes through insertContact, which reports code 0
     * and flags -1.
     */
    public void upsertContact(ContactsInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from contacts where uid=?",
                new String[]{String.valueOf(info.getUid())});

        if (cursor.moveToFirst()) {
            // update contact
            int ret = db.update("contacts", info.toContentValues(),
                    "uid=?", new String[]{info.getUid()});
            Logger.logFormat(TAG, "updateAddFriend, uid: %s, ret: %d", info.getUid(), ret);
            removeCache(info.getUid());
            notifyListeners(2, info.getUid(), info.getDirtyFlags());
            cursor.close();
        } else {
            // insert to database
            insertContact(info);
            cursor.close();
        }
    }

    /**
     * update version of chat of given friend.
     *
     * @param uid        uid
     * @param newVersion new chat version.
     * @return True to indicate success, otherwise false.
     */
    public boolean updateChatVersion(String uid, int newVersion) {
        Logger.d(TAG, "update chat ver = " + newVersion);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chatversion", newVersion);
        // A uid with no row gives 0 changed rows and so false, yet the cache is cleared and
        // listeners are still notified.
        int ret = db.update("contacts", values, "uid=?", new String[]{uid});
        removeCache(uid);
        notifyListeners(2, uid, -1);

        return ret != 0;
    }

    /**
     * Returns true when at least one row was deleted; cache removal and the code-1 notification
     * happen either way.
     */
    public boolean deleteContact(String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = db.delete("contacts", "uid=?", new String[]{uid});
        Logger.logFormat(TAG, "delete contact from db, uid: %s, ret: %d", uid, ret);

        removeCache(uid);
        notifyListeners(1, uid, -1);

        return ret != 0 ? true : false;
    }

    /**
     * Only the first row with this faceId is used. It is cached under its uid, not its faceId, so
     * a later getContactByUid for it is served from the cache. A row that fails to convert yields
     * null.
     */
    public ContactsInfo getContactByFaceId(String faceUid) {
        ContactsInfo ci = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from contacts where faceId =? ", new String[]{faceUid});

        if (cursor.moveToFirst()) {
            ci = new ContactsInfo();
            try {
                ci.readFromCursor(cursor);
                putCache(ci.getUid(), ci);
            } catch (ConvertException e) {
                Logger.e(TAG, "getContactByFaceUid, CursorConvertException:" + e.toString());
                ci = null;
            }
        }

        cursor.close();
        return ci;
    }

    /**
     * Cache first; on a miss the row is read and cached. No row, or a conversion error, returns
     * null and caches nothing.
     */
    public ContactsInfo getContactByUid(String uid) {
        ContactsInfo info = (ContactsInfo) getCache(uid);
        if (null != info) {
            return info;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from contacts where uid =? ",
                new String[]{uid});

        if (cursor.moveToFirst()) {
            info = new ContactsInfo();
            try {
                info.readFromCursor(cursor);
                putCache(uid, info);
            } catch (ConvertException e) {
                Logger.e(TAG, "getContactsByUidSync, CursorConvertException:" + e.toString());
                info = null;
            }
        }

        cursor.close();
        return info;
    }


    /**
     * Builds every contact except those SessionFilter marks as customer users, caching each one it
     * keeps.
     */
    public List<ContactsInfo> getAllContacts() {
        List<ContactsInfo> contactList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from contacts", new String[0]);

        if (cursor.moveToFirst()) {
            do {
                ContactsInfo info = new ContactsInfo();
                try {
                    info.readFromCursor(cursor);

                    // continue in a do-while jumps to the moveToNext test, so the skipped row is
                    // neither cached nor listed.
                    if (SessionFilter.isCustomerUser(info)) {
                        continue;
                    }


                    putCache(info.getUid(), info);
                } catch (ConvertException e) {
                    Logger.e(TAG, "get all Contacts failed, CursorConvertException: " + e.toString());
                    // A single bad row makes the whole result null; rows cached before it stay in
                    // the cache.
                    contactList = null;
                    break;
                }

                contactList.add(info);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactList;
    }

    /**
     * A null or empty list is ignored here, so unlike saveContactList it never empties the table;
     * otherwise the work runs on the DATABASE executor.
     */
    public void saveContactListAsync(final List<ContactsInfo> contactList) {
        if (null == contactList || 0 == contactList.size()) {
            return;
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                saveContactList(contactList);
            }
        }, "create_contact_list", ExecutorType.DATABASE);
    }

    /**
     * The delete and all inserts share one transaction: an exception ends it without
     * setTransactionSuccessful, so the old rows come back. A row whose insert returns -1 is only
     * logged, and only when its uid is non-empty; the rest are still inserted. Requires a
     * logged-in user, whose uid is compared with each row.
     */
    public void saveContactList(List<ContactsInfo> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("contacts", null, null);
            for (ContactsInfo ci : contactList) {
                if (AppCore.getInstance().getLoginInfo().getUid().equals(ci.getUid())) {
                    ci.setAvatarUrl(AppCore.getInstance().getLoginInfo().getNickName());
                }

                ContentValues cv = ci.toContentValues();
                if (-1 == db.insert("contacts", null, cv)
                        && !StringUtils.isNullOrEmpty(ci.getUid())) {
                    Logger.e(TAG, "updateContactTransaction, insert fail, ci:"
                            + ci.getUid());
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            try {
                db.endTransaction();
            } catch (Exception e2) {
                Logger.e(TAG, "try endTransaction exception %s", e2.getMessage());
            }
            Logger.e(TAG, "updateContactTransaction|Exception:" + e.toString());
        }

        // Posted whether the transaction committed or was rolled back.
        ManyContactInfoUpdateEvent event = new ManyContactInfoUpdateEvent();
        EventBus.getInstance().post(event);
    }

    /**
     * Counts every row, including the customer users that getAllContacts leaves out.
     */
    public int getContactCount() {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(String.format(Locale.ENGLISH, "select count(*) from %s",
                        "contacts"), null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Number of contacts with this uid.
     */
    public long getContactCount(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from contacts where uid=?", new String[]{uid});
        long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return count;
    }

    @Override
    protected Object copyItem(Object obj) {
        return copyContact((ContactsInfo) obj);
    }

    /**
     * Stores a setting the server pushed for the user's contacts, e.g. who may add or message them,
     * in the user's key-value config.
     */
    public void updateSetting(String key, int value) {
        // Needs a logged-in user with an intro store; this is the store CachePatcher reads as its
        // remote values.
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(key, value);
    }

    protected ContactsInfo copyContact(ContactsInfo src) {
        return new ContactsInfo(src);
    }
}
