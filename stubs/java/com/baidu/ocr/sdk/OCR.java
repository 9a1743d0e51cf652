// Stand-in for the Baidu OCR service (not available here): a local sign-in, and recognition by Debian's tesseract.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.UUID;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Sign-in stand-in: answers at once with a generated token. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    /** Runs `tesseract <image> stdout -l chi_sim+eng` on a background thread; one words_result entry per line. */
    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process p = new ProcessBuilder("tesseract", params.getImageFile().getAbsolutePath(),
                            "stdout", "-l", "chi_sim+eng").start();
                    JsonArray words = new JsonArray();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            JsonObject w = new JsonObject();
                            w.addProperty("words", line.trim());
                            words.add(w);
                        }
                    }
                    String err = read(p.getErrorStream());
                    if (p.waitFor() != 0) {
                        listener.onError(new OCRError(err.trim(), null));
                        return;
                    }
                    JsonObject json = new JsonObject();
                    // log_id here is a random non-negative long that names no request, whereas the
                    // Baidu OCR service returns the id under which it logged the call.
                    json.addProperty("log_id", new Random().nextLong() & Long.MAX_VALUE);
                    json.addProperty("words_result_num", words.size());
                    json.add("words_result", words);
                    listener.onResult(new GeneralResult(json.toString()));
                } catch (IOException | InterruptedException e) {
                    listener.onError(new OCRError(e.getMessage(), e));
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
