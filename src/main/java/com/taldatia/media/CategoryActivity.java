package com.taldatia.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.taldatia.media.adapters.BookmarkAdapter;
import com.taldatia.media.adapters.TopicAdapter;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.extras.DonationBottomSheet_;
import com.taldatia.media.quizmodule.QuizActivity_;
import com.taldatia.media.signup.LoginActivity;
import com.taldatia.media.ui.BookmarksBottomSheetDialogFragment;
import com.taldatia.media.ui.EqualSpacingItemDecoration;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.UtilsWithContext;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic picker screen. Picking a category returns the chosen topic to the caller as an activity
 * result. Quiz and the back path with isMainPageLoadingNeeded start another screen instead.
 */
public class CategoryActivity extends AppCompatActivity implements PaymentResultListener, BookmarkAdapter.CallbackInterface {
    String TAG = CategoryActivity.class.getSimpleName();
    Context mContext;
    Toolbar toolbar;
    View ivTopShadow;
    ImageView iv = null;
    String topic, tag, topicsFromFirebaseWithImage, bookmarkFolder;
    RecyclerView categoryRecyclerView, tagsRecyclerView, bookmarkRecyclerView;
    FirebaseAuth mAuth;
    TableLayout tableLayout3;
    TextView tvBadge = null, unreadCount, bookmarkCount,donate_title,donate_desc;
    CardView cardDonate;
    public boolean isMainPageLoadingNeeded = false;

