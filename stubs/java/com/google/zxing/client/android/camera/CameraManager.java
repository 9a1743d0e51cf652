// Stand-in for the zxing capture camera manager (no camera here): holds the context.
package com.google.zxing.client.android.camera;

import android.content.Context;

public class CameraManager {
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }
}
