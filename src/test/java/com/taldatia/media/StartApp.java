package com.taldatia.media;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's Start command: the app started as Android starts it (the Application from the
 * manifest, then the activity that answers the launcher intent), following the activities it
 * opens until the main feed shows, printing each screen's visible texts and saving a PNG of it
 * under target/screens/. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(IntroScreenActivity.class, launch).setup().get();
        show(screen, 1);
        for (int step = 2; !(screen instanceof MainActivity); step++) {
            Activity from = screen;
            Screens.waitUntil(from::isFinishing);
            screen = Screens.follow(from);
            show(screen, step);
        }
        Activity main = screen;
        Screens.waitUntil(() -> main.findViewById(R.id.titleView) != null
                && ((TextView) main.findViewById(R.id.titleView)).getText().length() > 0);
        show(main, 99);
    }

    private static void show(Activity screen, int step) throws Exception {
        String name = String.format("%02d-%s", step, screen.getClass().getSimpleName());
        System.out.println("== " + name + ": " + Screens.texts(screen.getWindow().getDecorView()));
        System.out.println("   saved " + Screens.shot(screen, name));
    }
}
