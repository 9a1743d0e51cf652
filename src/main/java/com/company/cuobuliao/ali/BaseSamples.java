/*
 * Base class that holds an OSS client, set through setOss, for subclasses.
 */
package com.company.cuobuliao.ali;

import com.alibaba.sdk.android.oss.OSS;

public class BaseSamples {
    protected OSS oss;

    /**
     * 设置oss
     * @param oss
     */
    public void setOss(OSS oss) {
        this.oss = oss;
    }
}
