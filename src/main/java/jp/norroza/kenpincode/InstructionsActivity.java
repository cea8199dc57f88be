/*
 * Scans an instruction QR code, validates it and loads its part lines into DetailTbl, then returns
 * the instruction number to the main screen. The code is read as comma-separated text: the
 * instruction number first, then pairs of part number and quantity. onActivityResult runs
 * checkInstractions (the pair count, then quantities from 1 to 99), and only after that runs
 * setDb, which empties the table and inserts each pair. Any failure shows an error and vibrates
 * instead of closing the screen. The worker code received from the main screen is only displayed.
 */
package jp.norroza.kenpincode;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 指示データを読み取る画面のActivityです
 * 画面を作成してイベント処理をします
 */
public class InstructionsActivity extends AppCompatActivity {


    /**
     *ZXINGを呼ぶ時に使用します
     */
    private final Integer REQUEST_CODE = 200;
    /**
     *メイン画面からの取得値です
     */
    private String _emno ="";

    /**
     *内部用 指示データです
     */
    private String _instructionsNo = "";

    /**
     * onCreate
     *
     * @param savedInstanceState
     * SaveInstanceSatate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        //パラメータの引数を取得します
        getParam();
        //取得パラメータをラベルへ表示させます
        showEmpNo();
        //イベント処理 設定
        setListener();
    }

    /**
     * ZXINGから戻った時の処理をします
     *
     * @param requestCode
     *  int requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //自分で設定した通知IDと一致した場合に感知します
        myLog("Instructions:","onActivityResult入った");

        // A failed check and a failed database write both keep this screen open with the error
        // shown, so the operator can scan another code.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // QR の情報を取得
            String contents = intent.getStringExtra(MainActivity.ZXING_SCAN_DATA);
            //デバッグ
            myLog("Instructions:", contents);
            //データ確認 下記条件があります
            //  QR無効値を読み込んでエラーが出る。
            //  再度、正しい有効値を読み込んだ場合→問題なく動作すること。
            //１．フォーマットエラーで表示を行う。
            //２．数量値がエラーで表示を行う。（数値でない値が１つ）
            //３．カンマエリアがエラーで表示を行う。(カンマが無いやエリアチェックが合わない場合)
            if (checkInstractions(contents)) {
                if (setDb(contents)) {
                    //Intnetに登録して返ります
                    Intent intentm = new Intent();                          //呼び元へインテント=メインアクティビティ
                    // _instructionsNo holds ary[0] at this point, so the main screen receives only
                    // the instruction number, not the whole scanned text.
                    intentm.putExtra(MainActivity.INSTRUCTIONS_NO, _instructionsNo);
                    setResult(RESULT_OK, intentm);
                    finish();
                } else {
                    showErrosMsg();
                }
            } else {
                showErrosMsg();
            }
        }
    }

    /**
     * 画面項目のイベントを設定します
     */
    private void setListener(){
        // 「戻る」ボタン

        findViewById(R.id.buttonInstructions1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //バーコードの読み取りはもういい
                //メイン画面へ何もせずに返ります
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // 「読み取り」ボタンを押したときの処理
        findViewById(R.id.buttonInstructions2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //再試行の為にエラーメッセージをクリアします
                ((TextView) findViewById(R.id.textViewInstructions4)).setText("");

                //ZXING画面へ飛びバーコード読み取りします
                //そして情報処理はonActivityResultへ
                //否、戻ってくるのです
                Intent intent = new Intent(getApplication(), ZxingActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });

    }

    /**
     * パラメータを取得します
     */
    private void getParam() {
        Intent intent = getIntent();
        //メイン画面からの呼び出しになる
        _emno = intent.getStringExtra(MainActivity.EMP_NO);
    }

    /**
     * ラベルへ取得パラメータを表示させます
     */
    private void showEmpNo() {
        ((TextView) findViewById(R.id.textViewInstructions3)).setText(getString(R.string.common_msg2)+ _emno);
    }

    /**
     * QRコードの読み取りデータを解析して妥当性をチェックします
     *
     * @param contents
     * 読み取りデータ
     * @return
     * boolean 結果
     */
    private boolean checkInstractions(String contents) {

        //１．フォーマットエラーで表示を行う。
        if (!checkAryLengs(contents)) {
            // Returning here means checkInt never sees a code with an even element count, which
            // its index loop depends on.
            myLog("checkInstractions:", "要素数でエラー");
            return false;
        }

        //２．数量値がエラーで表示を行う。（数値でない値が１つ）
        if (!checkInt(contents)) {
            myLog("checkInstractions:", "数量でエラー");
            return false;
        }

        return true;
    }

    /**
     * 分割読み取りデータの数値データ妥当性チェックを行います
     *
     * @param contents
     * 読み取りデータ
     * @return
     */
    private boolean checkInt(String contents) {
        //対処文字列をカンマで分割
        String ary[] = contents.split(",", 0);

        //数量(偶数位置)の値のみ確認します。
        int aryLegth = ary.length;
        boolean checkResult = true;
        // Quantities sit at even indexes 2, 4 and so on. Since checkAryLengs guaranteed an odd
        // length, the last even index is the length minus 1. For "I1,P1,5,P2,10" the length is 5,
        // so indexes 2 and 4 (5 and 10) are checked and the loop stops at 6.
        for (int iPos = 2; iPos <= aryLegth; iPos += 2) {
            myLog("Instructions:", "checkInt:" + ary[iPos]);
            //数量エラーチェック処理
            try {
                int checkInt = Integer.parseInt(ary[iPos]);
                // A value outside 1 to 99, or text that does not parse, marks the whole code
                // invalid, but the loop still visits every quantity.
                if (checkInt >= 1 && checkInt <= 99) {
                    //エラーではない
                } else {
                    checkResult = false;
                    myLog("Instructions:", "checkInt:1～99以外");
                }
            } catch (Exception e) {
                checkResult = false;
            }
        }

        return checkResult;
    }

    /**
     * 分割読み取りデータの要素数妥当性チェックを行います
     *
     * @param contents
     * 読み取りデータ
     * @return
     */
    private boolean checkAryLengs(String contents) {

        //対処文字列をカンマで分割
        String ary[] = contents.split(",", 0);
        // split with limit 0 drops trailing empty strings, so "I1,P1,5,," splits into 3 elements
        // and is judged as one pair.
        int aryLegth = ary.length;
        myLog("Instructions:", "checkAryLengs配列要素=" + aryLegth);
        //３未満は確定エラー
        if (aryLegth < 3) {
            myLog("Instructions:", "checkAryLengs配列要素3未満");
            return false;
        }

        // After the instruction number, the remaining elements must form part and quantity pairs:
        // length 5 gives (5-1)%2 = 0 and passes, while length 4 gives 1 and fails.
        int chkMod = (aryLegth - 1) % 2;
        myLog("Instructions:", "checkAryLengsあまり=" + chkMod);
        //指示番号を除いた要素数が奇数でエラー
        if (chkMod != 0) {
            return false;
        }

        // The instruction number is stored only once the count is valid, so a code rejected here
        // does not overwrite it.
        _instructionsNo = ary[0];
        return true;
    }

    /**
     * 問題なければ指示DBへインサートします
     *
     * @param contents
     * 読み取りデータ
     * @return
     */
    private boolean setDb(String contents) {

        boolean errFlg = false;
        //対処文字列をカンマで分割
        String ary[] = contents.split(",", 0);
        _instructionsNo = ary[0];

        int aryLegth = ary.length;

        DatabaseHelper helper = new DatabaseHelper(InstructionsActivity.this);
        SQLiteDatabase db = helper.getWritableDatabase();    //get writerable
        //値チェックなんか関係ない先ずは全件削除を行う
        String sql = "DELETE FROM " + "DetailTbl" + ";";
        myLog( " Instructions:", "SQL:" + sql);
        try {
            // Every row is deleted before the inserts, so DetailTbl only ever holds the part lines
            // of the most recently accepted instruction, which PartsNoActivity then searches.
            db.execSQL(sql);

        } catch (Exception e) {
            errFlg = true;
            // When the delete fails, the database is closed here and the method returns false
            // before the insert loop runs.
            db.close();
        }
        if (errFlg) {
            myLog( " Instructions:", "SQL失敗:");
            return false;
        }
        // This is the same pair walk as in checkInt; Integer.parseInt below cannot throw because
        // checkInt has already accepted every quantity.
        for (int iPos = 2; iPos <= aryLegth; iPos += 2) {
            myLog("Instructions:", "checkInt:" + ary[iPos]);
            //数量
            int checkInt = Integer.parseInt(ary[iPos]);

            //部品番号
            String partno = ary[iPos - 1];
            try {
                // rqty is left out of the insert, so each new row starts with a completed quantity
                // of 0.
                sql = "INSERT INTO " + "DetailTbl" + "(" + "pno" + ","
                        + "sqty" + ")"
                        + "VALUES"
                        + "(?,?);";
                myLog(" Instructions:", "SQL:" + sql);
                // A part number that appears twice in the code breaks the pno primary key, so
                // execSQL throws and the loop stops with the flag set.
                db.execSQL(sql, new Object[]{partno, checkInt});
            } catch (Exception e) {
                myLog(" Instructions:", e.toString());
                errFlg = true;
            }

            if (errFlg) {
                myLog( " Instructions:", "SQL失敗:");
                break;
            }
        }
        // Closing here covers both the normal end of the loop and the break after a failed insert;
        // the result is true only when no statement failed.
        db.close();

        return !errFlg;

    }

    /**
     * 画面項目へエラーメッセージを表示させます
     */
    private void showErrosMsg() {
        ((TextView) findViewById(R.id.textViewInstructions4)).setText(getString(R.string.instructions_msg3));
        Vibrator vibrator;
        try {
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // The three-second vibration marks an error, much longer than the 200 ms used on
                // the completion screen; exceptions from the vibrator service are ignored.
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
