/*
 * Starts a ZXing barcode scan when the screen is first created and hands the scanned text back to
 * its caller. A scan comes back under MainActivity.ZXING_SCAN_DATA with RESULT_OK; a cancelled
 * scan, or a result IntentIntegrator does not recognise, ends the screen with RESULT_CANCELED and
 * no data.
 */
package jp.norroza.kenpincode;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ZxingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        // A recreated screen keeps the scan that is already running and waits for its result.
        if (savedInstanceState == null) {
            startZxing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        myLog("ZxingActivity:", "onActivityResult入った");

        // IntentIntegrator returns null when the request code is not the one initiateScan used.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null){
            myLog("ZxingActivity:", "onActivityResult Weird");
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // Null contents mean the scanner was left without reading a code.
        if(result.getContents() == null) {
            myLog("CZxingActivity:", "onActivityResult Cancelled ");
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        else
        {
            final String qrCode = result.getContents();
            //Handle scan
            myLog("ZxingActivity:", "onActivityResult Scanned! " + qrCode);

            Intent main_intent = new Intent();
            main_intent.putExtra(MainActivity.ZXING_SCAN_DATA, qrCode);
            setResult(RESULT_OK, main_intent);
            finish();
        }
    }

    private void startZxing() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt("画面の読取範囲内に写すとスキャンします");
        // Launches the scanner for a result; its answer arrives in onActivityResult, which always
        // finishes this screen.
        integrator.initiateScan();
    }

    private void myLog(String tag,String msg) {
    }

}
