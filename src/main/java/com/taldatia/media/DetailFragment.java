/*
 * Shows one section of a Knapp as a scrolling page: a cover image or a YouTube play button,
 * markdown text rendered line by line with bullet, quote and heading spans, and a donation card on
 * one chosen section. It can also read the text aloud. setupTexttoSpeech splits the rendered text
 * into segments kept in queueList, and playTTS speaks segment number count, highlights it and
 * scrolls toward it. The utterance listener's onDone raises count and calls playTTS again until
 * the queue runs out, and then the activity moves to the next page. Most playback handlers change
 * count or engine settings and then call stopTTS followed by playTTS, which restarts the current
 * segment. bindData and setUserVisibleHint can run in either order, so both check isVisibleToUser
 * before starting the speech setup.
 */
package com.taldatia.media;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.taldatia.media.adapters.VoiceTTSListAdapter;
import com.taldatia.media.extras.CustomBottomSheet;
import com.taldatia.media.extras.CustomMovementMethod;
import com.taldatia.media.extras.DonationBottomSheet_;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.tasks.ShowDictionaryCallBack;
import com.taldatia.media.utils.Constants;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.SharedPreferenceManager;
import com.taldatia.media.utils.TextSelectionActionCallback;
import com.taldatia.media.utils.Utils;
import com.taldatia.media.utils.UtilsWithContext;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_detail)
public class DetailFragment extends Fragment implements ShowDictionaryCallBack, TextToSpeech.OnInitListener {

    @ViewById(R.id.detail_text)
    TextView detailText;
    @ViewById(R.id.section_play)
    ImageView sectionPlay;
    @ViewById(R.id.cover_image)
    ImageView coverImage;
    @ViewById(R.id.scroll_view)
    NestedScrollView scrollView;

    @ViewById(R.id.card_donation)
    CardView cardDonate;
    @ViewById(R.id.donate_title)
    TextView donate_title;
    @ViewById(R.id.donate_desc)
    TextView donate_desc;

