package com.taldatia.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.razorpay.PaymentResultListener;
import com.taldatia.media.adapters.ReferencesAdapter;
import com.taldatia.media.adapters.SectionPagerAdapter;
import com.taldatia.media.extras.SectionViewPager;
import com.taldatia.media.loaders.KnappLoader;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one article section by section: a pager of DetailFragment pages with the article's
 * references under it. The sections come with the passed knapp, or are fetched by articleId when
 * it has none. Finishing after the last section returns RESULT_OK, which moves the feed on.
 */
@EActivity(R.layout.activity_details)
public class DetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Knapp>, PaymentResultListener {
    private static final String TAG = DetailsActivity.class.getSimpleName();
    private static final int KNAPP_LOADER_ID = 66;

    @Extra
    Knapp knapp;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.section_pager)
    SectionViewPager mViewPager;
    @ViewById(R.id.title_fab)
    TextView titleFab;
    @ViewById(R.id.references_container)
    LinearLayout referencesContainer;
    @ViewById(R.id.references_list)
    RecyclerView referencesList;

    /**
     * Speech mode. The Listen button turns it on; DetailFragment reads it whenever a page becomes
     * visible and turns it off when the reader leaves speech mode.
     */
    boolean text2speechFlag = false;
    /**
     * Position of the last section. DetailFragment shows the donation card on that page.
     */
    int lastSectionPosition = -1;
    SectionPagerAdapter sectionPagerAdapter;
    ReferencesAdapter referencesAdapter;

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(knapp.title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), knapp.articleId);
        mViewPager.setAdapter(sectionPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new page starts scrolled to the top, so the title button goes away.
                showTitleFab(false);
                setTitleFabText(position);
            }
        });

        referencesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        if (knapp.sections == null || knapp.sections.isEmpty()) {
            Log.d(TAG, "No sections passed for %s, loading them", knapp.articleId);
            LoaderManager.getInstance(this).initLoader(KNAPP_LOADER_ID, null, this);
        } else {
            showKnapp(knapp);
        }
    }

    /**
     * lastSectionPosition is set before the pages are built, since each page compares its
     * position with it.
     */
    void showKnapp(Knapp loadedKnapp) {
        knapp = loadedKnapp;
        lastSectionPosition = knapp.sections.get(knapp.sections.size() - 1).position;
        sectionPagerAdapter.setSections(knapp.sections);
        setTitleFabText(mViewPager.getCurrentItem());

        if (knapp.references != null && !knapp.references.isEmpty()) {
            referencesAdapter = new ReferencesAdapter(this, knapp, knapp.references);
            referencesList.setAdapter(referencesAdapter);
            referencesContainer.setVisibility(View.VISIBLE);
        } else {
            referencesContainer.setVisibility(View.GONE);
        }
    }

    private void setTitleFabText(int position) {
        CharSequence title = sectionPagerAdapter.getCount() > position ? sectionPagerAdapter.getPageTitle(position) : null;
        titleFab.setText(TextUtils.isEmpty(title) ? knapp.title : title);
    }

    public void showTitleFab(boolean show) {
        titleFab.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts speech mode on the page being read. Later pages start speaking by themselves when
     * they become visible, as long as the flag stays on.
     */
    @Click(R.id.listen)
    void listen() {
        if (text2speechFlag)
            return;
        text2speechFlag = true;
        Fragment current = sectionPagerAdapter.getCurrentFragment();
        if (current instanceof DetailFragment)
            ((DetailFragment) current).setupTexttoSpeech();
    }

    /**
     * Shows the next section. After the last one the article is done.
     */
    public void moveToNextFragment() {
        int next = mViewPager.getCurrentItem() + 1;
        if (next < sectionPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(next, true);
        } else {
            Log.d(TAG, "Finished reading %s", knapp.articleId);
            setResult(RESULT_OK);
            finish();
        }
    }

    @NonNull
    @Override
    public Loader<Knapp> onCreateLoader(int id, Bundle args) {
        return new KnappLoader(this, knapp.articleId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Knapp> loader, Knapp data) {
        if (data == null || data.sections == null || data.sections.isEmpty()) {
            Log.w(TAG, "No sections found for %s", knapp.articleId);
            Snackbar.make(mViewPager, R.string.message_check_connection, Snackbar.LENGTH_LONG).show();
            return;
        }
        // A loader delivers again on restart; the pages already shown are kept.
        if (sectionPagerAdapter.getCount() > 0)
            return;
        showKnapp(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Knapp> loader) {
    }

    /**
     * The checkout opened by the donation card answers here, as it does on the topic picker.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Successfully made the payment", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(this, " Something went wrong \n" + s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (referencesAdapter != null)
            referencesAdapter.unbindCustomTabsService(this);
        super.onDestroy();
    }
}
