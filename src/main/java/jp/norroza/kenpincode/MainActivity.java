/*
 * Drives the inspection workflow as a chain of screens, each started for a result, using request
 * codes 101 to 104 for the worker code, instruction, part number and quantity screens.
 * onActivityResult stores what each screen returns in the fields and starts the next screen: a
 * success moves forward, and a cancel returns to an earlier screen. A success on the quantity
 * screen loops back to part scanning for the next part. The fields carry the worker code, the
 * instruction number and the current part data between screens, and the public string constants
 * are the extra keys shared with the other screens.
 */
package jp.norroza.kenpincode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * このクラスはメインActivityです
 * 画面を作成してイベント処理をします
 */
public class MainActivity extends AppCompatActivity {

    /**
     * 戻りパラメータ名の指定
     */
    public static final String ZXING_SCAN_DATA = "ZXING_SCAN_DATA";
    /**
     * 戻りパラメータ名の指定
     */
    public static final String EMP_NO = "EMP_NO";
    /**
     * 戻りパラメータ名の指定
     */
    public static final String INSTRUCTIONS_NO = "INSTRUCTIONS_NO";
    /**
     * 戻りパラメータ名の指定
     */
    public static final String PARTS_NO = "PARTS_NO";
    /**
     * 戻りパラメータ名の指定
     */
    public static final String INST_QUANTITY = "INST_QUANTITY";
    /**
     * 戻りパラメータ名の指定
     */
    public static final String RSLT_QUANTITY = "RSLT_NO";
    /**
     * 戻りパラメータ名の指定
     */
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    private int _scanCount = 0;
    /**
     * 作業員コードの受け渡し(ZXINGを使うので、ここに受け取るのです)
     */
    private String _empNo = "";
    /**
     * 受け渡し内部用の指示データです(DBに渡すのではない)
     */
    private String _instructions = "";
    /**
     * 受け渡し内部用の部品番号です(DBに渡すのではない)
     */
    private String _partsNo = "";
    /**
     * 受け渡し内部用の指示数です(DBに渡すのではない)
     */
    private int _instQty = 0;
    /**
     * 受け渡し内部用の既実績報告数です(DBに渡すのではない)
     */
    private int _rsltQty = 0;

    /**
     * バイブをONします
     */
    public final static boolean VIBRATOR = true;


