// Stand-in for the zxing capture screen base (no camera here): a decoded code reaches the app through dealDecode.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseCaptureActivity extends AppCompatActivity {
    protected CameraManager cameraManager;

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
    }

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /** No speaker here: only the vibration is done. */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
    }

    /** Decoding is not running without a camera: nothing to restart. */
    public void reScan() {
    }
}
