package com.company.cuobuliao.view;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's image loader and its display options (head photo, full-size picture).
 */
public class DIOU {
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static DisplayImageOptions headerImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public static DisplayImageOptions registerImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
}
