package com.talretra.everydayenglish.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talretra.everydayenglish.common.AppLogger;

/**
 * 扫码解码: the capture view's handler. Preview frames arrive as MSG_DECODE messages (obj: the
 * frame's Bitmap) and are decoded with zxing, in turn, on a thread of their own; the first
 * code found goes back to the capture view on the main thread, and decoding then rests until
 * startDecode() is called again.
 */
public class CaptureHandler extends Handler {
    public static final int MSG_DECODE = 1;
    private static final int MSG_DECODED = 2;

    private final MyViewBarcodeCapture captureView;
    private final HandlerThread decodeThread = new HandlerThread("barcode-decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean previewing;
    private boolean decoding;

    public CaptureHandler(MyViewBarcodeCapture captureView) {
        // Bound to the main looper, so results reach the capture view on the main thread whatever
        // thread builds this.
        super(Looper.getMainLooper());
        this.captureView = captureView;
        // The thread must run before getLooper is called below. Otherwise there is no looper to
        // hand the decode handler.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((Bitmap) msg.obj);
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DECODE) {
            // Frames that come while the preview is stopped or a code was already found are dropped.
            if (previewing && decoding) {
                // Frames queue on the decode thread and are decoded one at a time, in order.
                decodeHandler.obtainMessage(MSG_DECODE, msg.obj).sendToTarget();
            }
        } else if (msg.what == MSG_DECODED && decoding) {
            decoding = false;
            Object[] decoded = (Object[]) msg.obj;
            captureView.onDecodeResult((Result) decoded[0], (Bitmap) decoded[1]);
        }
    }

    private void decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One int per pixel. A 1280x720 frame takes 921,600 ints, about 3.7 MB, each time.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
            obtainMessage(MSG_DECODED, new Object[]{result, frame}).sendToTarget();
        } catch (ReaderException e) {
            // No code in this frame: the next one is tried.
        } catch (RuntimeException e) {
            AppLogger.log(e);
        } finally {
            // Runs after every frame, found or not, so the reader keeps no state from one frame to
            // the next.
            reader.reset();
        }
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void startDecode() {
        decoding = true;
    }

    public void stopDecode() {
        decoding = false;
        // Pending frames and results are cleared on both queues. A decode already running still
        // posts, and that result is dropped by the decoding check.
        removeMessages(MSG_DECODE);
        removeMessages(MSG_DECODED);
        decodeHandler.removeMessages(MSG_DECODE);
    }

    public void quit() {
        stopPreview();
        stopDecode();
        // The decode thread ends here. Decoding again needs a new CaptureHandler.
        decodeThread.quit();
    }
}
