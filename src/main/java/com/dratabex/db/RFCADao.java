/*
 * Stores the handheld's local data in the SQLite database rfca.db: login history, the lot's
 * spaces, parking records and notifications. Each method opens the database through the shared
 * helper on demand, so calls need no set-up order beyond constructing the DAO with any Context. A
 * record whose endtime is null or empty counts as open. replaceSpaces, updateSpaceState and the
 * OPEN_CHARGE query all work on that rule, and only open records are ever deleted.
 */
package com.dratabex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratabex.charge.model.Charge;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.set.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RFCADao {
    /**
     * Picks the newest open record of one space. starttime is compared as text, which is
     * chronological for fixed-width forms such as yyyy-MM-dd HH:mm:ss; for equal starttimes the
     * later-inserted row, with the higher rowid, wins.
     */
    private static final String OPEN_CHARGE = "SELECT * FROM charge WHERE spaces=? AND (endtime IS NULL OR endtime='')"
            + " ORDER BY starttime DESC, rowid DESC LIMIT 1";
    private final SQLiteOpenHelper helper;

    public RFCADao(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "rfca.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The tables have no foreign keys; charge and spaces are linked only by the spaces
                // text, and only spaces.spaces is a primary key.
                db.execSQL("CREATE TABLE user (username TEXT, logintime INTEGER)");
                db.execSQL("CREATE TABLE spaces (spaces TEXT PRIMARY KEY, plate TEXT, spacestate TEXT, parkname TEXT)");
                db.execSQL("CREATE TABLE charge (id TEXT, spaces TEXT, plates TEXT, parkname TEXT, starttime TEXT,"
                        + " endtime TEXT, totalfees TEXT, time TEXT, spacestate TEXT, chargestate TEXT, payway TEXT,"
                        + " photourl TEXT)");
                db.execSQL("CREATE TABLE notify (spaces TEXT, state TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insertUser(String userName) {
        ContentValues values = new ContentValues();
        values.put("username", userName);
        // Every login appends a row, so the table is a history; queryUserByNewTime reads the
        // newest one.
        values.put("logintime", System.currentTimeMillis());
        helper.getWritableDatabase().insert("user", null, values);
    }

    /**
     * 最近一次登录的用户
     */
    public UserInfo queryUserByNewTime() {
        // rowid breaks ties between logins in the same millisecond; an empty table gives null.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT username FROM user ORDER BY logintime DESC, rowid DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? new UserInfo(cursor.getString(0)) : null;
        }
    }

    /**
     * 以服务器下发的车位替换本车场的车位，并写入有车车位的当前停车记录
     */
    public void replaceSpaces(String parkname, List<SpacesInfo> spaces, List<Charge> charges) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Everything below runs in one transaction: if any step throws, endTransaction without
        // setTransactionSuccessful rolls back and the old spaces and records stay.
        db.beginTransaction();
        try {
            db.delete("spaces", null, null);
            // Only open records are cleared; closed ones, which have an endtime, are kept and are
            // not touched by the new data.
            db.delete("charge", "endtime IS NULL OR endtime=''", null);
            for (SpacesInfo s : spaces) {
                ContentValues values = new ContentValues();
                values.put("spaces", s.getSpaces());
                values.put("plate", s.getPlate());
                values.put("spacestate", s.getSpacestate());
                values.put("parkname", parkname);
                // insert returns -1 instead of throwing on a constraint failure, so a duplicated
                // space number from the server keeps only its first row.
                db.insert("spaces", null, values);
            }
            for (Charge c : charges) {
                ContentValues values = new ContentValues();
                values.put("id", c.getId());
                values.put("spaces", c.getSpaces());
                values.put("plates", c.getPlates());
                values.put("parkname", parkname);
                values.put("starttime", c.getStarttime());
                // Records are written without endtime, so each one counts as open for OPEN_CHARGE.
                values.put("spacestate", "1");
                values.put("photourl", c.getPhotourl());
                db.insert("charge", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<SpacesInfo> querySpaces() {
        List<SpacesInfo> list = new ArrayList<>();
        // Sorted as text, so A10 comes before A2, while zero-padded numbers such as A002 and A010
        // keep numeric order; an empty table gives an empty list.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT spaces, plate, spacestate FROM spaces ORDER BY spaces", null)) {
            while (cursor.moveToNext()) {
                list.add(new SpacesInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return list;
    }

    /**
     * 车位当前（未结束）的停车记录，没有时返回 null
     */
    public Charge queryChargeBySpaces(String spaces) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(OPEN_CHARGE, new String[]{spaces})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Charge charge = new Charge();
            charge.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
            charge.setSpaces(cursor.getString(cursor.getColumnIndexOrThrow("spaces")));
            charge.setPlates(cursor.getString(cursor.getColumnIndexOrThrow("plates")));
            charge.setParkname(cursor.getString(cursor.getColumnIndexOrThrow("parkname")));
            charge.setStarttime(cursor.getString(cursor.getColumnIndexOrThrow("starttime")));
            charge.setEndtime(cursor.getString(cursor.getColumnIndexOrThrow("endtime")));
            charge.setTotalfees(cursor.getString(cursor.getColumnIndexOrThrow("totalfees")));
            charge.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
            charge.setSpacestate(cursor.getString(cursor.getColumnIndexOrThrow("spacestate")));
            charge.setChargestate(cursor.getString(cursor.getColumnIndexOrThrow("chargestate")));
            charge.setPayway(cursor.getString(cursor.getColumnIndexOrThrow("payway")));
            charge.setPhotourl(cursor.getString(cursor.getColumnIndexOrThrow("photourl")));
            return charge;
        }
    }

    /**
     * 与 queryChargeBySpaces 同一条记录，只含 id 和 photourl
     */
    public Charge selectSpacesChargeIDAndPhotoUrl(String spaces) {
        // Returns null when the space has no open record; otherwise a new Charge with every other
        // field left null.
        Charge full = queryChargeBySpaces(spaces);
        if (full == null) {
            return null;
        }
        Charge charge = new Charge();
        charge.setId(full.getId());
        charge.setPhotourl(full.getPhotourl());
        return charge;
    }

    public String queryParknameBySpaces(String spaces) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT parkname FROM spaces WHERE spaces=?", new String[]{spaces})) {
            // spaces is the primary key, so at most one row matches; an unknown space gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void insertNotify(String spaces, String state) {
        ContentValues values = new ContentValues();
        values.put("spaces", spaces);
        values.put("state", state);
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insert("notify", null, values);
    }

    /**
     * 车辆入场：车位置为有车，并新增停车记录（id 为服务器返回的 recordid）
     */
    public void updateSpaceState(String spaces, String recordid, String intime) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues state = new ContentValues();
        state.put("spacestate", "1");
        // For an unknown space the update changes no row, and the record below is still inserted,
        // with parkname null.
        db.update("spaces", state, "spaces=?", new String[]{spaces});
        ContentValues charge = new ContentValues();
        charge.put("id", recordid);
        charge.put("spaces", spaces);
        charge.put("parkname", queryParknameBySpaces(spaces));
        charge.put("starttime", intime);
        charge.put("spacestate", "1");
        // The record has no endtime, so it becomes the space's open record. An older open record
        // of the same space stays in the table, and OPEN_CHARGE picks between them by starttime.
        db.insert("charge", null, charge);
    }
}
