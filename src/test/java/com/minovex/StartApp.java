/*
 * Launches the app the way the device would. It starts the content server, resolves and launches
 * the manifest's launcher activity, follows one forwarded start if there is one, and captures that
 * screen. If the consent view is there, it taps accept and captures the main screen once its pager
 * is visible. Native graphics mode draws real pixels, on a 411 by 891 dp screen at xxhdpi, which
 * is 1233 by 2673 pixels.
 */
package com.minovex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android starts it: the Application, then the manifest's launcher, against the
 * content stand-in. Writes target/start-1-first-screen.png and, after the consent is accepted,
 * target/start-2-main-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startContentServer();
        Activity first = launch(launcherIntent());
        Intent next = shadowOf(first).getNextStartedActivity();
        // If the launcher started nothing, it is itself the screen to capture. Otherwise only the
        // first forwarded activity is built, and any further starts are not followed.
        Activity consent = next == null ? first : launch(next);
        screenshot(consent, "target/start-1-first-screen.png");
        View accept = consent.findViewById(com.shuzizitianse.R.id.cv_accept);
        // When consent was already given the accept view is absent, and the test ends after the
        // first picture.
        if (accept != null) {
            accept.performClick();
            Activity main = launch(shadowOf(consent).getNextStartedActivity());
            TestSupport.waitFor(() -> main.findViewById(com.shuzizitianse.R.id.viewPager).getVisibility() == View.VISIBLE);
            screenshot(main, "target/start-2-main-screen.png");
        }
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activity answers MAIN/LAUNCHER in this package, then
        // makes the intent explicit so launch can read its class name.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(info.packageName, info.name);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views are laid out before the caller looks at them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void screenshot(Activity activity, String path) throws Exception {
        long settled = System.currentTimeMillis() + 2000;
        // Gives animations and image loads two seconds of main-looper time before drawing, which
        // fits inside waitFor's ten-second limit.
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, so the picture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect here. The path is relative to
            // the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
