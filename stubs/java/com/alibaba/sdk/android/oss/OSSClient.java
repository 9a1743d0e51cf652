// Stand-in for the Alibaba OSS client (no cloud here): stores objects as files under <oss.dir>/<bucket>/<key>.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class OSSClient implements OSS {
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
    }

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
            ClientConfiguration conf) {
    }

    /** Folder of the stored objects: the system property "oss.dir", else <tmp>/oss. */
    private static File objectFile(String bucketName, String objectKey) {
        String dir = System.getProperty("oss.dir");
        File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "oss");
        return new File(new File(root, bucketName), objectKey);
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        FutureTask<PutObjectResult> task = new FutureTask<>(new Callable<PutObjectResult>() {
            @Override
            public PutObjectResult call() {
                try {
                    File target = objectFile(request.getBucketName(), request.getObjectKey());
                    target.getParentFile().mkdirs();
                    long size = copy(new File(request.getUploadFilePath()), target);
                    if (request.getProgressCallback() != null) {
                        request.getProgressCallback().onProgress(request, size, size);
                    }
                    PutObjectResult result = new PutObjectResult();
                    completedCallback.onSuccess(request, result);
                    return result;
                } catch (IOException e) {
                    completedCallback.onFailure(request, new ClientException(e), null);
                    return null;
                }
            }
        });
        new Thread(task, "OSSClient").start();
        return new OSSAsyncTask<>(task);
    }

    private static long copy(File from, File to) throws IOException {
        long size = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                size += n;
            }
        }
        return size;
    }

    @Override
    public String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds)
            throws ClientException {
        return "file://" + objectFile(bucketName, objectKey).getAbsolutePath();
    }
}
