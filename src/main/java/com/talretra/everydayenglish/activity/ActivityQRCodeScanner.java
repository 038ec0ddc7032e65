/*
 * Shows a barcode camera view and waits for it to report a decoded code. The code is then sent out
 * twice, as a local broadcast with the code in a bundle and as this activity's OK result, and the
 * activity closes. Lifecycle callbacks hand the camera to the view on resume and release it on
 * pause.
 */
package com.talretra.everydayenglish.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppLogger;
import com.talretra.everydayenglish.view.MyViewBarcodeCapture;
import com.dalvoro.util.DalvoRoBroadcastManager;

public class ActivityQRCodeScanner extends BaseActivity implements MyViewBarcodeCapture.ResultCallback{
    MyViewBarcodeCapture barcodeCapture;
    DalvoRoBroadcastManager broadcastManager;
    String barcode;
    Handler handler = new Handler();

    protected void initView() {
        setContentView(R.layout.activity_qrcode_scanner);
        ((TextView)findViewById(R.id.tv_nav_title)).setText("请扫描付款码");
        barcodeCapture = findViewById(R.id.MyViewBarcodeCapture);
        // Registers this activity as both the context and the result callback, so onDecoded
        // receives each decoded code.
        barcodeCapture.init(this, this);
        barcodeCapture.setTextHint("请扫描支付宝付款码");
    }

    @Override
    public void onDecoded(String barcode, Bitmap bitmap) {
        AppLogger.log("扫描成功");
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        broadcastManager.sendBroadcast("com.talretra.englishdictumstory.CHECK_PAY_STATUS.QRCODE_SCAN_SUCCESS", bundle);
        Intent intent = new Intent();
        intent.putExtra("barcode", barcode);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set before any decode can arrive, since onDecoded sends through it.
        broadcastManager = DalvoRoBroadcastManager.getInstance(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeCapture.onPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeCapture.releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeCapture.onResume();
        // Decoding restarts on each resume only while the barcode field is null.
        if(barcode == null){
            barcodeCapture.startDecoding();
        }
    }


    @Override
    protected void onUserLeaveHint() {
        // Android calls this when the user sends the activity to the background by choice, so the
        // flash is switched off before leaving.
        barcodeCapture.turnOffFlash();

    }
}