    void setupActionBar() {
        // mContext is only set here, and the toasts in the click handlers use it, so this must run
        // before any category can be tapped.
        mContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Taldatia");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (KnappApplication.recreateCategoryActivity) {
            // Cleared before recreate() so the recreated activity's onResume does not recreate
            // again.
            KnappApplication.recreateCategoryActivity = false;
            recreate();
        }
    }

    public void setDonationValues() {
        Checkout.preload(getApplicationContext());
        String donationDetails = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("donation_details", "");
        Log.d(TAG, "setRemoteConfigValues: "+donationDetails);
        // An empty preference hides the card. A parsed object shows the card only when
        // show_category is true, and otherwise leaves its visibility unchanged.
        if(!TextUtils.isEmpty(donationDetails)){
            try {
                JSONObject donationDetailsJson = new JSONObject(donationDetails);
                donate_title.setText(donationDetailsJson.getString("title"));
                donate_desc.setText(donationDetailsJson.getString("description1"));
                boolean showCategory=donationDetailsJson.getBoolean("show_category");
                if(showCategory){
                    cardDonate.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // A missing key stops parsing here, so the title may already be updated while the
                // description is not.
                Log.d(TAG, e.toString());
            }
        }else{
            cardDonate.setVisibility(View.GONE);
        }
    }

    public void invokeDonationBottomSheet() {
        DonationBottomSheet_.newInstance().show(getSupportFragmentManager(), "donation_dialog_fragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests these remote values on creation. setupTopics and setDonationValues read default
        // preferences under some of the same keys.
        UtilsWithContext.getValuesFromFirebase(new String[]{"topicswithimages", "topics", "topics", "subCategories", "tags", "show_news_feed", "app_download_url", "interstitial_ad", "donation_details"}, CategoryActivity.this);
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_settings: {
                SettingsActivity_.intent(getApplication()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).startForResult(567);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    void setupTopics() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        topicsFromFirebaseWithImage = PreferenceManager.getDefaultSharedPreferences(this).getString("topicswithimages", "");
        if (TextUtils.isEmpty(topicsFromFirebaseWithImage)) {
            // Fallback used when no remote list is stored. Entries are separated by ';' and each
            // pairs a display name with an image name, e.g. "Politics,cat_politics".
            topicsFromFirebaseWithImage = "All Knapps,cat_all_knapps;Politics,cat_politics;Business,cat_business;Burning Issues,cat_burning_issues;Sports,cat_sports;Technology,cat_technology;Society,cat_society;World,cat_world;Entertainment,cat_entertainment;Law,cat_law;Environment,cat_environment;On this day,cat_onthisday;Personalities,cat_personalities;This!,cat_this;Intolerantly yours,cat_intolerantly_yours;Lifestyle,cat_lifestyle;Movies,cat_movies;Sports Classics,cat_sports_classics;Literature,cat_literature;Saturday Satire,cat_saturday_satire";
        }
        Log.d(TAG, "Topics from firebase %s", topicsFromFirebaseWithImage);
        if (TextUtils.isEmpty(topic))
            topic = "All Knapps";
        TopicAdapter topicAdapter = new TopicAdapter(this, topic);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        categoryRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(spacing, EqualSpacingItemDecoration.GRID));
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(topicAdapter);
        // One adapter item per ';' entry, so the default list gives 20 items laid out in rows of
        // 3.
        topicAdapter.setTopics(topicsFromFirebaseWithImage.split(";"));
    }

    /**
     * Expects each table cell to be a LinearLayout whose second child is a TextView tagged with
     * the category name. Table children that are not rows are skipped.
     */
    void setupOtherCategories() {
        int rowCount = tableLayout3.getChildCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            View row = tableLayout3.getChildAt(rowIndex);
            if (row instanceof TableRow) {
                TableRow tableRow = (TableRow) row;
                tableRow.setClickable(true);
                int columnCount = tableRow.getChildCount();
                for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                    View view = tableRow.getChildAt(columnIndex);
                    LinearLayout verticalLayout = (LinearLayout) view;
                    TextView textViewOtherCategory = (TextView) verticalLayout.getChildAt(1);
                    final String otherCategory = (String) textViewOtherCategory.getTag();

                    if (!TextUtils.isEmpty(topic) && (topic.equalsIgnoreCase(otherCategory))) {
                        // The icon is either the cell's first child, or the first child of a
                        // RelativeLayout that also holds the count badge as its second child.
                        if (!(verticalLayout.getChildAt(0) instanceof ImageView)) {
                            RelativeLayout holdingTopic = (RelativeLayout) verticalLayout.getChildAt(0);
                            iv = (ImageView) holdingTopic.getChildAt(0);
                            tvBadge = (TextView) holdingTopic.getChildAt(1);

                        } else {
                            iv = (ImageView) verticalLayout.getChildAt(0);
                        }
                        // Only the cell matching the current topic, ignoring case, is highlighted.
                        highlightIcon(iv);
                        if (tvBadge != null)
                            highlightBadge(tvBadge);
                    }
                    textViewOtherCategory.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (otherCategory.equals("Bookmarks")) {
                                // Bookmarks need a signed-in user; without one the login screen
                                // opens instead of the folder sheet.
                                if (mAuth != null && mAuth.getCurrentUser() != null) {
                                    if (bookmarkCount() > 0) {
                                        new BookmarksBottomSheetDialogFragment(CategoryActivity.this, topic, bookmarkFolder).show(getSupportFragmentManager(), "bookmarks_bottom_sheet_dialog_fragment");
                                    } else {
                                        Toast.makeText(mContext, "No Bookmarks available", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    startActivity(new Intent(CategoryActivity.this, LoginActivity.class));
                                }
                            } else if (otherCategory.equals("Quiz")) {
                                QuizActivity_.intent(CategoryActivity.this.getApplication()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                finish();
                            } else if (otherCategory.equals("Unread") && (unreadCount() < 1)) {
                                Toast.makeText(mContext, "No Unread knapps available.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (otherCategory != null) {

                                    Intent returnIntent = new Intent();
                                    android.util.Log.d(TAG, "onClick: " + otherCategory);
                                    returnIntent.putExtra("topic", otherCategory);
                                    UtilsWithContext.firebaseEvent(null, "otherCategory", null, otherCategory, "category_selection");
                                    // The result must be set before finish() for the caller to
                                    // receive it.
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                    transitionBacktoMainActivity();
                                }

                            }
                        }
                    });
                }
            }
        }
    }

    private void highlightIcon(ImageView iv) {

        iv.setColorFilter(getResources().getColor(R.color.categorySelection), PorterDuff.Mode.SRC_ATOP);
        iv.setBackgroundResource(R.drawable.ic_circle_red);
    }

    private void highlightBadge(TextView tvBadge) {
        tvBadge.setBackgroundResource(R.drawable.ic_circle);
        tvBadge.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void onBackPressed() {

        // Instead of returning to the previous screen, restarts MainActivity with CLEAR_TOP after
        // flagging that it must reload.
        if (isMainPageLoadingNeeded) {
            KnappApplication.setLoadingNeededState(true);
            Intent i = new Intent(this, MainActivity_.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else
            super.onBackPressed();
        // Runs on both paths so the slide animation is applied either way.
        transitionBacktoMainActivity();

    }

    public void transitionBacktoMainActivity() {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    void goBacktoSummary() {
        onBackPressed();
    }


    void setNighMode(int reqCode, Boolean isNight) {
        Log.d(TAG, "Night Mode status::  %b", isNight);
        // Recreates to apply the theme when night mode is on or the code passed in equals
        // RESULT_OK.
        if (isNight || reqCode == RESULT_OK)
            recreate();
    }

    public long unreadCount() {
        return ArticleDatabaseHelper.getInstance(this).unreadNumber();
    }

    public long bookmarkCount() {
        return ArticleDatabaseHelper.getInstance(this).bookmarkCount();
    }

    public long getBookmarkCountByBookFolder(String bookFolderName) {
        return ArticleDatabaseHelper.getInstance(this).getBookmarkCountOfFolder(bookFolderName);
    }

    void setBookmarkCount() {
        bookmarkCount.setText(String.valueOf(bookmarkCount()));
    }

    void setUnreadCount() {
        unreadCount.setText(String.valueOf(unreadCount()));
    }

    @Override
    public void onBookmarkFolderSelected(String bookFolderName) {

        // "All Bookmarks" skips the count check. Any other folder with no bookmarks shows a toast
        // and keeps this screen open.
        if (!bookFolderName.equals("All Bookmarks") && getBookmarkCountByBookFolder(bookFolderName) < 1) {
            Toast.makeText(this, "No Bookmarks available in " + bookFolderName, Toast.LENGTH_SHORT).show();
        } else {
            android.util.Log.d(TAG, "onBookmarkFolderSelected: " + bookFolderName);
            // Writing null removes the stored filter_json before the bookmarks result is returned.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("filter_json", null).apply();
            Intent returnIntent = new Intent();
            // Folder selections always return the topic "Bookmarks", with the folder name in a
            // separate extra.
            returnIntent.putExtra("topic", "Bookmarks");
            returnIntent.putExtra("bookmark_folder", bookFolderName);
            UtilsWithContext.firebaseEvent(null, "otherCategory", null, "Bookmarks", "category_selection");

            setResult(RESULT_OK, returnIntent);
            finish();
            transitionBacktoMainActivity();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Successfully made the payment", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(this, " Something went wrong \n" + s, Toast.LENGTH_SHORT).show();
    }
}
