// Stand-in for the Alibaba OSS upload result (the app reads nothing from it).
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
