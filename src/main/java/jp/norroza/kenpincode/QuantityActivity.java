/*
 * Takes a counted quantity for one part number passed in by the launching screen, checks it
 * against what is still outstanding, and adds it to that part's stored result in DetailTbl.
 * onCreate loads the intent extras into fields and then wires the buttons and the keyboard's done
 * action. On done, checkQtr either stores the valid number in _qty or puts a message in _errMsg.
 * On success updateRslt writes _qty and recCnt counts the rows still unfinished. With none left, a
 * completion screen is started and this screen ends as cancelled once it returns; otherwise it
 * ends with RESULT_OK.
 */
package jp.norroza.kenpincode;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class QuantityActivity extends AppCompatActivity {
    private String _emno = "";
    private String _instructions = "";
    private String _pno = "";
    /**
     * Instructed quantity and the result already recorded, both read from the intent; their
     * difference is the largest input checkQtr accepts.
     */
    private int _instQty =0;
    private int _rsltQty = 0;
    /**
     * Text of the last validation failure, shown by showErrMsg; it stays empty until checkQtr
     * first fails.
     */
    private String _errMsg = "";
    /**
     * Quantity accepted by the last successful checkQtr call, added to rqty by updateRslt.
     */
    private int _qty = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quantity);
        // Hides the error line before any input; _errMsg is still empty at this point.
        showErrMsg(false);
        showIntentData();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myLog("QuantityActivity:", "onActivityResult入った");
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void setListener() {
        Button btn1 = findViewById(R.id.buttonQuantity1);
        // A long press, not a tap, leaves the screen without recording anything.
        btn1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                return true;
            }
        });

        Button btn3 = findViewById(R.id.buttonQuantity3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of outstanding rows; this screen stays underneath and is showing
                // again when that list closes.
                Intent intent = new Intent(QuantityActivity.this, RemainingActivity.class);
                startActivity(intent);
            }
        });

        EditText txt1 = findViewById(R.id.editTextNumberQuantity1);
        txt1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                myLog("QuantityActivity","onEditorAction:actionId = " + actionId + " event = " + (event==null?"null":event));
                // Only the keyboard's done action submits; other actions and hardware key events
                // go straight to the return.
                if (actionId==EditorInfo.IME_ACTION_DONE) {
                    myLog("QuantityActivity","ソフトキー ENT");
                    if (checkQtr()) {
                        //入力があったので進める
                        myLog("QuantityActivity","入力有り");
                        showErrMsg(false);
                        updateRslt();
                        // Counted after the update, so a row whose rqty has just reached sqty is
                        // already left out.
                        int recCnt = recCnt();
                        if (recCnt==0) {
                            showCompleted();
                        }
                        else {
                            // Rows remain, so the caller receives RESULT_OK with no extras.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    else {
                        //入力エラーなのでエラーメッセージを出す
                        showErrMsg(true);
                    }

                }
                return false; //イベント処理は終わっていないのでfalseを返す
            }
        });
    }

    private void showIntentData() {
        //intentデータを表示する
        Intent intent = getIntent();
        _emno = intent.getStringExtra(MainActivity.EMP_NO);
        _instructions = intent.getStringExtra(MainActivity.INSTRUCTIONS_NO);
        _pno = intent.getStringExtra(MainActivity.PARTS_NO);
        _instQty = intent.getIntExtra(MainActivity.INST_QUANTITY,0);
        _rsltQty = intent.getIntExtra(MainActivity.RSLT_QUANTITY,0);

        TextView txemno = findViewById(R.id.textViewQuantity3);
        TextView txinst = findViewById(R.id.textViewQuantity4);
        TextView txpno = findViewById(R.id.textViewQuantity5);
        TextView txqtr = findViewById(R.id.textViewQuantity6);

        txemno.setText(getString(R.string.common_msg2) + _emno);
        txinst.setText(getString(R.string.common_msg3) + _instructions);
        txpno.setText(getString(R.string.qty_msg1) + _pno);
        txqtr.setText(getString(R.string.qty_msg2) + _rsltQty + getString(R.string.qty_msg3) + _instQty);
    }

    private boolean checkQtr() {
        //入力数量を確認し結果を返す
        EditText txt1 = findViewById(R.id.editTextNumberQuantity1);
        String srstr = txt1.getText().toString();
        if (srstr.equals("")) {
            //入力なしなのでおことわり
            _errMsg = getText(R.string.qty_msg6).toString();
            return false;
        }

        int scanQtr = 0;
        try {
            // Non-digit text, or a value beyond the int range, throws and lands in the catch.
            scanQtr = Integer.parseInt(srstr);
        }
        catch (Exception e) {
            //数値に変換できなければおことわり
            _errMsg = getText(R.string.qty_msg7).toString();
            return false;
        }

        if (scanQtr <1 || scanQtr >99 ) {
            //１未満 99超過は おことわり
            _errMsg = getText(R.string.qty_msg8).toString();
            return false;
        }

        // Example: _instQty 10 and _rsltQty 7 leave 3, so 3 passes and 4 is refused with qty_msg9.
        if (scanQtr <= (_instQty - _rsltQty)) {
             //数値確認OK
        }
        else {
            //計上すると数量を超えるのでおことわり
            _errMsg = getText(R.string.qty_msg9).toString();
            return false;
        }

        //チェックを通過したので OKを返す
        _qty = scanQtr;
        return true;
    }

    private void showErrMsg(boolean on) {
        //エラーメッセージ表示
        TextView txerr = findViewById(R.id.textViewQuantity7);
        txerr.setText(_errMsg);
        if (on) {
            //表示
            txerr.setVisibility(View.VISIBLE);

            //スマホバイブ
            try {
                Vibrator vibrator ;
                vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator.hasVibrator()){
                    // Vibrates for 1000 ms; any failure to get or use the service is ignored so
                    // the error text still shows.
                    vibrator.vibrate(1000);
                }
            }
            catch (Exception e) {
                //知らないふり
            }
        }
        else {
            //非表示
            txerr.setVisibility(View.GONE);
        }
    }

    private void updateRslt() {
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Adds to the running result instead of overwriting it; every row with this part number
        // gets the same increment.
        String sql = "UPDATE DetailTbl SET rqty = rqty + ? WHERE pno = ?;";

        try {
            myLog("QuantityActivity",":SQL:" + sql);
            db.execSQL(sql, new Object[]{_qty, _pno});
        }
        catch (Exception e) {
            // A failed update is only logged; updateRslt returns normally and the count step still
            // runs.
            myLog("QuantityActivity",":ERROR:" + e.toString());
        }
        finally {
            db.close();
        }
    }

    private int recCnt() {
        //レコード件数をカウントする。
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        int recCnt = 0;

        // COUNT yields exactly one row, so the loop reads a single value; rows where sqty or rqty
        // is NULL are not counted, because the comparison is not true for them.
        try (Cursor c = db.rawQuery("SELECT COUNT(pno) AS RECCNT FROM DetailTbl WHERE sqty <> rqty;", null)) {
            while(c. moveToNext()){
                recCnt = c.getInt(c.getColumnIndex("RECCNT"));
                myLog("QuantityActivity:",":残りレコード数:" + recCnt);
            }
        }
        finally {
            // The cursor is closed by try-with-resources before this finally closes the database.
            db.close();
        }

        return recCnt;
    }

    private void showCompleted() {
        //入力完了画面を表示する
        Intent intent = new Intent(getApplication(), CompletedActivity.class);
        // Request code 200 is not checked; onActivityResult ends this screen for any returning
        // result.
        startActivityForResult(intent,200);
    }

    @Override
    public void onBackPressed() {
        //知らないふりする
    }

    private void myLog(String tag,String msg) {
    }

}
