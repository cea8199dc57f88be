/*
 * Lists every DetailTbl row whose result quantity rqty differs from its sqty, showing the part
 * number above an "rqty / sqty" line, with a button that closes the screen. Rows are read once in
 * onCreate, so the list does not change while the screen stays open.
 */
package jp.norroza.kenpincode;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemainingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remaining);
        setRemainingList();
        setListener();
    }

    private void setListener() {
        Button btn1 = findViewById(R.id.buttonRemaining1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //戻るだけ
                finish();
            }
        });
    }

    private void setRemainingList() {
        // Lookup the ListView in activity layout
        ListView lv1 = findViewById(R.id.ListViewRemaining1);

        List<Map<String, String>> data = new ArrayList<>();

        //未完了の明細を読み取る
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Same condition recCnt in QuantityActivity counts, so the rows listed here are the ones
        // that keep the completion screen from appearing.
        try (Cursor dbc = db.rawQuery("SELECT pno,sqty,rqty FROM DetailTbl WHERE sqty <> rqty ;",null)) {
            while(dbc.moveToNext()){
                String pno = dbc.getString(dbc.getColumnIndex("pno"));
                int sqty = dbc.getInt(dbc.getColumnIndex("sqty"));
                int rqty = dbc.getInt(dbc.getColumnIndex("rqty"));
                // Example: rqty 2 and sqty 5 give four leading spaces followed by "2 / 5".
                String sstr = "    " + rqty + " / " + sqty;
                myLog("PartsNo:","見つかった:" + pno + ":" + sqty + ":" + rqty);
                Map<String, String> item = new HashMap<>();
                item.put("pn", pno);
                item.put("rqsq", sstr);
                data.add(item);
            }
        }
        finally{
            // The cursor is already closed by try-with-resources when the database is closed here.
            db.close();
        }

        // Assign adapter to ListView
        String[] from = { "pn", "rqsq" };
        // Keys in from map in order onto text1 and text2, so "pn" is the first line and "rqsq" the
        // second; they must match the keys put into each item.
        lv1.setAdapter(new SimpleAdapter(this,
                data, android.R.layout.simple_list_item_2,
                from,
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onBackPressed() {
        //知らないふりする
    }

    private void myLog(String tag,String msg) {
    }

}
