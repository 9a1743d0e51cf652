// Hands a photo to the OCR "general basic" recognition and returns its JSON on the main thread.
package com.company.cuobuliao.ui.teacher.errorlibrary.input;

import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * The recognition call's result and its error message both reach the listener through one
 * onResult(String), so a caller tells them apart by the content alone.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(String filePath, final ServiceListener listener) {
        // The handler is bound to the main looper, so the listener runs on the UI thread whichever
        // thread the OCR callback comes on.
        final Handler handler = new Handler(Looper.getMainLooper());
        GeneralBasicParams param = new GeneralBasicParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance().recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // On success the raw JSON text of the result is passed along.
                post(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // On error the error's message is passed in place of JSON.
                post(error.getMessage());
            }

            private void post(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }
}
