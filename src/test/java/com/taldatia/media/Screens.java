package com.taldatia.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.auth.FirebaseAuth;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.utils.UtilsWithContext;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StubBackend;

/**
 * What the tests and the Start run share: the stub backend on the app's default port, waiting for
 * background work, following started activities, and reading or saving what a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Gives each test the process that Android would: statics that a real process starts without
     * (Robolectric keeps them from one test to the next), the manifest's content providers created
     * (Robolectric creates none), signed out, and the stub backend running. Pass
     * -Dbackend.port=N to run the backend on another port; the app's backend_url setting then
     * points there.
     */
    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(ArticleDatabaseHelper.class, "sInstance", null);
        setStatic(QuizDatabaseHelper.class, "sInstance", null);
        setStatic(UtilsWithContext.class, "mContext", app);
        setStatic(KnappApplication.class, "mFirebaseAnalytics", null);
        setStatic(FirebaseAuth.class, "instance", null);
        KnappApplication.recreateMainActivity = false;
        KnappApplication.recreateCategoryActivity = false;
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            if (!provider.name.startsWith("androidx.lifecycle")) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }
        int port = Integer.parseInt(System.getProperty("backend.port", "8089"));
        StubBackend.start(port);
        if (port != 8089) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("backend_url", "http://localhost:" + port + "/").commit();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; loaders and tasks run on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app from its launcher intent and runs the intro screen until it has finished. */
    public static IntroScreenActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class, intent).setup().get();
        waitUntil(intro::isFinishing);
        return intro;
    }

    /** Starts the activity that the given activity last asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static File shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
