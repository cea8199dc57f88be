/*
 * Shows a completion screen that vibrates briefly when created, then after three seconds vibrates
 * again and closes itself. The back key is ignored, so the delayed task is the only way the screen
 * ends.
 */
package jp.norroza.kenpincode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 完了画面のActivityです
 * バイブレーション後、指定秒後に自動で終了します
 */
public class CompletedActivity extends AppCompatActivity {

    /**
     *
     * @param savedInstanceState
     * SaveInstanceSatate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed);

        Vibrator vibrator;
        try {
            // Vibration is optional: any exception thrown while getting or using the vibrator
            // service is swallowed, so the screen still shows.
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
        }

        //指定秒後に自分を終了するハンドラを起動します
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator;
                try {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(200);
                    }
                } catch (Exception e) {
                }

                // This runs on the main thread, because the Handler was created in onCreate;
                // finishing returns control to whichever screen started this one.
                finish();
            }
        }, 3000);

    }

    /**
     * バックキーを押しても何もしない
     */
    @Override
    public void onBackPressed() {
    }

}