    /**
     * onCreate
     * 初期処理
     *
     * @param savedInstanceState
     * SaveInstanceSatate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //イベント処理 設定
        setListener();

    }

    /**
     * 子画面から戻ってきた時の処理をします
     * 子画面への引数渡しはそれぞれ子画面のonCreate内で受け取ります
     *
     * @param requestCode
     * int requestCode
     * @param intent
     * @param resultCode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //自分で設定した通知IDと一致した場合に感知します
        myLog("MainActv:","onActivityResult戻った");

        // By code: 101 OK starts the instruction screen and 101 cancel stays here; 102 OK starts
        // part scanning and 102 cancel reopens the worker code screen; 103 OK starts the quantity
        // screen and 103 cancel reopens the instruction screen; 104 OK scans another part and any
        // other 104 result reopens the instruction screen.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    //Empnoからの返却値になる
                    this._empNo = intent.getStringExtra(EMP_NO);
                    // The worker code is kept exactly as scanned; it only has to be set before
                    // showInstructions passes it on.
                    myLog("MainActv:", "onActivityResult:担当者コード = " + this._empNo);
                    showInstructions();

                } else {
                    myLog("MainActv:", "onActivityResult:担当者コード キャンセル");

                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    this._instructions = intent.getStringExtra(INSTRUCTIONS_NO);
                    myLog("MainActv:", "onActivityResult:指示データ:" + _instructions);
                    showReadPartsNo();

                } else {
                    myLog("MainActv:", "onActivityResult:指示データ キャンセル");
                    showEmpNoActivity();
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    myLog("MainActv:", "onActivityResult:部品番号読取完了");
                    this._partsNo = intent.getStringExtra(PARTS_NO);
                    // A missing quantity extra reads as 0; PartsNoActivity sends the instructed
                    // and already-completed quantities from the DetailTbl row it matched.
                    this._instQty = intent.getIntExtra(INST_QUANTITY, 0);
                    this._rsltQty = intent.getIntExtra(RSLT_QUANTITY, 0);
                    myLog("MainActv:", "onActivityResult:部品番号:" + _partsNo);
                    myLog("MainActv:", "onActivityResult:指示数:" + _instQty);
                    myLog("MainActv:", "onActivityResult:実績数:" + _rsltQty);
                    showInpQtr();

                } else {
                    myLog("MainActv:", "onActivityResult:部品番号 キャンセル");
                    showInstructions();
                }
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    myLog("MainActv:", "onActivityResult:再び部品番号読取");
                    // _empNo and _instructions are kept, so the part screen reopens with the same
                    // worker and instruction; _partsNo and the quantities are replaced on the next
                    // 103 result.
                    showReadPartsNo();

                } else {
                    myLog("MainActv:", "onActivityResult:強制か完了:" + _empNo);
                    // Going back to the instruction screen means the next accepted instruction
                    // code empties DetailTbl and reloads it.
                    showInstructions();
                }
                break;
            default:
                myLog("MainActv:", "default:" + requestCode);
                break;
        }
    }

    /**
     * 画面項目のイベントを設定します
     */
    private void setListener() {

        // Only this button starts the chain; each following screen in the chain is opened from
        // onActivityResult.
        findViewById(R.id.buttonMain1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showEmpNoActivity();
            }
        });

        // Closing the app takes a long press, because the back key is ignored on this screen.
        findViewById(R.id.buttonMain2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MainActivity.this.finish();
                return true;
            }
        });
        // 「ホームページ」ボタンを押したときの処理
        findViewById(R.id.buttonMain3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both link buttons hand a URL to whatever app handles ACTION_VIEW, typically a
                // web browser.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
                MainActivity.this.startActivity(i);
            }
        });
        // 「使用ライブラリ」ボタンを押したときの処理
        findViewById(R.id.buttonMain4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/zxing"));
                MainActivity.this.startActivity(i);
            }
        });
    }

    /**
     * EmpNodialog画面を起動します
     */
    private void showEmpNoActivity() {
        Intent intent = new Intent(getApplication(), EmpNoActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Instructionsdialog画面を起動します
     */
    private void showInstructions() {
        Intent intent = new Intent(getApplication(), InstructionsActivity.class);
        // Each screen receives the values gathered so far as extras and reads them in its own
        // onCreate; the request code passed alongside selects the matching case in
        // onActivityResult.
        intent.putExtra(EMP_NO, _empNo);
        startActivityForResult(intent, 102);
    }

    /**
     * PartsNodialog画面を起動します
     */
    private void showReadPartsNo() {
        Intent intent = new Intent(getApplication(), PartsNoActivity.class);
        intent.putExtra(EMP_NO, _empNo);
        intent.putExtra(INSTRUCTIONS_NO, _instructions);
        startActivityForResult(intent, 103);
    }

    /**
     * Quantitydialog画面を起動します
     */
    private void showInpQtr() {
        Intent intent = new Intent(getApplication(), QuantityActivity.class);
        intent.putExtra(EMP_NO, _empNo);
        intent.putExtra(INSTRUCTIONS_NO, _instructions);
        intent.putExtra(PARTS_NO, _partsNo);
        intent.putExtra(INST_QUANTITY, _instQty);
        intent.putExtra(RSLT_QUANTITY, _rsltQty);
        // The quantity screen receives everything gathered so far: the worker code, the
        // instruction, the part number and both quantities from the part lookup.
        startActivityForResult(intent, 104);
    }

    /**
     * ログを出力します(ログを出力しない)
     *
     * @param str1
     * @param str2
     */
    private void myLog(String str1, String str2) {
    }

    /**
     * バックキーを押しても何もしないようにします
     */
    @Override
    public void onBackPressed() {
    }

}
