/*
 * Starts the app the way a launcher would. It asks the package manager for this package's
 * MAIN/LAUNCHER activity, builds that class with the same intent, and saves a 720x1280 PNG of its
 * window through savePicture. NATIVE graphics mode makes the saved picture contain real rendered
 * pixels.
 */
package com.company.cuobuliao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Starts the app as its host does: the manifest's launcher activity, against the replacement server; saves a picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // The relative path resolves against the test run's working directory.
        File picture = new File("target/start-screen.png");
        savePicture(activity, picture);
        System.out.println("Started " + launcher.getName() + "; picture: " + picture.getAbsolutePath());
    }
}
