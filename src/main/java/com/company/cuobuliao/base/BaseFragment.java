package com.company.cuobuliao.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

/**
 * Base of the app's tab pages.
 */
public class BaseFragment extends Fragment {

    /**
     * The versionName of the installed app, "" if it cannot be read.
     */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
