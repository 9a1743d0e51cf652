package com.company.cuobuliao.ali;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface Callback<Request,Result> {

    /**
     * 成功时回调
     * @param request
     * @param result
     */
    void onSuccess(Request request,Result result);

    /**
     * 失败时回调
     * @param request
     * @param clientException
     * @param serviceException
     */
    void onFailure(Request request, ClientException clientException, ServiceException serviceException);

}