    String videoURL;
    String imageURL;
    @FragmentArg
    Knapp.Section section;
    @ViewById(R.id.image_frame)
    FrameLayout imageFrame;
    /**
     * Records whether showTitleFab(true) was the last call, so the scroll listener only calls the
     * activity when the direction changes.
     */
    Boolean titleFabShown = false;
    SharedPreferences sp;
    @ViewById(R.id.detail_view_linear)
    LinearLayout detail_view_linear;
    private static final String TAG = "DetailFragment";
    /**
     * Copied from setUserVisibleHint so that bindData can start the speech setup when the page was
     * already visible before its views were bound.
     */
    Boolean isVisibleToUser = false;
    @ViewById(R.id.checking_autoscroll)
    ImageButton ibTextToSpeech;
    @ViewById(R.id.play)
    ImageButton playTTS;
    @ViewById(R.id.next_play)
    ImageButton nextPlayTTS;
    @ViewById(R.id.prev_play)
    ImageButton prevPlayTTS;
    TextToSpeech textToSpeech;
    @ViewById(R.id.container_tts)
    LinearLayout containerTTS;
    @ViewById(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @ViewById(R.id.bottomSheet_open_close)
    LinearLayout bottomSheetOpenClose;
    @ViewById(R.id.linearLayout_overLay)
    LinearLayout linearLayoutOverLay;
    @ViewById(R.id.voice)
    TextView voice;
    @ViewById(R.id.language)
    TextView language;
    /**
     * Pitch and speed both start at the engine's normal value of 1.0. The plus and minus handlers
     * move them in steps of 0.1.
     */
    float mPitchValue = 1.0f;
    float mSpeedRateValue = 1.0f;
    CustomBottomSheet behavior;
    /**
     * Static, so every DetailFragment instance shares it. moreTTS sets it to 0, and the bottom
     * sheet callback of any page then uses that value.
     */
    static int peekHeightBottomSheet;
    /**
     * Index into queueList of the segment being spoken or about to be spoken. onDone raises it,
     * the previous and next handlers move it, and it returns to 0 when the queue ends.
     */
    int count = 0;
    /**
     * Filled once by the global layout listener in bindData. Until then it stays 0, and
     * scrollToString cannot estimate a position.
     */
    int textViewLineCount;
    int textLineHeight;
    Runnable runnable;
    Handler handler;
    /**
     * Running scroll offset built up by scrollToString. It only returns to 0 when playTTS reaches
     * the end of the queue.
     */
    int scrollToYText;
    /**
     * One single-element PriorityQueue per spoken segment. It is rebuilt from the displayed text
     * each time setupTexttoSpeech runs.
     */
    List<PriorityQueue> queueList = new ArrayList<PriorityQueue>();
    /**
     * Keeps the offline snackbar to one showing per fragment instance, because nothing sets it
     * back to false.
     */
    boolean toastShown = false;

    @AfterViews
    public void bindData() {
        imageURL = section.imageUrl;
        videoURL = section.videoUrl;
        if (videoURL != null && videoURL.contains("youtube"))
            sectionPlay.setVisibility(View.VISIBLE);
        // Creating the engine is asynchronous. The utterance listener is only attached later, in
        // onInit.
        textToSpeech = new TextToSpeech(getContext(), this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title button is toggled only while the speech panel is hidden and nothing is
                // speaking. titleFabShown keeps repeated scroll events from calling showTitleFab
                // again.
                if (isAdded() && containerTTS.getVisibility() == View.GONE && !textToSpeech.isSpeaking())
                    if (scrollY > oldScrollY) {
                        if (!titleFabShown) {
                            ((DetailsActivity) getActivity()).showTitleFab(true);
                            titleFabShown = true;
                        }
                    } else if (titleFabShown) {
                        ((DetailsActivity) getActivity()).showTitleFab(false);
                        titleFabShown = false;
                    }
                // Parallax effect: the image frame moves down at half the scroll speed. For
                // example, scrollY 400 puts its top at 200.
                if (scrollY != 0) {
                    imageFrame.setTop(Math.max((int) (scrollY * 0.5f), 0));
                } else {
                    imageFrame.setTop(0);
                }
            }
        });
        Glide.with(this)
                .load(imageURL)
                .apply(RequestOptions.fitCenterTransform())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop())
                .into(coverImage);

        // Each raw line is rendered separately. Lines that are empty after trimming and removing
        // HTML are skipped.
        String[] lines = section.text.split("\n");
        final Bypass bypass = UtilsWithContext.bypass();

        for (String line : lines) {
            line = line.trim();
            final String text = Utils.stripHtml(line);
            if (TextUtils.isEmpty(text))
                continue;

            // A line starting with "* " or "- " loses that marker and gets a BulletSpan. A line
            // starting with "> " gets a QuoteSpan and is framed by quarter-size line breaks.
            if (text.startsWith("* ") || text.startsWith("- ")) {
                detailText.append(bulletText(bypass.markdownToSpannable(text.substring(2).trim())));
            } else if (text.startsWith("> ")) {
                detailText.append(relativeLineSpacing(System.getProperty("line.separator")));
                detailText.append(quoteText(bypass.markdownToSpannable(text.substring(2).trim())));
                detailText.append(relativeLineSpacing(System.getProperty("line.separator")));
            }
            else if (lines[0].equals(text))
                detailText.append(relativeSizeText(bypass.markdownToSpannable(text)));
            else
                detailText.append(bypass.markdownToSpannable(text));

            // A normal line break followed by a quarter-size one gives a short gap between
            // paragraphs.
            detailText.append(System.getProperty("line.separator"));
            detailText.append(relativeLineSpacing(System.getProperty("line.separator")));
        }

        // Line count and line height are only known after layout. The listener removes itself so
        // it captures them once, for scrollToString.
        detailText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            // this is to suppress the lint error for using 'removeOnGlobalLayoutListener' method
            @Override
            public void onGlobalLayout() {
                try {
                    detailText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    textViewLineCount = detailText.getLineCount();
                    textLineHeight = detailText.getLineHeight();
                } catch (NullPointerException e) {
                    Log.e(TAG, "ViewTreeObserver  " + e.getMessage());
                }
            }
        });

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value picks a dimen by name. The default "1" reads text_size_1 from this
        // package's resources.
        String fontSize = sp.getString("fontSizelist", "1");
        String text_size = "text_size_" + fontSize;
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(getResources().getIdentifier(text_size, "dimen", getActivity().getPackageName())));

        // Selecting text opens an action mode whose callback can call showDictDialog on this
        // fragment.
        detailText.setCustomSelectionActionModeCallback(new TextSelectionActionCallback(detailText, this));
        detailText.setMovementMethod(new CustomMovementMethod());

        behavior = (CustomBottomSheet) CustomBottomSheet.from(coordinatorLayout.findViewById(R.id.container));
        // These calls cover the case where the page was already visible before its views existed.
        // setUserVisibleHint handles the later case.
        if (isVisibleToUser)
            landingOnHowTracker();
        if (isVisibleToUser && getActivity() != null)
            setupTexttoSpeech();
    }

    /**
     * Does anything only while the activity's text2speechFlag is set and the bottom sheet behavior
     * exists. It rebuilds the segment queue from the current text, applies the saved voice, shows
     * the panel and starts speaking at count.
     */
    void setupTexttoSpeech() {
        if (getActivity() != null && ((DetailsActivity) getActivity()).text2speechFlag) {
            if (behavior != null) {
                // The peek height is the sheet's own height plus the 1dp and 2.5dp divider
                // dimensions.
                peekHeightBottomSheet = getResources().getDimensionPixelSize(R.dimen.bottom_sheet_peek_height) +
                        getResources().getDimensionPixelSize(R.dimen.divider_1dp) + getResources().getDimensionPixelSize(R.dimen.divider_2_5dp);
                queueList = splitTextInQueue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    initTextToSpeechAccentAndVoice();
                else {
                    // Before Lollipop no voice is chosen, so the label only shows English with the
                    // device country.
                    language.setText("English-" + Locale.getDefault().getCountry());
                }
                containerTTS.setVisibility(View.VISIBLE);
                setPlayIcon(R.drawable.ic_pause);
                playTTS();
                behavior.setPeekHeight(peekHeightBottomSheet);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // While the sheet is expanded, the overlay is shown and the activity pager
                        // cannot swipe. Collapsing reverses both changes.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            behavior.setPeekHeight(peekHeightBottomSheet);
                            linearLayoutOverLay.setVisibility(View.VISIBLE);
                            bottomSheetOpenClose.setRotation(90);
                            ((DetailsActivity) getActivity()).mViewPager.setPagingEnabled(false);
                        }
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            bottomSheetOpenClose.setRotation(-90);
                            linearLayoutOverLay.setVisibility(View.GONE);
                            ((DetailsActivity) getActivity()).mViewPager.setPagingEnabled(true);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });

            }
        }
    }

    @Override
    public void onInit(int status) {
        // On ERROR no listener is attached, so finished utterances do not advance the queue.
        if (status == TextToSpeech.ERROR)
            return;
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            // Posts to the main looper so that count, the highlight and the scroll change on the
            // UI thread. Each finished segment starts the next one until playTTS reaches the end.
            @Override
            public void onDone(String utteranceId) {
                //For auto-scroll to next page at the end of paragraphs
                handler = new Handler(getActivity().getMainLooper());
                runnable = new Runnable() {
                    public void run() {
                        count++;
                        playTTS();
                    }
                };
                handler.post(runnable);
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    /**
     * Speaks the segment at count with QUEUE_ADD and uses the package name as the utterance id for
     * every segment. Before speaking it highlights the segment and scrolls toward it.
     */
    private void playTTS() {
        if (count < queueList.size()) {
            String extractedText = (String) queueList.get(count).iterator().next();
            final String utteranceId = getActivity().getPackageName();
            highlightParagraph(extractedText);
            setPlayIcon(R.drawable.ic_pause);
            scrollToString(extractedText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                textToSpeech.speak(extractedText, TextToSpeech.QUEUE_ADD, null, utteranceId);
            else {
                HashMap<String, String> map = new HashMap<>();
                map.put(utteranceId, utteranceId);
                textToSpeech.speak(extractedText, TextToSpeech.QUEUE_ADD, map);
            }
        } else {
            scrollToYText = 0;
            count = 0;
            ((DetailsActivity_) getActivity()).moveToNextFragment();
            removeBackgroundSpan();
        }
    }

    /**
     * Stops the engine and cancels any next-segment runnable that has not run yet. count is left
     * unchanged, so a later playTTS repeats the same segment.
     */
    private void stopTTS() {
        textToSpeech.stop();
        setPlayIcon(R.drawable.ic_play);
        removeBackgroundSpan();
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    /**
     * If an accent name, a voice name and a Voice are all saved, they are applied to the engine
     * and labels. Otherwise the engine is set to US English and the current labels and engine
     * voice are saved as the user's choice.
     */
    private void initTextToSpeechAccentAndVoice() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        String userTextToSpeechAccentName = sharedPreferenceManager.getUserTextToSpeechAccentName();
        String userTextToSpeechVoiceName = sharedPreferenceManager.getUserTextToSpeechVoiceName();
        Voice userTextToSpeechVoice = sharedPreferenceManager.getUserTextToSpeechVoice();
        if (userTextToSpeechAccentName != null && userTextToSpeechVoiceName != null && userTextToSpeechVoice != null) {
            language.setText(sharedPreferenceManager.getUserTextToSpeechAccentName());
            voice.setText(sharedPreferenceManager.getUserTextToSpeechVoiceName());
            textToSpeech.setLanguage(Constants.LOCALE_HASH_MAP.get(userTextToSpeechAccentName));
            textToSpeech.setVoice(userTextToSpeechVoice);
        } else {
            textToSpeech.setLanguage(Locale.US);
            language.setText("English-US");
            sharedPreferenceManager.saveUserTextToSpeechAccentName(language.getText().toString());
            sharedPreferenceManager.saveUserTextToSpeechVoiceName(voice.getText().toString());
            sharedPreferenceManager.saveUserTextToSpeechVoice(textToSpeech.getVoice());
        }
    }

    /**
     * Collapses the sheet and hides the overlay straight away, without waiting for the state
     * callback.
     */
    public void setLinearLayoutOverLay() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        linearLayoutOverLay.setVisibility(View.GONE);
    }

    /**
     * Lists the voices for the saved accent's locale, or for the device locale when nothing is
     * saved. The dialog opens only if at least one voice matches. Any exception, including one
     * from an unknown locale, is only logged.
     */
    public void voiceSelect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
                String userTextToSpeechVoiceName = sharedPreferenceManager.getUserTextToSpeechVoiceName();
                String userTextToSpeechAccentName = sharedPreferenceManager.getUserTextToSpeechAccentName();
                Map<String, Voice> mapVoice = new LinkedHashMap<>();
                if (userTextToSpeechVoiceName != null && userTextToSpeechAccentName != null)
                    mapVoice.putAll(getVoiceListForSpecificLanguage(Constants.LOCALE_HASH_MAP.get(userTextToSpeechAccentName)));
                else
                    mapVoice.putAll(getVoiceListForSpecificLanguage(Locale.getDefault()));
                if (mapVoice.size() > 0) {
                    ArrayList<String> voiceList = new ArrayList<>(mapVoice.keySet());
                    createListLanguageAlertBox("Voices", voiceList);
                }
            } catch (Exception e) {
                Log.e("Voice not found", e.getMessage());
            }
        }
    }

    /**
     * Keeps only voices whose locale equals myLocale exactly. It labels them by counting within
     * each kind and returns the other voices first, then the female voices, then the male voices.
     * The dialog maps a tapped position back through this order, so the order must stay stable
     * between calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Map<String, Voice> getVoiceListForSpecificLanguage(Locale myLocale) {
        Map<String, Voice> mapVoice = new LinkedHashMap<>();
        Set<Voice> setVoice = textToSpeech.getVoices();
        android.util.Log.d(TAG, "voiceSelect: " + setVoice.size());
        Map<String, Voice> mapMaleVoice = new LinkedHashMap<>();
        Map<String, Voice> mapFemaleVoice = new LinkedHashMap<>();
        Map<String, Voice> mapOtherVoice = new LinkedHashMap<>();
        int maleCount = 0;
        int femaleCount = 0;
        int otherCount = 0;
        for (Voice voice : setVoice) {
            if (voice.getLocale().equals(myLocale)) {
                // "female" is tested before "male" because every name containing "female" also
                // contains "male". For example, two female voices and one male voice become
                // "Female voice 1", "Female voice 2" and "Male voice 1".
                if (voice.getName().contains("female")) {
                    femaleCount += 1;
                    mapFemaleVoice.put("Female voice " + femaleCount, voice);
                } else if (voice.getName().contains("male")) {
                    maleCount += 1;
                    mapMaleVoice.put("Male voice " + maleCount, voice);
                } else {
                    otherCount += 1;
                    mapOtherVoice.put("Voice " + otherCount, voice);
                }
            }
        }
        mapVoice.putAll(mapOtherVoice);
        mapVoice.putAll(mapFemaleVoice);
        mapVoice.putAll(mapMaleVoice);
        return mapVoice;
    }

    public void languageSelect() {
        ArrayList<String> localeList = new ArrayList<>(Constants.LOCALE_HASH_MAP.keySet());
        createListLanguageAlertBox("Accent", localeList);
    }

    public void invokeDonationBottomSheet() {
        DonationBottomSheet_.newInstance()
                .show(getActivity().getSupportFragmentManager(), "donation_dialog_fragment");
    }

    /**
     * The title decides what a tap means. "Accent" taps set the language from the tapped list
     * entry, and any other title treats the tap position as an index into the voice map.
     */
    private void createListLanguageAlertBox(final String title, final ArrayList<String> list) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertView = inflater.inflate(R.layout.alert_box, null);
        builder.setView(alertView);
        ListView listView = alertView.findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        TextView textTitle = alertView.findViewById(R.id.title);
        textTitle.setText(title);
        VoiceTTSListAdapter adapter = new VoiceTTSListAdapter(getActivity(), list, title);
        listView.setAdapter(adapter);
        final AlertDialog alertDialog = builder.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
                Locale locale;
                if (title.contains("Accent")) {
                    // For a voice tap the locale comes from the saved accent, so mapList is
                    // rebuilt with the same key order that the voice list was built with.
                    locale = Constants.LOCALE_HASH_MAP.get(list.get(i));
                } else
                    locale = Constants.LOCALE_HASH_MAP.get(sharedPreferenceManager.getUserTextToSpeechAccentName());
                Map<String, Voice> mapList = new LinkedHashMap<>(getVoiceListForSpecificLanguage(locale));

                if (title.contains("Accent")) {
                    textToSpeech.setLanguage(Constants.LOCALE_HASH_MAP.get(list.get(i)));
                    language.setText(list.get(i));
                    sharedPreferenceManager.saveUserTextToSpeechAccentName(list.get(i));
                    // After an accent change, the first voice in the new map, which is a neutral
                    // voice when one exists, becomes the selected and saved voice.
                    if (mapList.size() > 0) {
                        textToSpeech.setVoice((Voice)
                        mapList.values().toArray()[0]);
                        voice.setText((String)
                        mapList.keySet().toArray()[0]);
                        sharedPreferenceManager.saveUserTextToSpeechVoice((Voice)
                        mapList.values().toArray()[0]);
                        sharedPreferenceManager.saveUserTextToSpeechVoiceName((String)
                        mapList.keySet().toArray()[0]);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.setVoice(new ArrayList<Voice>(mapList.values()).get(i));
                    voice.setText(new ArrayList<String>(mapList.keySet()).get(i));
                    sharedPreferenceManager.saveUserTextToSpeechVoice(new ArrayList<Voice>(mapList.values()).get(i));
                    sharedPreferenceManager.saveUserTextToSpeechVoiceName(new ArrayList<String>(mapList.keySet()).get(i));
                }

                // Restarts the current segment so the new language or voice is heard at once.
                stopTTS();
                playTTS();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Toggles playback. While speaking it stops and shows the play icon. Otherwise it resumes at
     * the segment that was stopped.
     */
    public void playTTSClick() {
        if (textToSpeech.isSpeaking()) {
            setPlayIcon(R.drawable.ic_play);
            stopTTS();
        } else {
            setPlayIcon(R.drawable.ic_pause);
            // Speaks segment count again, the one that was stopped.
            playTTS();
        }
    }

    /**
     * Steps back one segment but never below 0. For example, count 3 becomes 2, and count 1
     * becomes 0.
     */
    public void prevPlayTTSClick() {
        stopTTS();
        if (count <= 1) {
            count = 0;
        } else
            count = count - 1;
        playTTS();
        setPlayIcon(R.drawable.ic_pause);
    }

    /**
     * Steps forward but stays on the last index. For example, with 5 segments count 4 stays 4 and
     * that segment is spoken again.
     */
    public void nextPlayTTSClick() {
        if (count < (queueList.size() - 1))
            count = count + 1;
        stopTTS();
        playTTS();
        setPlayIcon(R.drawable.ic_pause);
    }

    /**
     * Closes the speech panel. Clearing text2speechFlag stops setupTexttoSpeech from reopening it
     * on other pages, and once the container is GONE the scroll listener can toggle the title
     * button again.
     */
    public void moreTTS() {
        stopTTS();
        titleFabShown = false;
        peekHeightBottomSheet = 0;
        ((DetailsActivity) getActivity()).showTitleFab(false);
        ((DetailsActivity) getActivity()).text2speechFlag = false;
        behavior.setPeekHeight(peekHeightBottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        containerTTS.setVisibility(View.GONE);
    }

    /**
     * Toggles the sheet and turns the arrow to 90 or -90 degrees to show the new state.
     */
    public void openCloseBottomSheet() {
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetOpenClose.setRotation(-90);
            behavior.setPeekHeight(peekHeightBottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetOpenClose.setRotation(90);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void pitchDefault() {
        mPitchValue = 1.0f;
        textToSpeech.setPitch(mPitchValue);
        speedRateValueTtsToast("Pitch", mPitchValue);
        stopTTS();
        playTTS();
    }

    /**
     * The minimum is compared in rounded tenths to avoid float drift. From 0.2 it drops to 0.1,
     * where round(1.0) is 1 and further presses do nothing.
     */
    public void minPitch() {
        if (Math.round(10 * mPitchValue) > 1) {
            mPitchValue = mPitchValue - 0.1f;
            textToSpeech.setPitch(mPitchValue);
            speedRateValueTtsToast("Pitch", mPitchValue);
            stopTTS();
            playTTS();

        }
    }

    /**
     * The limit is checked before the increment, so from a value at or below 2 one more step is
     * still taken.
     */
    public void maxPitch() {
        if (mPitchValue <= 2) {
            mPitchValue = mPitchValue + 0.1f;
            textToSpeech.setPitch(mPitchValue);
            speedRateValueTtsToast("Pitch", mPitchValue);

            stopTTS();
            playTTS();
        }
    }

    public void speedDefault() {
        mSpeedRateValue = 1.0f;
        textToSpeech.setSpeechRate(mSpeedRateValue);
        speedRateValueTtsToast("Speed", mSpeedRateValue);

        stopTTS();
        playTTS();
    }

    public void speedMax() {
        if (mSpeedRateValue <= 2) {
            mSpeedRateValue = mSpeedRateValue + 0.1f;
            textToSpeech.setSpeechRate(mSpeedRateValue);
            speedRateValueTtsToast("Speed", mSpeedRateValue);
            stopTTS();
            playTTS();

        }
    }

    public void speedMin() {
        if (Math.round(10 * mSpeedRateValue) > 1) {
            mSpeedRateValue = mSpeedRateValue - 0.1f;
            textToSpeech.setSpeechRate(mSpeedRateValue);
            speedRateValueTtsToast("Speed", mSpeedRateValue);
            stopTTS();
            playTTS();
        }
    }

    /**
     * Shows the value in tenths. For example, 1.3 gives "Speed + 3", 1.0 gives "Default Speed" and
     * 0.8 gives "Speed - 8".
     */
    private void speedRateValueTtsToast(String setting, float value) {
        int tenths = Math.round(10 * value);
        if (tenths < 10)
            showToast(setting + " - " + tenths);
        else if (tenths > 10) {
            showToast(setting + " + " + (tenths - 10));
        } else {
            showToast("Default " + setting);
        }
    }

    private void showToast(String value) {
        Toast.makeText(getContext(), value, Toast.LENGTH_SHORT).show();
    }

    public void setPlayIcon(int playDrawableId) {
        playTTS.setImageResource(playDrawableId);
    }

    /**
     * Highlights the first occurrence of the segment in the whole text. If the same words appear
     * earlier, that earlier copy is marked.
     */
    private void highlightParagraph(String extractedText) {
        SpannableString spannableString = removeBackgroundSpan();
        int paragraphStartsAt = spannableString.toString().indexOf(extractedText);
        int paragraphEndsAt = paragraphStartsAt + extractedText.length();
        // Blue highlight in night mode, yellow otherwise
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            spannableString.setSpan(new BackgroundColorSpan(Color.BLUE),
                    paragraphStartsAt, paragraphEndsAt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableString.setSpan(new BackgroundColorSpan(Color.YELLOW),
                    paragraphStartsAt, paragraphEndsAt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Text set to the textView
        detailText.setText(spannableString);
    }

    /**
     * Copies the displayed text and removes only BackgroundColorSpans, so bullet, quote and size
     * spans survive. It also puts the copy back into the view.
     */
    private SpannableString removeBackgroundSpan() {
        SpannableString spannableString = new SpannableString(detailText.getText());
        BackgroundColorSpan[] backgroundColorSpans = spannableString.getSpans(0, spannableString.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan delBackgroundColorSpan : backgroundColorSpans) {
            spannableString.removeSpan(delBackgroundColorSpan);
        }
        detailText.setText(spannableString);
        return spannableString;
    }

    /**
     * Estimates the scroll distance from average characters per line. For example, 2000 characters
     * on 100 lines gives 20 per line, a 65-character segment counts as 3 lines, and with a 40 px
     * line height that adds 120 px. A segment shorter than one line adds nothing. A zero line
     * count or zero characters per line causes a division error, which the catch only logs.
     */
    public void scrollToString(String text) {
        try {
            int textFullLength = detailText.getText().toString().length();
            int textFullLines = textViewLineCount;
            int oneLineTextValue = textFullLength / textFullLines;
            int extractedTextValue = text.length();
            int noOfLines = extractedTextValue / oneLineTextValue;
            scrollToYText = scrollToYText + (noOfLines * textLineHeight);
            scrollView.scrollTo(0, scrollToYText);
        } catch (Exception e) {
            Log.e(TAG, "scrollToString  " + e.getMessage());
        }
    }

    /**
     * Splits wherever a period, semicolon, colon, question mark, double quote or whitespace is
     * followed by more whitespace, and the punctuation is dropped. For example, "Hello world. Next
     * part; more" gives "Hello world", "Next part" and "more". A single space between words does
     * not split.
     */
    private List<PriorityQueue> splitTextInQueue() {
        String text = detailText.getText().toString();
        String delims = "[.;:?\\s\"]\\s+";
        String[] tokens = text.split(delims);
        List<PriorityQueue> list = new ArrayList<>();
        for (String segment : tokens) {
            PriorityQueue<String> queue = new PriorityQueue<>();
            queue.add(segment);
            list.add(queue);
        }
        return list;
    }

    /**
     * Takes the id that follows watch?v=, /videos/ or embed/, stopping at #, & or ?. For example,
     * watch?v=abc123&t=5 yields abc123. If there is no match it returns null.
     */
    private String getYoutubeId(String youtubeUrl) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    SpannableString bulletText(CharSequence value) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new BulletSpan((int) getResources().getDimension(R.dimen.span_gap_width),
                        getResources().getColor(R.color.iconColor)), 0,
                value.length(), 0);
        return spannableString;
    }

    /**
     * The first line is indented by firstIndent and the following lines by restIndent. Both are
     * cut to whole pixels.
     */
    SpannableString createIndentedText(CharSequence value, float firstIndent, float restIndent) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new LeadingMarginSpan.Standard((int) firstIndent, (int) restIndent), 0,
                value.length(), 0);
        return spannableString;
    }

    SpannableString relativeSizeText(CharSequence value) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new RelativeSizeSpan(1.05f),
                0, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Used on line breaks to make gaps a quarter of the normal line height.
     */
    SpannableString relativeLineSpacing(CharSequence value) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new RelativeSizeSpan(0.25f),
                0, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    SpannableString quoteText(CharSequence value) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new QuoteSpan(getResources().getColor(R.color.iconColor)),
                0, value.length(), 0);
        return spannableString;
    }

    @Click(R.id.section_play)
    void sectionPlay() {
        imageFullScreen();
    }

    /**
     * Offline, a snackbar appears once. A YouTube URL opens the player only if an id can be
     * extracted, and any other section opens its cover image full screen.
     */
    @Click(R.id.cover_image)
    void imageFullScreen() {
        if (!UtilsWithContext.isConnected()) {
            if (!toastShown) {
                Snackbar.make(scrollView, getString(R.string.message_check_connection), Snackbar.LENGTH_LONG).show();
                toastShown = true;
            }
        } else if (videoURL != null && videoURL.contains("youtube")) {
            UtilsWithContext.firebaseEvent(((DetailsActivity_) getActivity()).knapp, section.title, null, null, "section_video");
            String videoId = getYoutubeId(videoURL);
            if (videoId != null) {
                Intent yt = new Intent(getContext(), YoutubePlayer.class);
                yt.putExtra("id", videoId);
                getContext().startActivity(yt);
            }
        } else {
            // Turning off clicks prevents a second launch while the image activity opens. onResume
            // turns them back on.
            coverImage.setClickable(false);
            UtilsWithContext.firebaseEvent(((DetailsActivity_) getActivity()).knapp, section.title, null, null, "zoom");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(getContext(), FullScreenImage_.class);
                intent.putExtra("imageURL", imageURL);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), coverImage, "image");
                // The shared element name "image" lets the cover animate into the full-screen
                // activity.
                startActivity(intent, options.toBundle());
            } else {
                FullScreenImage_.intent(getContext())
                        .imageURL(imageURL)
                        .start();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        coverImage.setClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (textToSpeech != null) {
            stopTTS();
        }
    }

    /**
     * Releases the engine together with the views. bindData creates a new engine when the views
     * are built again.
     */
    @Override
    public void onDestroyView() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            Log.i(TAG, "TTS Destroyed");
        }
        super.onDestroyView();
    }

    /**
     * The pager calls this whenever the page is shown or hidden, possibly before the views exist.
     * Hiding only stops the engine and leaves the icon, the highlight and any pending runnable
     * alone.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        landingOnHowTracker();
        if (isVisibleToUser)
            setupTexttoSpeech();
        else {
            stopSpeaking();
        }
    }

    private void stopSpeaking() {
        if (textToSpeech != null)
            textToSpeech.stop();
    }

    public void landingOnHowTracker() {
        if (section == null)
            return;
        try {
            // Only the section whose position equals the activity's lastSectionPosition shows the
            // donation card and logs "HowSection".
            if (section.position == ((DetailsActivity_) getActivity()).lastSectionPosition) {
                setDonationValues();
                UtilsWithContext.firebaseEvent(((DetailsActivity_) getActivity()).knapp,
                        null, null, null, "HowSection");
            } else {
                cardDonate.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred in landingOnHowTracker method %s", e);
        }
    }

    /**
     * Reads a JSON string with title, description1 and show_how from the default preferences. The
     * card becomes visible only when show_how is true. A false value leaves its visibility
     * unchanged, and a missing field or malformed JSON is only logged.
     */
    public void setDonationValues() {
        String donationDetails =
                PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).getString("donation_details", "");
        Log.d(TAG, "setRemoteConfigValues: " + donationDetails);
        if (!TextUtils.isEmpty(donationDetails)) {
            try {
                JSONObject donationJson = new JSONObject(donationDetails);
                donate_title.setText(donationJson.getString("title"));
                donate_desc.setText(donationJson.getString("description1"));
                if (donationJson.getBoolean("show_how"))
                    cardDonate.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        } else {
            cardDonate.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDictDialog(String selectedWord) {
        DictionaryFragment newFragment = new DictionaryFragment();
        Bundle args = new Bundle();
        args.putString("selected_word", selectedWord);
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), DictionaryFragment.class.getName());
    }
}
