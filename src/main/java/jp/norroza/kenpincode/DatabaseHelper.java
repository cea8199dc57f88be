/*
 * Opens the local SQLite file that holds the part lines of one inspection instruction, and creates
 * its single table DetailTbl on first use. Each row is keyed on the part number and carries the
 * instructed quantity and an already-completed quantity, both defaulting to 0.
 */
package jp.norroza.kenpincode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBのラッパーです
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * データーベースのファイル名と版数
     */
    private static final String DATABASE_NAME = "shijidb.db";
    /**
     * An existing database runs onCreate only once, so a change to crtTbl reaches it only if this
     * number is raised and onUpgrade handles the change.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * この関数はDBの初回作成時に呼ばれます
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //ここはクリエートテーブル関数
        crtTbl(db);
    }

    /**
     * 処理しません
     *
     * @param db
     * @param oldVersion
     * @param NewVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int NewVersion) {
    }

    /**
     * 検品数量用テーブルを作成します
     *
     * @param db
     */
    private void crtTbl(SQLiteDatabase db) {
        myLog("crtTbl:", "IN");

        //DetailTbl検品数量用回答DBテーブル
        String sql = "CREATE TABLE " + "DetailTbl" + " (";
        // Because pno is the primary key, each part number can be stored once, and inserting a
        // duplicate makes the statement fail.
        sql += "pno" + " TEXT PRIMARY KEY,";   //部品番号
        sql += "sqty" + " integer default 0,"; //検品数量
        sql += "rqty" + " integer default 0"; //完了済み数量
        sql += ");";
        myLog("DatabaseHelper:", "crtTbl:" + sql);
        db.execSQL(sql);

    }

    /**
     * ログ(ログを出力しない)
     *
     * @param str1
     * @param str2
     */
    private void myLog(String str1, String str2) {
    }

}
