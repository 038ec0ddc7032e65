/*
 * Hosts a camera preview that decodes barcodes, and forwards each decoded text to a ResultCallback
 * after an optional beep and vibration. The constructor inflates the children, onFinishInflate
 * wires them up, and the host must call init before onResume, because later steps use the stored
 * activity and callback. onResume opens the camera at once if the surface already exists;
 * otherwise surfaceCreated opens it later. Opening the camera creates the CaptureHandler and
 * starts preview and decoding. onPause only stops decoding, and releaseCamera quits the handler
 * and closes the shared CameraManager driver.
 */
package com.talretra.everydayenglish.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.common.AppLogger;

import java.io.IOException;

public class MyViewBarcodeCapture extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {
    public static final String TAG = MyViewBarcodeCapture.class.getSimpleName();
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Only init sets this true, when the device reports a camera flash and is not a Nexus One;
     * toggleFlash hides the button while it is false.
     */
    private boolean lightSupported;
    private boolean flashOn;
    private Context context;
    private BaseActivity activity;

    private SurfaceView surfaceView;
    private MediaPlayer beepPlayer;
    private CameraManager cameraManager;

    private ImageButton flashButton;
    private MyBarCodeScanView scanView;
    private CaptureHandler captureHandler;
    /**
     * Set on each decode and cleared on every resume.
     */
    private Result lastResult;
    private FrameLayout maskView;

    private boolean beepEnabled;
    private boolean vibrateEnabled;

    private ResultCallback resultCallback;

