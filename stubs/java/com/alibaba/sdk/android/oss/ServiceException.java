// Stand-in for the Alibaba OSS server-side error (the local stand-in never raises it).
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
}
