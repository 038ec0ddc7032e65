/*
 * Tests the payment-code scanner screen under Robolectric. Before each test, the device is given a
 * camera flash feature and a silent ringer, and then the activity is built. One test fires the
 * preview surface's callbacks by hand and expects the camera error toast and the screen finishing.
 * The other feeds a CaptureHandler two generated bitmaps, one blank and one carrying a QR code. It
 * expects the decoded text both as the activity's OK result and in exactly one broadcast on the
 * scan-success action.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dalvoro.util.DalvoRoBroadcastManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.view.CaptureHandler;
import com.talretra.everydayenglish.view.MyViewBarcodeCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The payment-code scanner screen: the camera stand-in opens no camera; zxing decodes the frames. */
@RunWith(RobolectricTestRunner.class)
public class ActivityQRCodeScannerTest {
    /**
     * Built fresh by openScanner before each test.
     */
    private ActivityQRCodeScanner activity;

    @Before
    public void openScanner() {
        // A phone with a camera flash, set to silent: the scan beep's sound file cannot be opened in
        // this JVM (Robolectric would need java.io opened to it).
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
        // The flash is both listed among the available features and switched on, so both ways of
        // asking the package manager report it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(flash.name, true);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        activity = Robolectric.buildActivity(ActivityQRCodeScanner.class).setup().get();
    }

    @Test
    public void withoutACameraTheScannerShowsItsCameraErrorAndCloses() {
        assertEquals("请扫描付款码", ((TextView) activity.findViewById(R.id.tv_nav_title)).getText().toString());
        assertEquals("请扫描支付宝付款码", ((TextView) activity.findViewById(R.id.zxing_scan_tip)).getText().toString());
        assertFalse(activity.isFinishing());

        SurfaceView preview = activity.findViewById(R.id.zxing_surfaceview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric does not create the surface by itself, so every callback on the fake holder
        // is told it was created. That starts the screen's camera path.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // The toast and finishing are checked straight after surfaceCreated, with no looper idling
        // in between.
        assertEquals("摄像头扫码遇到错误请重试!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFrameWithAQRCodeIsHandedBackAsTheScreensResult() throws Exception {
        List<String> broadcast = new ArrayList<>();
        // the manager holds its receivers weakly: this one is kept until the end of the test
        DalvoRoBroadcastManager.Receiver<Object> receiver =
                (Context context, Intent intent, Object data) -> broadcast.add(intent.getStringExtra("barcode"));
        // The receiver listens on the scan-success action and records the barcode extra of each
        // broadcast.
        DalvoRoBroadcastManager.getInstance(activity).registerReceiver(receiver,
                "com.talretra.englishdictumstory.CHECK_PAY_STATUS.QRCODE_SCAN_SUCCESS");
        MyViewBarcodeCapture capture = activity.findViewById(R.id.MyViewBarcodeCapture);
        // The handler is built on the screen's own capture view, and preview and decoding are
        // started before any frame is sent.
        CaptureHandler handler = new CaptureHandler(capture);
        handler.startPreview();
        handler.startDecode();

        // The blank frame goes first, so the test also shows that a frame with no code neither
        // ends the scan nor stops the next frame from being decoded.
        handler.obtainMessage(CaptureHandler.MSG_DECODE, frame(null)).sendToTarget();
        handler.obtainMessage(CaptureHandler.MSG_DECODE, frame("286512345678901234")).sendToTarget();
        // The main looper is idled in 50 ms steps, with short sleeps between them, until the
        // activity finishes or ten seconds pass. Without idling, the result would not reach the
        // activity.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The handler is stopped and the receiver removed even when the loop ended on the timeout.
        handler.quit();
        DalvoRoBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("286512345678901234", shadowOf(activity).getResultIntent().getStringExtra("barcode"));
        // Exactly one broadcast arrives, so the blank frame sent none.
        assertEquals(1, broadcast.size());
        assertEquals("286512345678901234", broadcast.get(0));
    }

    /** A preview frame: a white picture, with the QR code of text on it when text is given. */
    private static Bitmap frame(String text) throws Exception {
        // The same 240 is used for the bitmap and for the size asked of QRCodeWriter, so matrix
        // cells map one to one onto pixels.
        int size = 240;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Only dark modules are painted; every other pixel keeps the white from
                    // eraseColor.
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }
}
