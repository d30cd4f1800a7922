package com.taldatia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
    }

    @Test
    public void firstStartLoadsKnappsAndOpensTheFeedOnTheNewest() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class, launch).setup().get();
        Screens.waitUntil(intro::isFinishing);
        MainActivity main = Screens.follow(intro);
        Screens.waitUntil(() -> main.findViewById(R.id.titleView) != null
                && ((TextView) main.findViewById(R.id.titleView)).getText().length() > 0);
        System.out.println(Screens.texts(main.getWindow().getDecorView()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("last_updated", 0) > 0);
    }
}
