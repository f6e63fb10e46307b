/*
 * Keeps the app's local data in one SQLite file, with one table each for the user profile,
 * reminders, notes, note categories, passwords, gold-change records, messages and pending cache
 * entries, and converts rows to and from the matching struct classes. onCreate builds every table,
 * seeds a welcome message with MsgId 1 and records the app version. Each other method opens the
 * database, runs one or two parameterized statements, copies cursor columns into struct fields one
 * by one, and closes its handles on the normal path. Ids below 100000 come from getLocalFreeId,
 * and the AfterSubmit methods move a row from that old id to the id its struct now carries. Most
 * writers catch exceptions and report success as a boolean, while readers return an empty list or
 * null when nothing matches.
 */
package com.priletor.remind;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priletor.remind.struct.GoldDetailStruct;
import com.priletor.remind.struct.MsgStruct;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.struct.PasswordStruct;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.struct.UpdateLocalCacheStruct;
import com.priletor.remind.struct.UserStruct;
import com.priletor.remind.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Apart from insertDbVersion and insertWelcomeMsg, which work on a handle passed in by the caller,
 * every public method opens the database itself and closes it before a normal return. Callers
 * therefore never hold a connection between calls, and the next call reopens the file through
 * SQLiteOpenHelper.
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Opens the file remind.db with AppConfig.AppVersionInt as the schema version.
     * SQLiteOpenHelper compares this number with the version stored in the file: a fresh file gets
     * onCreate, and a higher number gets onUpgrade on the next open.
     */
    public MyDBOpenHelper() {
        super(AppController.getInstance(), "remind.db", null, AppConfig.AppVersionInt);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds the local user profile. saveLocalUser deletes every row before it inserts, so
        // after a save the table holds exactly one row. Every column is NOT NULL with a default of
        // 0 or '', so a stored row never carries NULL.
        db.execSQL("CREATE TABLE tb_user("
                + "UserId INTEGER PRIMARY KEY,"
                + "Gold INTEGER DEFAULT 0 NOT NULL,"
                + "RegisteTime INTEGER DEFAULT 0 NOT NULL,"
                + "LoginCount INTEGER DEFAULT 0 NOT NULL,"
                + "PassWord VARCHAR(32) DEFAULT '' NOT NULL,"
                + "NikeName VARCHAR(32) DEFAULT '' NOT NULL,"
                + "Tel VARCHAR(32) DEFAULT '' NOT NULL,"
                + "WxID VARCHAR(128) DEFAULT '' NOT NULL,"
                + "QQID VARCHAR(128) DEFAULT '' NOT NULL,"
                + "AppVersion VARCHAR(32) DEFAULT '' NOT NULL,"
                + "PhoneType VARCHAR(32) DEFAULT '' NOT NULL,"
                + "PhoneOs VARCHAR(32) DEFAULT '' NOT NULL,"
                + "Channel VARCHAR(32) DEFAULT '' NOT NULL)");

        // Reminder rows. HasDone, AutoDone, HasRemind, HasPay and WxgzhRemind hold 0 or 1 as
        // written by saveLocalRemind. RemindPhones keeps the whole phone list as one comma-joined
        // string, for example "a,b", which getLocalReminds splits back into entries.
        db.execSQL("CREATE TABLE tb_remind("
                + "RemindId INTEGER PRIMARY KEY,"
                + "UserId INTEGER DEFAULT 0 NOT NULL,"
                + "GoldCost INTEGER DEFAULT 0 NOT NULL,"
                + "TimeCreate INTEGER DEFAULT 0 NOT NULL,"
                + "TimeRemind INTEGER DEFAULT 0 NOT NULL,"
                + "Time INTEGER DEFAULT 0 NOT NULL,"
                + "RemindType INTEGER DEFAULT 0 NOT NULL,"
                + "Title VARCHAR(64) DEFAULT '' NOT NULL,"
                + "Content VARCHAR(512) DEFAULT '' NOT NULL,"
                + "DingDingWebhook VARCHAR(256) DEFAULT '' NOT NULL,"
                + "QywxWebhook VARCHAR(256) DEFAULT '' NOT NULL,"
                + "ExternParam VARCHAR(1024) DEFAULT '' NOT NULL,"
                + "HasDone INTEGER DEFAULT 0 NOT NULL,"
                + "AutoDone INTEGER DEFAULT 0 NOT NULL,"
                + "HasRemind INTEGER DEFAULT 0 NOT NULL,"
                + "HasPay INTEGER DEFAULT 0 NOT NULL,"
                + "WxgzhRemind INTEGER DEFAULT 0 NOT NULL,"
                + "RemindPhones VARCHAR(10240) DEFAULT '' NOT NULL)");

        // NoteType here holds the same value as tb_note_type's NoteType column, not NoteTypeId.
        // deleteNoteType depends on this when it moves the notes of a removed category to type 1.
        db.execSQL("CREATE TABLE tb_note("
                + "NoteId INTEGER PRIMARY KEY,"
                + "UserId INTEGER DEFAULT 0 NOT NULL,"
                + "NoteType INTEGER DEFAULT 0 NOT NULL,"
                + "TimeCreate INTEGER DEFAULT 0 NOT NULL,"
                + "Content VARCHAR(512) DEFAULT '' NOT NULL)");

        // NoteTypeSort is stored and read back, but no query in this class orders rows by it.
        db.execSQL("CREATE TABLE tb_note_type("
                + "NoteTypeId INTEGER PRIMARY KEY,"
                + "UserId INTEGER DEFAULT 0 NOT NULL,"
                + "NoteType INTEGER DEFAULT 0 NOT NULL,"
                + "TimeCreate INTEGER DEFAULT 0 NOT NULL,"
                + "NoteTypeSort INTEGER DEFAULT 0 NOT NULL,"
                + "NoteTypeName VARCHAR(64) DEFAULT '' NOT NULL)");

        db.execSQL("CREATE TABLE tb_password("
                + "PasswordId INTEGER PRIMARY KEY,"
                + "UserId INTEGER DEFAULT 0 NOT NULL,"
                + "TimeCreate INTEGER DEFAULT 0 NOT NULL,"
                + "Title VARCHAR(64) DEFAULT '' NOT NULL,"
                + "Password VARCHAR(64) DEFAULT '' NOT NULL)");

        // This table has no primary key, so the same CacheId and CacheType pair can be stored more
        // than once. deleteUpdateLocalCache removes every copy of a pair in one statement.
        db.execSQL("CREATE TABLE tb_update_local_cache("
                + "CacheId INTEGER DEFAULT 0 NOT NULL,"
                + "CacheType INTEGER DEFAULT 0 NOT NULL)");

        db.execSQL("CREATE TABLE tb_record_gold_detail("
                + "GoldDetailId INTEGER PRIMARY KEY,"
                + "UserId INTEGER DEFAULT 0 NOT NULL,"
                + "TimeCreate INTEGER DEFAULT 0 NOT NULL,"
                + "GoldDetailType INTEGER DEFAULT 0 NOT NULL,"
                + "OldGold INTEGER DEFAULT 0 NOT NULL,"
                + "NewGold INTEGER DEFAULT 0 NOT NULL,"
                + "ChangeGold INTEGER DEFAULT 0 NOT NULL,"
                + "Content VARCHAR(512) DEFAULT '' NOT NULL)");

        // HasRead holds 0 or 1. clearLocalData keeps rows with MsgId up to 100, so the welcome
        // message seeded with id 1 survives a data wipe.
        db.execSQL("CREATE TABLE tb_msg("
                + "MsgId INTEGER PRIMARY KEY,"
                + "UserId INTEGER DEFAULT 0 NOT NULL,"
                + "HasRead INTEGER DEFAULT 0 NOT NULL,"
                + "TimeCreate INTEGER DEFAULT 0 NOT NULL,"
                + "Title VARCHAR(128) DEFAULT '' NOT NULL,"
                + "Content VARCHAR(512) DEFAULT '' NOT NULL)");

        // Single-column table that holds the version number written by insertDbVersion.
        db.execSQL("CREATE TABLE tb_db_version(Version INTEGER DEFAULT 0 NOT NULL)");

        // Runs on the handle passed to onCreate, so the welcome row is written as part of table
        // creation without opening a second connection. It also puts the message into DataMgr's
        // in-memory list.
        insertWelcomeMsg(db);

        insertDbVersion(db, AppConfig.AppVersionInt);
    }

    /**
     * Leaves every table as it is, ignores oldVersion and newVersion, and only hands the current
     * AppConfig.AppVersionInt to insertDbVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        insertDbVersion(db, AppConfig.AppVersionInt);
    }

    /**
     * Empties every data table except tb_db_version. In tb_msg it keeps rows with MsgId up to 100,
     * such as the welcome message. There is no try block, so a failing statement throws to the
     * caller; otherwise it returns true.
     */
    public boolean clearLocalData() {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("DELETE FROM tb_user", new String[]{});
        db.execSQL("DELETE FROM tb_remind", new String[]{});
        db.execSQL("DELETE FROM tb_note", new String[]{});
        db.execSQL("DELETE FROM tb_note_type", new String[]{});
        db.execSQL("DELETE FROM tb_password", new String[]{});
        db.execSQL("DELETE FROM tb_update_local_cache", new String[]{});
        db.execSQL("DELETE FROM tb_record_gold_detail", new String[]{});
        db.execSQL("DELETE FROM tb_msg where MsgId > 100", new String[]{});
        db.close();
        return true;
    }

    /**
     * Maps only the first row, which matches saveLocalUser keeping a single row. It returns null
     * when the table is empty, for example straight after clearLocalData.
     */
    public UserStruct getLocalUser() {
        SQLiteDatabase db = getReadableDatabase();
        UserStruct ret = null;
        Cursor cursor = db.rawQuery("SELECT * FROM tb_user", new String[]{});
        if (cursor.moveToFirst()) {
            ret = new UserStruct();
            ret.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            ret.Gold = cursor.getInt(cursor.getColumnIndex("Gold"));
            ret.RegisteTime = cursor.getLong(cursor.getColumnIndex("RegisteTime"));
            ret.LoginCount = cursor.getInt(cursor.getColumnIndex("LoginCount"));
            ret.PassWord = cursor.getString(cursor.getColumnIndex("PassWord"));
            ret.NikeName = cursor.getString(cursor.getColumnIndex("NikeName"));
            ret.Tel = cursor.getString(cursor.getColumnIndex("Tel"));
            ret.WxID = cursor.getString(cursor.getColumnIndex("WxID"));
            ret.QQID = cursor.getString(cursor.getColumnIndex("QQID"));

            // These four fields come from the running app, not from the stored columns. Whatever
            // saveLocalUser wrote for them is replaced on every read, and PhoneOs and Channel are
            // always fixed strings.
            ret.AppVersion = AppConfig.AppVersion;
            ret.PhoneType = DataMgr.get().PhoneType;
            ret.PhoneOs = "Android";
            ret.Channel = "XiaoMi";
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Replaces the whole table with this one user: every existing row is deleted, then a single
     * row is inserted. The numeric fields are bound as decimal strings, for example Gold 250
     * becomes "250". Any exception is printed and false is returned.
     */
    public boolean saveLocalUser(UserStruct user) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_user", new String[]{});
            db.execSQL("INSERT INTO tb_user(" +
                            "UserId,Gold,RegisteTime,LoginCount," +
                            "PassWord,NikeName,Tel,WxID,QQID," +
                            "AppVersion,PhoneType,PhoneOs,Channel" +
                            ") values(" +
                            "?,?,?,?," +
                            "?,?,?,?,?," +
                            "?,?,?,?" +
                            ")",
                    new String[]{
                            Integer.toString(user.UserId),
                            Integer.toString(user.Gold),
                            Long.toString(user.RegisteTime),
                            Integer.toString(user.LoginCount),
                            user.PassWord,
                            user.NikeName,
                            user.Tel,
                            user.WxID,
                            user.QQID,
                            user.AppVersion,
                            user.PhoneType,
                            user.PhoneOs,
                            user.Channel
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Returns every message in the order SQLite yields them, because the query has no ORDER BY. An
     * empty table gives an empty list.
     */
    public List<MsgStruct> getLocalMsgs() {
        List<MsgStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_msg", new String[]{});
        while (cursor.moveToNext()) {
            MsgStruct msg = new MsgStruct();
            msg.MsgId = cursor.getInt(cursor.getColumnIndex("MsgId"));
            msg.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            msg.HasRead = cursor.getInt(cursor.getColumnIndex("HasRead"));
            msg.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            msg.Title = cursor.getString(cursor.getColumnIndex("Title"));
            msg.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(msg);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Returns every stored password entry, unsorted, or an empty list when the table has none.
     */
    public List<PasswordStruct> getLocalPasswords() {
        List<PasswordStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_password", new String[]{});
        while (cursor.moveToNext()) {
            PasswordStruct password = new PasswordStruct();
            password.PasswordId = cursor.getInt(cursor.getColumnIndex("PasswordId"));
            password.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            password.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            password.Title = cursor.getString(cursor.getColumnIndex("Title"));
            password.Password = cursor.getString(cursor.getColumnIndex("Password"));
            ret.add(password);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Returns all categories unsorted; callers that need NoteTypeSort order must sort the list
     * themselves.
     */
    public List<NoteTypeStruct> getLocalNoteTypes() {
        List<NoteTypeStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_note_type", new String[]{});
        while (cursor.moveToNext()) {
            NoteTypeStruct noteType = new NoteTypeStruct();
            noteType.NoteTypeId = cursor.getInt(cursor.getColumnIndex("NoteTypeId"));
            noteType.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            noteType.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            noteType.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            noteType.NoteTypeName = cursor.getString(cursor.getColumnIndex("NoteTypeName"));
            noteType.NoteTypeSort = cursor.getInt(cursor.getColumnIndex("NoteTypeSort"));
            ret.add(noteType);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Fetches one page of a single category, newest first. It returns at most count notes of that
     * noteType whose TimeCreate is strictly below endTime. Example: count 20, endTime 1000 and
     * noteType 3 returns up to 20 type-3 notes created before 1000. Passing the smallest
     * TimeCreate of that page as the next endTime returns the following page. A note whose
     * TimeCreate equals endTime is not returned.
     */
    public List<NoteStruct> getLocalNotesSome(int count, int endTime, int noteType) {
        List<NoteStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_note"
                        + " where NoteType=?"
                        + " and TimeCreate < ?"
                        + " ORDER BY TimeCreate DESC"
                        + " LIMIT ?",
                new String[]{
                        Integer.toString(noteType),
                        Integer.toString(endTime),
                        Integer.toString(count),
                });
        while (cursor.moveToNext()) {
            NoteStruct note = new NoteStruct();
            note.NoteId = cursor.getInt(cursor.getColumnIndex("NoteId"));
            note.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            note.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            note.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            note.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(note);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Both bounds are exclusive and no category filter or limit applies. Example: startTime 100
     * and endTime 200 returns notes created from 101 to 199, newest first.
     */
    public List<NoteStruct> getLocalNotesByStartTimeAndEndTime(int startTime, int endTime) {
        List<NoteStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_note"
                        + " where TimeCreate > ?"
                        + " and TimeCreate < ?"
                        + " ORDER BY TimeCreate DESC",
                new String[]{
                        Integer.toString(startTime),
                        Integer.toString(endTime),
                });
        while (cursor.moveToNext()) {
            NoteStruct note = new NoteStruct();
            note.NoteId = cursor.getInt(cursor.getColumnIndex("NoteId"));
            note.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            note.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            note.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            note.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(note);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * A noteType of 0 selects the first query, which matches every category. Any other value adds
     * a NoteType filter, so noteType 4 returns only type-4 notes inside the same exclusive time
     * window.
     */
    public List<NoteStruct> getLocalNotesByStartTimeAndEndTimeWithType(int startTime, int endTime, int noteType) {
        List<NoteStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        if (noteType == 0) {
            cursor = db.rawQuery("SELECT * FROM tb_note"
                            + " where TimeCreate > ?"
                            + " and TimeCreate < ?"
                            + " ORDER BY TimeCreate DESC",
                    new String[]{
                            Integer.toString(startTime),
                            Integer.toString(endTime),
                    });
        } else {
            cursor = db.rawQuery("SELECT * FROM tb_note"
                            + " where TimeCreate > ?"
                            + " and TimeCreate < ?"
                            + " and NoteType = ?"
                            + " ORDER BY TimeCreate DESC",
                    new String[]{
                            Integer.toString(startTime),
                            Integer.toString(endTime),
                            Integer.toString(noteType),
                    });
        }
        while (cursor.moveToNext()) {
            NoteStruct note = new NoteStruct();
            note.NoteId = cursor.getInt(cursor.getColumnIndex("NoteId"));
            note.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            note.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            note.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            note.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(note);
        }
        cursor.close();
        db.close();
        return ret;
    }


    /**
     * Wraps the keyword in % signs, so LIKE matches it anywhere in Content. SQLite's LIKE ignores
     * ASCII case by default. A % or _ inside the keyword acts as a wildcard. An empty keyword
     * becomes "%%" and matches every note, and a null keyword is joined by Java as "%null%".
     */
    public List<NoteStruct> getLocalNotesBySearch(String keyword) {
        List<NoteStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_note"
                        + " where Content like ? "
                        + " ORDER BY TimeCreate DESC",
                new String[]{
                        "%" + keyword + "%"
                });
        while (cursor.moveToNext()) {
            NoteStruct note = new NoteStruct();
            note.NoteId = cursor.getInt(cursor.getColumnIndex("NoteId"));
            note.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            note.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            note.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            note.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(note);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Selects notes whose NoteId is below 100000, the range getLocalFreeId draws from. These are
     * the notes that still carry a locally generated id; updateLocalNoteAfterSubmit later moves
     * such a note to the id in its struct.
     */
    public List<NoteStruct> getLocalNotesUnAddToServerList() {
        List<NoteStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_note"
                        + " where NoteId < ?",
                new String[]{
                        Integer.toString(100000),
                });
        while (cursor.moveToNext()) {
            NoteStruct note = new NoteStruct();
            note.NoteId = cursor.getInt(cursor.getColumnIndex("NoteId"));
            note.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            note.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            note.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            note.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(note);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Looks up a note by primary key and returns null when no row has that id.
     */
    public NoteStruct getLocalNoteById(int noteId) {
        NoteStruct ret = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_note"
                        + " where NoteId=?",
                new String[]{
                        Integer.toString(noteId)
                });
        if (cursor.moveToNext()) {
            ret = new NoteStruct();
            ret.NoteId = cursor.getInt(cursor.getColumnIndex("NoteId"));
            ret.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            ret.NoteType = cursor.getInt(cursor.getColumnIndex("NoteType"));
            ret.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            ret.Content = cursor.getString(cursor.getColumnIndex("Content"));
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Each flag column is read as true for any nonzero value, matching the 1 or 0 written by
     * saveLocalRemind.
     */
    public List<RemindStruct> getLocalReminds() {
        List<RemindStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_remind", new String[]{});
        while (cursor.moveToNext()) {
            RemindStruct remind = new RemindStruct();
            remind.RemindId = cursor.getInt(cursor.getColumnIndex("RemindId"));
            remind.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            remind.GoldCost = cursor.getInt(cursor.getColumnIndex("GoldCost"));
            remind.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            remind.TimeRemind = cursor.getLong(cursor.getColumnIndex("TimeRemind"));
            remind.Time = cursor.getLong(cursor.getColumnIndex("Time"));
            remind.RemindType = cursor.getInt(cursor.getColumnIndex("RemindType"));
            remind.Title = cursor.getString(cursor.getColumnIndex("Title"));
            remind.Content = cursor.getString(cursor.getColumnIndex("Content"));
            remind.DingDingWebhook = cursor.getString(cursor.getColumnIndex("DingDingWebhook"));
            remind.QywxWebhook = cursor.getString(cursor.getColumnIndex("QywxWebhook"));
            remind.ExternParam = cursor.getString(cursor.getColumnIndex("ExternParam"));
            remind.HasDone = cursor.getInt(cursor.getColumnIndex("HasDone")) == 0 ? false : true;
            remind.AutoDone = cursor.getInt(cursor.getColumnIndex("AutoDone")) == 0 ? false : true;
            remind.HasRemind = cursor.getInt(cursor.getColumnIndex("HasRemind")) == 0 ? false : true;
            remind.HasPay = cursor.getInt(cursor.getColumnIndex("HasPay")) == 0 ? false : true;
            remind.WxgzhRemind = cursor.getInt(cursor.getColumnIndex("WxgzhRemind")) == 0 ? false : true;
            // The stored string is split on commas, and empty pieces are skipped. Example: "a,,b"
            // yields the entries a and b, and an empty string yields no entries at all, which is
            // how an empty list round-trips through saveLocalRemind.
            String phones[] = cursor.getString(cursor.getColumnIndex("RemindPhones")).split(",");
            for (int i = 0; i < phones.length; i++) {
                if (!StringUtil.isEmpty(phones[i])) {
                    remind.RemindPhones.add(phones[i]);
                }
            }
            ret.add(remind);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Returns every gold-change record in table order, or an empty list when there are none.
     */
    public List<GoldDetailStruct> getLocalGoldDetails() {
        List<GoldDetailStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_record_gold_detail", new String[]{});
        while (cursor.moveToNext()) {
            GoldDetailStruct goldDetail = new GoldDetailStruct();
            goldDetail.GoldDetailId = cursor.getInt(cursor.getColumnIndex("GoldDetailId"));
            goldDetail.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            goldDetail.GoldDetailType = cursor.getInt(cursor.getColumnIndex("GoldDetailType"));
            goldDetail.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            goldDetail.OldGold = cursor.getInt(cursor.getColumnIndex("OldGold"));
            goldDetail.NewGold = cursor.getInt(cursor.getColumnIndex("NewGold"));
            goldDetail.ChangeGold = cursor.getInt(cursor.getColumnIndex("ChangeGold"));
            goldDetail.TimeCreate = cursor.getLong(cursor.getColumnIndex("TimeCreate"));
            goldDetail.Content = cursor.getString(cursor.getColumnIndex("Content"));
            ret.add(goldDetail);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * The stored CacheId column is returned in each item's LocalID field.
     */
    public List<UpdateLocalCacheStruct> getUpdateLocalCache() {
        List<UpdateLocalCacheStruct> ret = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_update_local_cache", new String[]{});
        while (cursor.moveToNext()) {
            UpdateLocalCacheStruct item = new UpdateLocalCacheStruct();
            item.LocalID = cursor.getInt(cursor.getColumnIndex("CacheId"));
            item.CacheType = cursor.getInt(cursor.getColumnIndex("CacheType"));
            ret.add(item);
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Ids at or below 100000 return true without touching the table. That range covers every id
     * getLocalFreeId can produce (0 to 99999). Example: localId 5000 returns true and deletes
     * nothing, while localId 123456 deletes every row with that id and cacheType.
     */
    public boolean deleteUpdateLocalCache(int localId, int cacheType) {
        if (localId <= 100000) {
            return true;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_update_local_cache where CacheId=? and CacheType=?",
                    new String[]{
                            Integer.toString(localId),
                            Integer.toString(cacheType)
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same 100000 guard as deleteUpdateLocalCache, so locally generated ids are never
     * queued. Above that limit it always inserts a new row without checking for an existing one,
     * so saving the same pair twice stores two rows.
     */
    public boolean saveUpdateLocalCache(int localId, int cacheType) {
        if (localId <= 100000) {
            return true;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("INSERT INTO tb_update_local_cache(" +
                            "CacheId,CacheType" +
                            ") values(" +
                            "?,?" +
                            ")",
                    new String[]{
                            Integer.toString(localId),
                            Integer.toString(cacheType)
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the category and then moves its notes to type 1. Example: deleting type 5 drops the
     * tb_note_type row whose NoteType is 5 and sets NoteType 1 on every note that had 5. Type 1's
     * own category row is not touched, and passing 1 leaves the notes as they are.
     */
    public boolean deleteNoteType(int noteType) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_note_type WHERE NoteType=?", new String[]{Long.toString(noteType)});
            db.execSQL("update tb_note set NoteType=? where NoteType=?", new String[]{Integer.toString(1), Integer.toString(noteType)});
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes by primary key. An id that matches no row changes nothing and still returns true.
     */
    public boolean deleteNote(int noteId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_note WHERE NoteId=?", new String[]{Long.toString(noteId)});
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes by primary key. An id that matches no row changes nothing and still returns true.
     */
    public boolean deleteRemind(int remindId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_remind WHERE RemindId=?", new String[]{Long.toString(remindId)});
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Joins the phone list with commas before storing it. Example: entries x and y become "x,y",
     * and an empty list becomes "". An entry that itself contains a comma is read back by
     * getLocalReminds as two entries.
     */
    public boolean saveLocalRemind(RemindStruct remind) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String remindPhones = "";
            for (int i = 0; i < remind.RemindPhones.size(); i++) {
                if (i != 0) {
                    remindPhones += ",";
                }
                remindPhones += remind.RemindPhones.get(i);
            }
            // REPLACE deletes any existing row with the same RemindId before inserting, so this
            // call both creates new reminders and overwrites existing ones. The 18 column names
            // and the 18 bind values must stay in the same order.
            db.execSQL("REPLACE INTO tb_remind(" +
                            "RemindId," +
                            "UserId," +
                            "GoldCost," +
                            "TimeCreate," +
                            "TimeRemind," +
                            "Time," +
                            "RemindType," +
                            "Title," +
                            "Content," +
                            "DingDingWebhook," +
                            "QywxWebhook," +
                            "ExternParam," +
                            "HasDone," +
                            "AutoDone," +
                            "HasRemind," +
                            "HasPay," +
                            "WxgzhRemind," +
                            "RemindPhones" +
                            ") values(" +
                            "?,?,?,?,?,?," +
                            "?,?,?,?,?,?," +
                            "?,?,?,?,?,?" +
                            ")",
                    new String[]{
                            Long.toString(remind.RemindId),
                            Long.toString(remind.UserId),
                            Integer.toString(remind.GoldCost),
                            Long.toString(remind.TimeCreate),
                            Long.toString(remind.TimeRemind),
                            Long.toString(remind.Time),
                            Integer.toString(remind.RemindType),
                            remind.Title,
                            remind.Content,
                            remind.DingDingWebhook,
                            remind.QywxWebhook,
                            remind.ExternParam,
                            Integer.toString(remind.HasDone ? 1 : 0),
                            Integer.toString(remind.AutoDone ? 1 : 0),
                            Integer.toString(remind.HasRemind ? 1 : 0),
                            Integer.toString(remind.HasPay ? 1 : 0),
                            Integer.toString(remind.WxgzhRemind ? 1 : 0),
                            remindPhones,
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * REPLACE keyed on NoteTypeId, so saving a category with an existing NoteTypeId overwrites
     * that row instead of failing.
     */
    public boolean saveLocalNoteType(NoteTypeStruct noteType) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("REPLACE INTO tb_note_type(" +
                            "NoteTypeId,UserId,NoteType,TimeCreate,NoteTypeName,NoteTypeSort" +
                            ")values(" +
                            "?,?,?,?,?,?" +
                            ")",
                    new String[]{
                            Long.toString(noteType.NoteTypeId),
                            Long.toString(noteType.UserId),
                            Long.toString(noteType.NoteType),
                            Long.toString(noteType.TimeCreate),
                            noteType.NoteTypeName,
                            Long.toString(noteType.NoteTypeSort),
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * REPLACE keyed on NoteId, so this both adds new notes and rewrites edited ones.
     */
    public boolean saveLocalNote(NoteStruct note) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("REPLACE INTO tb_note(" +
                            "NoteId,UserId,NoteType,TimeCreate,Content" +
                            ")values(" +
                            "?,?,?,?,?" +
                            ")",
                    new String[]{
                            Long.toString(note.NoteId),
                            Long.toString(note.UserId),
                            Long.toString(note.NoteType),
                            Long.toString(note.TimeCreate),
                            note.Content,
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * REPLACE keyed on PasswordId; an existing entry with the same id is overwritten.
     */
    public boolean saveLocalPassword(PasswordStruct password) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("REPLACE INTO tb_password(" +
                            "PasswordId,UserId,TimeCreate,Title,Password" +
                            ")values(" +
                            "?,?,?,?,?" +
                            ")",
                    new String[]{
                            Long.toString(password.PasswordId),
                            Long.toString(password.UserId),
                            Long.toString(password.TimeCreate),
                            password.Title,
                            password.Password,
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * REPLACE keyed on GoldDetailId; the bind values follow the column list order, which differs
     * from the table's own column order.
     */
    public boolean saveLocalGoldDetail(GoldDetailStruct goldDetail) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("REPLACE INTO tb_record_gold_detail(" +
                            "GoldDetailId,UserId,GoldDetailType,OldGold,NewGold,ChangeGold,TimeCreate,Content" +
                            ")values(" +
                            "?,?,?,?,?,?,?,?" +
                            ")",
                    new String[]{
                            Long.toString(goldDetail.GoldDetailId),
                            Long.toString(goldDetail.UserId),
                            Integer.toString(goldDetail.GoldDetailType),
                            Integer.toString(goldDetail.OldGold),
                            Integer.toString(goldDetail.NewGold),
                            Integer.toString(goldDetail.ChangeGold),
                            Long.toString(goldDetail.TimeCreate),
                            goldDetail.Content,
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the row stored under oldRemindId and then writes remind through saveLocalRemind
     * under the id the struct now carries. Example: a reminder saved locally as 4321 that now
     * carries 987654 ends with only the 987654 row. If both ids are equal, the row is deleted and
     * then written back.
     */
    public boolean updateLocalRemindAfterSubmit(RemindStruct remind, long oldRemindId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_remind where RemindId=?", new String[]{Long.toString(oldRemindId)});
            saveLocalRemind(remind);
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the note stored under oldNoteId, then saves the note under its current NoteId, so it
     * leaves the id range that getLocalNotesUnAddToServerList selects once its new id is 100000 or
     * more.
     */
    public boolean updateLocalNoteAfterSubmit(NoteStruct note, long oldNoteId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_note where NoteId=?", new String[]{Long.toString(oldNoteId)});
            saveLocalNote(note);
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same delete-then-save move as for reminders, applied to tb_password and keyed on PasswordId.
     */
    public boolean updateLocalPasswordAfterSubmit(PasswordStruct password, long oldPasswordId) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("DELETE FROM tb_password where PasswordId=?", new String[]{Long.toString(oldPasswordId)});
            saveLocalPassword(password);
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Picks a random id that no row of the chosen table uses yet: type 1 checks reminders, type 2
     * notes and type 3 passwords. It retries until a free id turns up, so the expected number of
     * tries grows as the table approaches 100000 rows. It returns 0 if an exception escapes.
     */
    public int getLocalFreeId(int type) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            while (true) {
                // Math.random() lies in [0, 1), so the product lies in [0, 100000) and the cast
                // truncates it to 0 through 99999. Example: 0.123456 gives 12345.6, which becomes
                // 12345.
                int id = ((int)(Math.random() * 100000)) % 100000;
                if (type == 2) {
                    cursor = db.rawQuery("SELECT * FROM tb_note where NoteId=?",
                            new String[]{
                                    Integer.toString(id)
                            });
                } else if (type == 1) {
                    cursor = db.rawQuery("SELECT * FROM tb_remind where RemindId=?",
                            new String[]{
                                    Integer.toString(id)
                            });
                } else if (type == 3) {
                    cursor = db.rawQuery("SELECT * FROM tb_password where PasswordId=?",
                            new String[]{
                                    Integer.toString(id)
                            });
                }
                // A row found means the id is taken, so only the cursor is closed and a new id is
                // drawn. A free id closes both the cursor and the database before it is returned.
                if (cursor.moveToFirst()) {
                    cursor.close();
                    continue;
                } else {
                    cursor.close();
                    db.close();
                    return id;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes only the HasDone column for this RemindId and leaves every other column as stored. An
     * unknown id updates nothing and still returns true.
     */
    public boolean saveLocalRemindFinishState(RemindStruct remind) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("update tb_remind set HasDone=? where RemindId=?",
                    new String[]{
                            Integer.toString(remind.HasDone ? 1 : 0),
                            Integer.toString(remind.RemindId),
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes only HasRead for the given MsgId, using the struct's current value (0 or 1) as is.
     */
    public boolean saveLocalMsgReadState(MsgStruct msg) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("update tb_msg set HasRead=? where MsgId=?",
                    new String[]{
                            Integer.toString(msg.HasRead),
                            Integer.toString(msg.MsgId),
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The update has no WHERE clause, so it renames every row in tb_user. saveLocalUser keeps that
     * table to the single local user.
     */
    public boolean modifyLoacalNikeName(String nikeName) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.execSQL("update tb_user set NikeName=?",
                    new String[]{
                            nikeName,
                    });
            db.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Creates tb_db_version on the given handle and inserts one row holding dbVersionStart. The
     * handle is not closed here because the caller owns it. If either statement throws, the rest
     * is skipped, the exception is printed and false is returned.
     */
    public boolean insertDbVersion(SQLiteDatabase db, int dbVersionStart) {
        try {
            db.execSQL("CREATE TABLE tb_db_version(Version INTEGER DEFAULT 0 NOT NULL)");
            db.execSQL("INSERT INTO tb_db_version(" +
                            "Version" +
                            ") values(" +
                            "?" +
                            ")",
                    new String[]{
                            Integer.toString(dbVersionStart)
                    });
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the welcome message with MsgId 1 and UserId 0, marked unread. TimeCreate is in
     * seconds: the milliseconds from Date are divided by 1000, so 5000 ms becomes 5. MsgId is the
     * primary key, so inserting it again into a table that already holds id 1 throws, and the
     * method returns false.
     */
    public boolean insertWelcomeMsg(SQLiteDatabase db) {
        try {
            MsgStruct msg = new MsgStruct();
            msg.MsgId = 1;
            msg.HasRead = 0;
            msg.UserId = 0;
            msg.TimeCreate = new Date().getTime() / 1000;
            msg.Content = "亲爱的用户，欢迎您使用《熊猫记事本》，我们将竭诚为您服务，为您提供更专业的时间管理!";
            msg.Title = "欢迎来到《熊猫记事本》";
            db.execSQL("INSERT INTO tb_msg(" +
                            "MsgId,UserId,HasRead,TimeCreate,Title,Content" +
                            ") values(" +
                            "?,?,?,?,?,?" +
                            ")",
                    new String[]{
                            Integer.toString(msg.MsgId),
                            Integer.toString(msg.UserId),
                            Integer.toString(msg.HasRead),
                            Long.toString(msg.TimeCreate),
                            msg.Title,
                            msg.Content,
                    });
            // Adds the message to DataMgr's in-memory list only when no entry there already has
            // MsgId 1. This keeps the list in step with the table without adding a duplicate when
            // a welcome message is already loaded.
            boolean hasMsgWelcome = false;
            for (int i = 0; i < DataMgr.get().MsgList.size(); i++) {
                if (DataMgr.get().MsgList.get(i).MsgId == 1) {
                    hasMsgWelcome = true;
                    break;
                }
            }
            if (hasMsgWelcome == false) {
                DataMgr.get().MsgList.add(msg);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
