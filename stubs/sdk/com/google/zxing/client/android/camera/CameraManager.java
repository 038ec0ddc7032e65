// Stand-in for the barcode scanner's camera manager com.google.zxing.client.android.camera.CameraManager
// that MyViewBarcodeCapture calls: a(Application) sets it up, a()
// gets it, a(SurfaceHolder) opens the camera, b() closes it, a(boolean) sets the torch.
// A device stand-in: it opens no camera, so opening fails with an IOException.
package com.google.zxing.client.android.camera;

import android.app.Application;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private static CameraManager instance;

    private CameraManager() {
    }

    public static void a(Application application) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager a() {
        return instance;
    }

    public void a(SurfaceHolder holder) throws IOException {
        throw new IOException("no camera");
    }

    public void b() {
    }

    public void a(boolean torchOn) {
    }
}
