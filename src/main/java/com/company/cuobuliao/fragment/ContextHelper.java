/*
 * Holds the MyApplication in a static field for code without a Context; getMyApplication returns
 * null until init runs.
 */
package com.company.cuobuliao.fragment;

import com.company.cuobuliao.application.MyApplication;

public class ContextHelper {

    private static MyApplication myApplication;

    /**
     * 初始化函数
     */
    public static void init(MyApplication application) {
        myApplication = application;
    }

    public static MyApplication getMyApplication() {
        return myApplication;
    }

}
