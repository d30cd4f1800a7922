/*
 * Shows quizzes as vertically paged cards, filling the pager first from the local database and
 * then page by page from the network. Database loader 94 sets the adapter, and when it returns
 * three or fewer quizzes (or none) network loader 93 starts. Scrolling near the end calls
 * loadMore, which fetches the next page after the quizzes already shown. A swipe refresh fetches
 * changes since the last sync and then reloads the database. The swipeRefresh flag is written by
 * onRefresh and loadMore and read when the network loader is built; it tells these two network
 * modes apart.
 */
package com.taldatia.media.quizmodule;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.taldatia.media.R;
import com.taldatia.media.adapters.QuizAdapter;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.extras.DepthPageTransformer;
import com.taldatia.media.extras.VerticalViewPager;
import com.taldatia.media.loaders.AbstractLoader;
import com.taldatia.media.loaders.QuizDataBaseLoader;
import com.taldatia.media.loaders.QuizNetworkLoader;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.ui.CustomSwipeRefreshLayout;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.UtilsWithContext;

import java.util.List;

public class QuizActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Quiz>>, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = QuizActivity.class.getSimpleName();

    VerticalViewPager viewPager;

    CustomSwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    RelativeLayout relativeLayout;

    /**
     * Must run after the view fields are bound. It sets the toolbar as the action bar with an up
     * arrow, installs the depth transition and this page listener, then starts the database load.
     * restartLoader discards any existing loader 94, so a fresh read runs every time.
     */
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Quiz");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setOnPageChangeListener(this);

        Log.d(TAG, "Restarting quiz database loader");
        getSupportLoaderManager().restartLoader(94, null, this);

    }

    void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setViewPager(viewPager);
    }

    /**
     * Set once an error-free network page load returns nothing. After that, further page loads are
     * skipped and the last page shows the "no more" message; a refresh still loads changes.
     */
    Boolean loadingComplete = false;

    // Loader 94 reads quizzes from the database, loader 93 fetches them from the network
    @Override
    public Loader<List<Quiz>> onCreateLoader(int i, Bundle bundle) {
        if (i == 94) {
            Log.d(TAG, "Creating quiz database loader ");
            return new QuizDataBaseLoader(this);
        } else if (i == 93) {
            Log.d(TAG, "Creating quiz database loader ");
            QuizNetworkLoader networkLoader = new QuizNetworkLoader(this);
            // A refresh asks only for quizzes changed since the newest modification date in the
            // database. A normal page skips as many quizzes as the pager already holds; for
            // example, 10 shown gives skip 10, so the next page starts at the eleventh.
            if (swipeRefresh) {
                networkLoader.last_sync_date = new QuizDatabaseHelper(this).getLastModified();
            } else if (viewPager.getAdapter() != null) {
                networkLoader.skip = viewPager.getAdapter().getCount();
            }
            return networkLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<Quiz>> loader, List<Quiz> quizzes) {
        swipeRefreshLayout.setRefreshing(false);
        // Each loader is destroyed once its result arrives, so the next restartLoader with that id
        // builds a new one that reads the current swipeRefresh flag and adapter count.
        getSupportLoaderManager().destroyLoader(loader.getId());
        QuizAdapter adapter = new QuizAdapter(getSupportFragmentManager());
        Log.d(TAG, "Loaded %d quizzes", quizzes == null ? 0 : quizzes.size());
        if (loader instanceof AbstractLoader) {
            Throwable error = ((AbstractLoader) loader).exception;
            if (error != null) {
                Log.wtf(TAG, "Error occurred during load", error);
            } else {
                if (quizzes == null || quizzes.isEmpty()) {
                    // An empty database falls through to the network. An empty network page marks
                    // the end of paging, but not during a refresh, where finding no changes is
                    // normal.
                    if (loader.getId() == 94) {
                        Log.d(TAG, "No quizzes found in the database loader. Restarting the network loader");
                        adapter.setQuizzes(this, null);
                        getSupportLoaderManager().restartLoader(93, null, this);
                    } else if (!swipeRefresh) {
                        Log.d(TAG, "No quizzes loaded. Showing all done message");
                        loadingComplete = true;
                    }
                } else {
                    QuizAdapter quizAdapter = new QuizAdapter(getSupportFragmentManager());
                    // Once paging has ended, late page results are dropped, while refresh results
                    // still apply.
                    if (loadingComplete && !swipeRefresh) {
                        Log.w(TAG, "Loading already complete. Ignoring the result");
                    } else {
                        if (loader.getId() == 94) {
                            quizAdapter.setQuizzes(this, quizzes);
                            viewPager.setAdapter(quizAdapter);
                            // A database holding three or fewer quizzes, such as exactly 3, also
                            // starts a network fetch. With 4 or more, only the stored quizzes show
                            // until the user nears the end.
                            if (quizzes.size() <= 3) {
                                getSupportLoaderManager().restartLoader(93, null, this);
                            }
                        } else if (loader.getId() == 93) {
                            if (swipeRefresh) {
                                // After a refresh the database loader runs again, and its result
                                // replaces the adapter set below.
                                getSupportLoaderManager().restartLoader(94, null, this);
                            }
                            if (!swipeRefresh && viewPager.getAdapter() instanceof QuizAdapter) {
                                // A further page goes after the quizzes already shown.
                                ((QuizAdapter) viewPager.getAdapter()).addQuizzes(quizzes);
                            } else {
                                // During a refresh, or while the pager has no quiz adapter, the
                                // fetched quizzes become a new adapter on their own.
                                quizAdapter.addQuizzes(quizzes);
                                viewPager.setAdapter(quizAdapter);
                            }
                        }
                    }
                }
            }
        } else {
            Log.wtf(TAG, "Unknown loader. Ignoring");
        }


    }

    @Override
    public void onLoaderReset(Loader<List<Quiz>> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Paging starts when the selected page is among the last three; with 10 pages, selecting
        // index 7, 8 or 9 calls loadMore.
        if (i >= viewPager.getAdapter().getCount() - 3) {
            if (!loadingComplete) {
                loadMore();
            }
        }
        if (i == viewPager.getAdapter().getCount() - 1) {
            if (loadingComplete) {
                Snackbar.make(relativeLayout, "No more quizzes available", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Clears swipeRefresh before restarting loader 93, so onCreateLoader builds a paged request
     * with a skip count. If a network loader is already started, no second one is queued; the
     * spinner stops and a connection message shows instead.
     */
    public void loadMore() {
        swipeRefresh = false;
        if (loadingComplete) {
            Log.d(TAG, "Loading complete. Not loading more knapps");
        } else {
            Loader loader = getSupportLoaderManager().getLoader(93);
            if (loader == null || !loader.isStarted()) {
                getSupportLoaderManager().restartLoader(93, null, this);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                Snackbar.make(relativeLayout, getString(com.taldatia.media.R.string.message_check_connection), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Set by onRefresh and cleared by loadMore. It has to be set before loader 93 restarts,
     * because onCreateLoader and onLoadFinished both read it.
     */
    private boolean swipeRefresh = false;

    @Override
    public void onRefresh() {
        swipeRefresh = true;
        // Without a connection no loader runs; the snackbar's RETRY action calls onRefresh again,
        // which repeats this check.
        if (UtilsWithContext.isConnected()) {
            Loader loader = getSupportLoaderManager().getLoader(93);
            // A network load that has already started is left alone. swipeRefresh is already true,
            // though, so that load's result is handled as a refresh.
            if (loader != null && loader.isStarted()) {
                Log.d(TAG, "Loader is running. Ignoring");
            } else {
                getSupportLoaderManager().restartLoader(93, null, this);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Snackbar.make(relativeLayout, getString(R.string.message_check_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            }).show();
        }
    }
}
