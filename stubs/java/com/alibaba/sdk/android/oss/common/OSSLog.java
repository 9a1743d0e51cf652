// Stand-in for the Alibaba OSS log switch: the local stand-in has nothing to log.
package com.alibaba.sdk.android.oss.common;

public class OSSLog {

    public static void enableLog() {
    }
}
