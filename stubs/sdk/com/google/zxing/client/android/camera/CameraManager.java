// Stand-in for the barcode scanner's camera manager com.google.zxing.client.android.camera.CameraManager
// that MyViewBarcodeCapture calls: init(Application) sets it up, get() gets it, openDriver(SurfaceHolder)
// opens the camera, closeDriver() closes it, setTorch(boolean) sets the torch.
// A device stand-in: it opens no camera, so opening fails with an IOException.
package com.google.zxing.client.android.camera;

import android.app.Application;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private static CameraManager instance;

    private CameraManager() {
    }

    public static void init(Application application) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    /**
     * Always throws here; the library opens the device camera.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        throw new IOException("no camera");
    }

    public void closeDriver() {
    }

    public void setTorch(boolean torchOn) {
    }
}
