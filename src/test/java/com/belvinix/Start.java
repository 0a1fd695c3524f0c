package com.belvinix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvinix.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (not part of the test run): starts the backend stand-in on the broker (mosquitto
 * on 127.0.0.1:1883, started beforehand), runs the manifest's launcher activity in Robolectric and
 * writes what the app then shows to the PNG named by -Dstart.screenshot (target/start.png by default). See
 * the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Runs the manifest's launcher activity as the system starts it; where it hands on to another
     * and finishes (the intro, without a stored login), that one.
     */
    public static Activity launch() throws Exception {
        // Limiting the intent to the app's own package keeps other packages' launchers out of the
        // query.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first match is taken; with no launcher in the manifest, get(0) throws.
        String name = launchers.get(0).activityInfo.name;
        while (true) {
            // setup runs the activity's lifecycle up to resume, and visible attaches its window so
            // that the decor view gets laid out.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().visible().get();
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            // An activity that stays, or one that finishes without starting another, is the
            // result. A launcher that finishes after starting X makes the loop run once more with
            // X's intent, and X is returned if it stays.
            if (!activity.isFinishing() || intent == null) {
                return activity;
            }
            name = intent.getComponent().getClassName();
        }
    }

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity activity = launch();
        String name = activity.getClass().getName();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a view with zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and its parent directory must
        // already exist or the stream fails to open.
        File out = new File(System.getProperty("start.screenshot", "target/start.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + name + "; screen written to " + out.getAbsolutePath());
    }
}
