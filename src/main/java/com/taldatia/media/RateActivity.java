package com.taldatia.media;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.taldatia.media.adapters.RateFragment_;

/**
 * Hosts the rate page on its own screen. RateActivity_ binds toolbar and then calls
 * invokeFragment, which puts a RateFragment_ into activity_rate's container.
 */
public class RateActivity extends AppCompatActivity {

    Toolbar toolbar;

    void invokeFragment() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Rate us");
        }
        // replace, so a re-created activity ends up with one rate page, not two.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rate_container, RateFragment_.builder().build())
                .commit();
    }
}
