/*
 * Scans a part number and accepts it only if it is a line of the current instruction in DetailTbl
 * with quantity still left to inspect. The worker code and instruction number from the main screen
 * are only shown on labels. On a scan, existPno looks the code up and fills either _instQty and
 * _rsltQty or _errMsg. The result handler then either returns the part and both quantities to the
 * main screen, or shows the error and vibrates. A long press on the return button cancels, and a
 * third button opens RemainingActivity without expecting a result.
 */
package jp.norroza.kenpincode;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 部品番号を読み取る画面のActivityです
 * 画面を作成してイベント処理をします
 */
public class PartsNoActivity extends AppCompatActivity {


    /**
     * ZXINGを呼ぶ時に使用します
     */
    private final Integer REQUEST_CODE = 200;
    /**
     *メイン画面からの取得値です
     */
    /**
     * EMP_NO
     */
    private String _emno ="";
    /**
     * INSTRUCTIONS_NO
     */
    private String _instructions ="";


    /**
     * 部品番号で受け取り変数
     */
    private int _instQty = 0;
    /**
     * 部品番号で受け取り変数
     */
    private int _rsltQty = 0;
    /**
     * 部品番号で受け取り メッセージ変数
     */
    private String _errMsg = "";


    /**
     * onCreate
     *
     * @param savedInstanceState
     * SaveInstanceSatate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parts_no);

        //パラメータの引数を画面に取得します
        showIntentData();
        //イベント処理 設定
        setListener();
    }


    /**
     * ZXINGから戻った時の処理をします
     *
     * @param requestCode
     * int requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //自分で設定した通知IDと一致した場合に感知します
        myLog("PartsNo:","onActivityResult入った");

        // Only a scanner result with request code 200 and RESULT_OK is handled; after an error the
        // screen stays open for another scan.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // QR の情報を取得
            String contents = intent.getStringExtra(MainActivity.ZXING_SCAN_DATA);
            //デバッグ
            myLog("PartsNo:", contents);
            //有効値をメイン画面に返します
            if (existPno(contents)) {
                Intent intentm = new Intent();                          //呼び元へインテント=メインアクティビティ
                // The scanned text itself is returned as the part number, since it equals the pno
                // of the row that matched.
                intentm.putExtra(MainActivity.PARTS_NO, contents);      //コンテツ
                intentm.putExtra(MainActivity.INST_QUANTITY, _instQty);  //指示数
                intentm.putExtra(MainActivity.RSLT_QUANTITY, _rsltQty); //検品数
                setResult(RESULT_OK, intentm);
                finish();
            } else {
                showErrosMsg(_errMsg);
            }
        }

    }

    /**
     * 画面項目のイベントを設定します
     */
    private void setListener() {
        // 「戻る」ボタン ロングクリック

        findViewById(R.id.buttonPartsNo1).setOnLongClickListener(new View.OnLongClickListener(){
            // Return needs a long press on this screen; cancelling makes MainActivity reopen the
            // instruction screen, where a new scan replaces DetailTbl.
            @Override
            public boolean onLongClick(View view) {
                //バーコードの読み取りはもういい
                //メイン画面へ何もせずに返ります
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                return true;
            }
        });

        // 「読み取り」ボタンを押したときの処理
        findViewById(R.id.buttonPartsNo2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ZXING画面へ飛びバーコード読み取りします
                //そして情報処理はonActivityResultへ
                //否、戻ってくるのです
                Intent intent = new Intent(getApplication(), ZxingActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });

        // 「残り」ボタンを押したときの処理
        findViewById(R.id.buttonPartsNo3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //残り画面へ飛びます
                Intent intent = new Intent(PartsNoActivity.this, RemainingActivity.class);
                // This screen is started without a request code, so closing it never reaches
                // onActivityResult and this screen resumes as it was.
                startActivity(intent);

            }
        });

    }

    /**
     * インテント受け取りデータを画面に表示する
     */
    private void showIntentData() {

        Intent intent = getIntent();
        _emno = intent.getStringExtra(MainActivity.EMP_NO);
        _instructions = intent.getStringExtra(MainActivity.INSTRUCTIONS_NO);
        String msg = getString(R.string.common_msg2) + _emno;
        ((TextView) findViewById(R.id.textViewPartsNo3)).setText(msg);
        msg = getString(R.string.common_msg3) + _instructions;
        ((TextView) findViewById(R.id.textViewPartsNo4)).setText(msg);
    }

    /**
     * 部品番号存在をチェックします
     *
     * @param contents
     * @return
     */
    private boolean existPno(String contents) {
        //該当部品番号が読み取りデータと一致しているか
        DatabaseHelper helper = new DatabaseHelper(PartsNoActivity.this);
        // The connection is closed in the finally block, which runs on every return path below.
        SQLiteDatabase db = helper.getWritableDatabase();    //get writerable
        String sql = "SELECT " + "pno" + "," + "sqty" + "," + "rqty";
        sql += " FROM " + "DetailTbl";
        sql += " WHERE " + "pno" + " = ?;";

        String foundPno = "";

        // try-with-resources closes the cursor. Because pno is the primary key, at most one row
        // matches, and the loop leaves that row's values in pno, sqty and rqty.
        try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contents)})) {
            //キーで一致させてるのだが・・・テストのではうんでリード行うか
            String pno = "";
            int sqty = 0;
            int rqty = 0;
            while (cursor.moveToNext()) {
                foundPno = "";
                pno = cursor.getString(cursor.getColumnIndex("pno"));
                sqty = cursor.getInt(cursor.getColumnIndex("sqty"));
                rqty = cursor.getInt(cursor.getColumnIndex("rqty"));
                myLog("PartsNo:", "見つかった:" + pno + ":" + sqty + ":" + rqty);
                foundPno = pno;

            }
            // foundPno keeps its initial value when no row matched, which gives partsno_msg4. With
            // sqty 5, for example: rqty 0 is accepted as (5, 0); rqty 5 equals sqty and is
            // rejected with partsno_msg5; rqty 3 falls through and is accepted as (5, 3).
            if (foundPno.equals("")) {

                _errMsg = getString(R.string.partsno_msg4);
                return false;
            } else {
                //  部品番号読み込みマーク
                //未報告rqty0
                if (rqty == 0) {
                    _instQty = sqty;
                    _rsltQty = rqty;
                    return true;
                }
                //実績と指示数が同じ(未報告が０)厳しい
                if (sqty == rqty) {
                    // A rejection leaves _instQty and _rsltQty untouched; the caller reads them
                    // only after a true result.
                    _errMsg = getString(R.string.partsno_msg5);
                    return false;
                }
                //実績<指示 内容的には同じだが
                _instQty = sqty;
                _rsltQty = rqty;
                return true;
            }
        } finally {
            db.close();
        }
    }

    /**
     * 画面項目へエラーメッセージを表示させます
     *
     * @param errMessage
     * String errMessage エラーメッセージ
     */
    private void showErrosMsg(String errMessage) {
        ((TextView) findViewById(R.id.textViewPartsNo5)).setText(errMessage);
        Vibrator vibrator;
        try {
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // The three-second vibration signals the error; exceptions from the vibrator
                // service are ignored so the message still shows.
                vibrator.vibrate(3000);
            }
        } catch (Exception e) {
        }

    }


    /**
     * ログを出力する(ログを出力しない)
     *
     * @param str1
     * @param str2
     */
    private void myLog(String str1, String str2) {
    }

    /**
     * バックキーを押しても何もしない
     */
    @Override
    public void onBackPressed() {
    }


}
