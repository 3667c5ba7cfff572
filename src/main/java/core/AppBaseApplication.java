/*
 * The application's startup hook; a subclass that overrides onCreate must call super.onCreate so
 * that the cache path is set.
 */
package core;

import android.app.Application;

import java.io.File;

import app.util.FileUtil;

/**
 * The application base: points FileUtil at this install's cache folder.
 */
public class AppBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The trailing separator lets FileUtil append a file name directly.
        FileUtil.cacheDir = getCacheDir().getPath() + File.separator;
    }
}
