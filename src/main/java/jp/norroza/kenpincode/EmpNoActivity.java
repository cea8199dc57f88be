/*
 * Lets the operator scan a worker code and hands it back to the main screen. The read button
 * starts ZxingActivity with request code 200. onActivityResult reacts only to that code with
 * RESULT_OK and returns the scanned text under MainActivity.EMP_NO. The return button sends
 * RESULT_CANCELED. Because the back key is ignored, the return button and a successful scan are
 * the only ways to leave.
 */
package jp.norroza.kenpincode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 担当者コードを読み取る画面のActivityです
 * 画面を作成してイベント処理をします
 */
public class EmpNoActivity extends AppCompatActivity {

    /**
     *ZXINGを呼ぶ時に使用します
     */
    private final Integer REQUEST_CODE = 200;

    /**
     *
     * @param savedInstanceState
     * SaveInstanceSatate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_no);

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
        myLog("EmpNo:", "onActivityResult入った");

        // A cancelled scan, or a result for another request code, changes nothing and leaves this
        // screen open so the operator can scan again.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // QR の情報を取得
            String contents = intent.getStringExtra(MainActivity.ZXING_SCAN_DATA);
            //デバッグ
            myLog("EmpNo:", contents);
            //有効値をメイン画面に返します
            Intent intentm = new Intent();                          //呼び元へインテント=メインアクティビティ
            // The scanned text is passed on without any check; MainActivity stores it as the
            // worker code and forwards it to the instruction screen.
            intentm.putExtra(MainActivity.EMP_NO, contents);
            setResult(RESULT_OK, intentm);
            finish();
        }

    }

    /**
     * 画面項目のイベントを設定します
     */
    private void setListener() {
        // 「戻る」ボタン

        findViewById(R.id.buttonEmpNo1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //バーコードの読み取りはもういい
                //メイン画面へ何もせずに返ります
                Intent intent = new Intent();
                // MainActivity only logs a cancel from this screen, so the operator lands back on
                // the main screen.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // 「読み取り」ボタンを押したときの処理
        findViewById(R.id.buttonEmpNo2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ZXING画面へ飛びバーコード読み取りします
                //そして情報処理はonActivityResultへ
                //否、戻ってくるのです

                Intent intent = new Intent(getApplication(), ZxingActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });

    }

    /**
     * バックキーを押しても何もしない
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * ログを出力する(ログを出力しない)
     *
     * @param str1
     * @param str2
     */
    private void myLog(String str1, String str2) {
    }

}