    /**
     * Rewinds the beep after it finishes, so the next start() plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any IOException or RuntimeException from opening the driver is logged, and
            // showCameraError ends the activity; the early return means no handler is created and
            // decoding never starts.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException |RuntimeException ioe) {
            AppLogger.log(ioe);
            showCameraError();
            return;
        }

        // The handler is reused across resumes; releaseCamera nulls it, so the next open builds a
        // new one.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }

        startDecoding();
    }

    /**
     * Runs from onFinishInflate, before init, so it checks the flash feature through the
     * constructor's context because the activity is not stored yet.
     */
    private void initViews() {
        flashOn = false;
        surfaceView = (SurfaceView) findViewById(R.id.zxing_surfaceview);
        scanView = (MyBarCodeScanView) findViewById(R.id.zxing_barCodeScan);
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById(R.id.zxing_flashlight).setVisibility(View.GONE);
        }
        // The button is looked up after it may have been hidden, so it still gets the click
        // listener even when it is GONE.
        flashButton = (ImageButton) findViewById(R.id.zxing_flashlight);
        maskView = (FrameLayout) findViewById(R.id.zxing_mask);
        maskView.setOnTouchListener(this);
        flashButton.setOnClickListener(this);
    }

    private void playBeepAndVibrate() {
        // The beep also needs a prepared player, since initBeep discards the player when loading
        // fails; vibration depends only on the preference flag.
        if (beepEnabled && beepPlayer != null) {
            beepPlayer.start();
        }

        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void initBeep() {
        if (beepEnabled) {
            if (beepPlayer == null) {
                // Points the hardware volume keys at the music stream, which is the stream the
                // beep plays on.
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                beepPlayer = new MediaPlayer();
                beepPlayer.setLooping(false);
                beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                beepPlayer.setOnCompletionListener(completionListener);
                AssetFileDescriptor file = getResources().openRawResourceFd(
                        R.raw.beep);
                try {
                    beepPlayer.setDataSource(file.getFileDescriptor(),
                            file.getStartOffset(), file.getLength());
                    file.close();
                    // Both channels are set to 0.1 of full volume, and prepare() runs
                    // synchronously so start() can be called right away on a decode.
                    beepPlayer.setVolume(0.1f, 0.1f);
                    beepPlayer.prepare();
                } catch (IOException e) {
                    AppLogger.log(e);
                    // With the player discarded, playBeepAndVibrate skips the beep, and the next
                    // initBeep tries to load it again.
                    beepPlayer = null;
                }
            }
        }
    }

    // The flashlight is not offered on the Nexus One.
    private boolean isNexusOne() {
        return Build.MODEL.contains("Nexus One");
    }

    private void showCameraError() {
        Toast.makeText(activity, "摄像头扫码遇到错误请重试!",
                Toast.LENGTH_SHORT).show();
        // Finishing the activity means any camera-open failure ends the scanning screen rather
        // than leaving a blank preview.
        activity.finish();
    }

    private void clearLastResult() {
        lastResult = null;
    }

    public void turnOffFlash() {
        // Only the flag and the icon are reset here; the torch is switched only through
        // cameraManager.setTorch in toggleFlash.
        setIsFlashOn(false);
        flashButton.setImageResource(R.drawable.scan_flashlight);
    }

    public void onDecodeResult(Result result, Bitmap barcode) {
        lastResult = result;
        playBeepAndVibrate();
        /**
         * 扫描到结果后的回调
         */
        resultCallback.onDecoded(result.getText(),null);
    }

    public MyViewBarcodeCapture(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The children are inflated into this view here, so they already exist when
        // onFinishInflate runs initViews.
        LayoutInflater.from(context).inflate(R.layout.my_view_barcode_capture, this);
    }

    public void init(BaseActivity activity, ResultCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        // CameraManager is a shared instance created from the application context; init must run
        // before onResume and before initCamera uses CameraManager.get().
        CameraManager.init(activity.getApplication());
        setCameraManager(CameraManager.get());
        lastResult = null;
        hasSurface = false;
        setTextHint("请扫描二维码...");

        boolean hasFlashFeature = false;
        FeatureInfo[] features = activity.getPackageManager().getSystemAvailableFeatures();
        // Scans every available system feature and sets the flag when any of them is the camera
        // flash feature.
        for (FeatureInfo feature : features) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
                hasFlashFeature = true;
            }
        }

        if (hasFlashFeature && !isNexusOne()) {
            setIsSupportLight(true);
        }
    }

    public void toggleFlash() {
        if (!lightSupported) {
            flashButton.setVisibility(View.GONE);
        } else {
            // Flips the state, swaps the icon to match and applies it to the torch; e.g. off
            // becomes on, shows the effect icon and calls setTorch(true).
            flashOn = !flashOn;
            if (flashOn) {
                flashButton.setImageResource(R.drawable.scan_flashlight_effect);
            } else {
                flashButton.setImageResource(R.drawable.scan_flashlight);
            }
            cameraManager.setTorch(flashOn);
        }
    }

    public void releaseCamera() {
        // The handler is quit and nulled before the driver closes, so a later initCamera starts
        // with a new handler.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    public void onPause() {
        stopDecoding();
    }

    public void onResume() {
        // If the surface exists (resuming after a pause), the camera opens at once; otherwise the
        // registered callback opens it in surfaceCreated.
        clearLastResult();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }

        clearLastResult();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The beep defaults to on and vibration to off; the beep is turned off whenever the ringer
        // is silent or set to vibrate, so initBeep then builds no player.
        beepEnabled = prefs.getBoolean("preferences_play_beep", true);
        if (beepEnabled) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                beepEnabled = false;
            }
        }
        vibrateEnabled = prefs.getBoolean("preferences_vibrate", false);
        initBeep();

    }

    public void stopDecoding() {
        // Without a handler (camera not yet opened, or released) stopping and starting decoding do
        // nothing.
        if (captureHandler != null) {
            captureHandler.stopPreview();
            captureHandler.stopDecode();
        }
    }

    public void startDecoding() {
        if (captureHandler != null) {
            // The scan overlay is shown only when a handler exists to run preview and decoding.
            scanView.setVisibility(View.VISIBLE);
            captureHandler.startPreview();
            captureHandler.startDecode();
        }
    }

    @Override
    public Handler getHandler() {
        // Returns the capture handler in place of the view's own handler; it is null until the
        // camera opens and again after releaseCamera.
        return captureHandler;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zxing_flashlight) {
            toggleFlash();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches only when the touched view is the mask overlay (zxing_mask), so it
        // blocks the views beneath it.
        return v.getId() == R.id.zxing_mask;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera stays open until releaseCamera.
        hasSurface = false;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setIsFlashOn(boolean flag) {
        this.flashOn = flag;
    }

    public void setIsSupportLight(boolean flag) {
        lightSupported = flag;
    }

    public void setTextHint(String hint) {
        ((TextView) findViewById(R.id.zxing_scan_tip)).setText(hint);
    }

    /**
     * Receives each decoded text; onDecodeResult passes null for the bitmap.
     */
    public interface ResultCallback {
        void onDecoded(String result, Bitmap barcode);
    }
}
