package com.company.cuobuliao.ali;

public interface ProgressCallback<Request,Result> extends Callback<Request,Result> {
    /**
     * 任务进度的回调
     * @param request
     * @param currentSize
     * @param totalSize
     */
    public void onProgress(Request request,long currentSize, long totalSize);
}
