/*
 * Drives an article's details screen under Robolectric the way a reader reaches it, through
 * openDetails, which launches the app, waits for MainActivity's feed adapter to hold knapps, pages
 * to the card whose article id ends with the given suffix and taps its title. Each test then works
 * on the DetailFragment that the section pager currently shows, found through page. A swipe is
 * simulated by setting the ViewPager item and waiting for the new section's position. The screens
 * that follow, such as the full-screen image, the YouTube player, reference links, the dictionary
 * and the donation sheet, are reached by clicks and checked through Robolectric shadows of started
 * activities, dialogs, toasts and the text-to-speech engine.
 */
package com.taldatia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The details screen, opened as a reader opens it: the app started from its launcher, the feed
 * moved to an article's card, and its title tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        // The Custom Tabs service action is made unbindable on the shadow application, so no
        // binding to a Custom Tabs service succeeds in these tests.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @Test
    public void showsTheFirstSectionWithItsCover() {
        // "001" is the ending of an article id in the feed; openDetails finds the card by that
        // suffix.
        DetailsActivity_ details = openDetails("001");
        DetailFragment page = page(details);
        assertTrue(page.detailText.getText().toString().startsWith("A 9 km line with 14 stops, built in two phases."));
        // The model field of the object Glide tags the view with is the URL requested for the
        // cover.
        Object cover = page.coverImage.getTag(R.id.glide_custom_view_target_tag);
        assertEquals("https://images.example/knapps/harbourton-votes-on-a-new-tram-line-1.jpg",
                ReflectionHelpers.getField(cover, "model"));
        assertTrue(page.coverImage.isShown() && page.coverImage.getDrawable() != null);
    }

    @Test
    public void swipingShowsTheNextSectionRenderedFromMarkdown() {
        DetailsActivity_ details = openDetails("001");
        // Sections are numbered from 1, so pager item 1 shows the section at position 2.
        details.mViewPager.setCurrentItem(1);
        Screens.waitUntil(() -> page(details).section.position == 2);
        Spanned text = (Spanned) page(details).detailText.getText();
        String shown = text.toString();
        assertTrue(shown, shown.startsWith("Buses on the harbour road run at twice their planned load."));
        // A single italic span covering "twice" shows that the markdown emphasis became a span and
        // was not left in the text.
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.ITALIC, spans[0].getStyle());
        assertEquals("twice", shown.substring(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])));
    }

    @Test
    public void theLastSectionShowsTheDonationCard() {
        DetailsActivity_ details = openDetails("001");
        // The donation card is hidden on the first section and appears only on the last one.
        assertEquals(View.GONE, page(details).cardDonate.getVisibility());
        details.mViewPager.setCurrentItem(2);
        Screens.waitUntil(() -> page(details).section.position == 3);
        assertTrue(page(details).cardDonate.isShown());
        assertEquals("Keep the knapps free", page(details).donate_title.getText().toString());
        page(details).getView().findViewById(R.id.button_donation).performClick();
        // Idling the main looper lets the dialog fragment transaction commit before the fragment
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("donation_dialog_fragment");
        sheet.getView().findViewById(R.id.click2).performClick();
        sheet.getView().findViewById(R.id.pay).performClick();
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The donation sheet's pay path ends in this toast in the test setup.
        assertEquals(" Something went wrong \nPayment is not available in this build", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheCoverOpensItFullScreen() {
        DetailsActivity_ details = openDetails("001");
        page(details).coverImage.performClick();
        FullScreenImage_ full = Screens.follow(details);
        assertEquals("https://images.example/knapps/harbourton-votes-on-a-new-tram-line-1.jpg", full.imageURL);
        // The full-screen view requests the same URL that was passed to it.
        assertEquals(full.imageURL, ReflectionHelpers.getField(full.touchImageView.getTag(R.id.glide_custom_view_target_tag), "model"));
    }

    @Test
    public void aSectionVideoPlaysInTheYoutubePlayer() {
        // The second section of article "004" carries a video, so its play button is shown.
        DetailsActivity_ details = openDetails("004");
        details.mViewPager.setCurrentItem(1);
        Screens.waitUntil(() -> page(details).section.position == 2);
        assertTrue(page(details).sectionPlay.isShown());
        page(details).sectionPlay.performClick();
        YoutubePlayer player = Screens.follow(details);
        assertEquals("Qr5sT6uV7wX", player.getIntent().getStringExtra("id"));
        // The player loads the embed URL built from the id extra.
        assertEquals("https://www.youtube.com/embed/Qr5sT6uV7wX", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void choosingDictionaryOnASelectedWordShowsItsEntry() {
        DetailsActivity_ details = openDetails("001");
        TextView text = page(details).detailText;
        int start = text.getText().toString().indexOf("stops");
        Selection.setSelection((Spannable) text.getText(), start, start + "stops".length());
        // The text view's own custom selection callback builds the menu, so the dictionary item is
        // the one the selection offers.
        ActionMode mode = text.startActionMode(text.getCustomSelectionActionModeCallback());
        assertTrue(mode.getMenu().performIdentifierAction(R.id.dictionary_action, 0));
        // Idling lets the dictionary dialog fragment be added and shown.
        shadowOf(Looper.getMainLooper()).idle();
        DictionaryFragment dictionary = (DictionaryFragment) details.getSupportFragmentManager()
                .findFragmentByTag(DictionaryFragment.class.getName());
        assertTrue(dictionary.getDialog().isShowing());
        assertEquals("stops", ((TextView) dictionary.getView().findViewById(R.id.dictionary_word)).getText().toString());
        // The dictionary view loads the Wiktionary page for the selected word.
        assertEquals("https://en.wiktionary.org/wiki/stops",
                shadowOf((WebView) dictionary.getView().findViewById(R.id.dictionary_web)).getLastLoadedUrl());
    }

    @Test
    public void speechModeSpeaksTheSectionAndStepsThroughIt() {
        DetailsActivity_ details = openDetails("007");
        DetailFragment page = page(details);
        details.findViewById(R.id.listen).performClick();
        ShadowTextToSpeech tts = shadowOf(page.textToSpeech);
        // The section is spoken in segments; next and prev step between them, and this is the
        // first segment.
        assertEquals("Schools get 6% more", tts.getLastSpokenText());
        assertTrue(page.containerTTS.isShown());
        page.getView().findViewById(R.id.next_button).performClick();
        assertEquals("new road projects pause for a year", tts.getLastSpokenText());
        // Play, with nothing being spoken, speaks the stopped segment again and keeps its place.
        page.getView().findViewById(R.id.play_button).performClick();
        assertEquals("new road projects pause for a year", tts.getLastSpokenText());
        page.getView().findViewById(R.id.prev_button).performClick();
        assertEquals("Schools get 6% more", tts.getLastSpokenText());
        page.getView().findViewById(R.id.pitch_max).performClick();
        assertEquals("Pitch + 1", ShadowToast.getTextOfLatestToast());
        // TextToSpeech keeps the pitch as the float times 100 in its params bundle, so 110 is a
        // pitch of 1.1, one tenth above the default of 1.0.
        assertEquals(110, ((Bundle) ReflectionHelpers.getField(page.textToSpeech, "mParams")).getInt("pitch"));
        // Two tenths below the default; the float steps land just under 0.8.
        for (int i = 0; i < 3; i++) page.getView().findViewById(R.id.pitch_min).performClick();
        assertEquals("Pitch - 8", ShadowToast.getTextOfLatestToast());
        page.getView().findViewById(R.id.speed_max).performClick();
        page.getView().findViewById(R.id.speed_max).performClick();
        // Two presses of speed_max report the total change, "+ 2".
        assertEquals("Speed + 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReferenceTapOpensItsLink() {
        DetailsActivity_ details = openDetails("001");
        RecyclerView list = details.referencesList;
        // The first reference is a web link, opened as a Custom Tab, as the session extra shows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example/harbourton-votes-on-a-new-tram-line", link.getDataString());
        assertTrue(link.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // A video reference opens the watch page, or the app's player where YouTube is installed.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // With no YouTube package installed, the video reference opens its watch URL as a view
        // intent.
        assertEquals("https://www.youtube.com/watch?v=Xy9zA1bC2dE", shadowOf(details).getNextStartedActivity().getDataString());
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Once a package with YouTube's package name is installed, the same tap opens the app's
        // player with the video id instead.
        shadowOf(details.getPackageManager()).installPackage(youtube);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        YoutubePlayer player = Screens.follow(details);
        assertEquals("Xy9zA1bC2dE", player.getIntent().getStringExtra("id"));
    }

    @Test
    public void finishingTheLastSectionReturnsOk() {
        DetailsActivity_ details = openDetails("001");
        details.mViewPager.setCurrentItem(2);
        Screens.waitUntil(() -> page(details).section.position == 3);
        DetailFragment last = page(details);
        // The engine's init callback is fired by hand with SUCCESS so that speaking can go ahead
        // on this page.
        shadowOf(last.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        details.findViewById(R.id.listen).performClick();
        // Listening on the last section finishes the activity with RESULT_OK and no result data.
        Screens.waitUntil(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertNull(shadowOf(details).getResultIntent());
    }

    @Test
    public void speechModeFollowsTheReaderToTheNextSectionUntilStopped() {
        DetailsActivity_ details = openDetails("001");
        details.findViewById(R.id.listen).performClick();
        details.mViewPager.setCurrentItem(1);
        Screens.waitUntil(() -> page(details).section.position == 2);
        DetailFragment second = page(details);
        // Speech mode stays on across the swipe, so the new section's first segment is spoken.
        assertEquals("Buses on the harbour road run at twice their planned load", shadowOf(second.textToSpeech).getLastSpokenText());
        second.getView().findViewById(R.id.more).performClick();
        // The more button hides the speech controls, and after that the next section speaks
        // nothing.
        assertEquals(View.GONE, second.containerTTS.getVisibility());
        details.mViewPager.setCurrentItem(2);
        Screens.waitUntil(() -> page(details).section.position == 3);
        assertTrue(shadowOf(page(details).textToSpeech).getSpokenTextList().isEmpty());
    }

    @Test
    public void theAccentAndVoiceDialogsChangeTheSpeech() {
        // Two UK voices are registered before the screen opens, so the accent and voice dialogs
        // have entries to list.
        ShadowTextToSpeech.addVoice(new Voice("en-gb-x-female", Locale.UK, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-gb-x-male", Locale.UK, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        DetailsActivity_ details = openDetails("001");
        DetailFragment page = page(details);
        details.findViewById(R.id.listen).performClick();
        page.getView().findViewById(R.id.language_select).performClick();
        ListView accents = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(accents).populateItems();
        // The first accent is checked when the dialog opens.
        assertTrue(((CheckedTextView) accents.getChildAt(0).findViewById(R.id.voice_tts_name)).isChecked());
        shadowOf(accents).performItemClick(1);
        // Picking the second accent switches the engine to the UK locale and resets the voice
        // label to the first UK voice.
        assertEquals(Locale.UK, shadowOf(page.textToSpeech).getCurrentLanguage());
        assertEquals("English-GB", page.language.getText().toString());
        assertEquals("Female voice 1", page.voice.getText().toString());
        page.getView().findViewById(R.id.voice_select).performClick();
        ListView voices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(voices).populateItems();
        shadowOf(voices).performItemClick(1);
        // Picking the second voice sets the male UK voice on the engine.
        assertEquals("en-gb-x-male", shadowOf(page.textToSpeech).getCurrentVoice().getName());
        assertEquals("Male voice 1", page.voice.getText().toString());
    }

    @Test
    public void offlineTheSavedSectionsShowAndTheCoverAsksForAConnection() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is launched once with the network on before the backend is made unreachable and
        // the network removed, so the details screen below has only saved data to show.
        shadowOf(Screens.launch()).getNextStartedActivity();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backend_url", "http://localhost:1/").commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DetailsActivity_ details = openDetails("001");
        assertEquals(3, details.sectionPagerAdapter.getCount());
        DetailFragment page = page(details);
        page.coverImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no connection, tapping the cover starts no activity and shows the check-connection
        // message instead.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(Screens.texts(page.getView()).contains(app.getString(R.string.message_check_connection)));
    }

    private static DetailFragment page(DetailsActivity details) {
        // The pager adapter's current fragment is the section being shown.
        return (DetailFragment) details.sectionPagerAdapter.getCurrentFragment();
    }

    /** Starts the app from its launcher, goes to the feed card of the given article and taps its title. */
    private static DetailsActivity_ openDetails(String idEnd) {
        MainActivity main = Screens.follow(Screens.launch());
        Screens.waitUntil(() -> main.adapter != null && main.adapter.knapps != null && !main.adapter.knapps.isEmpty());
        int position = 0;
        // A suffix that matches no article runs past the end of the list and throws
        // IndexOutOfBoundsException.
        while (!main.adapter.knapps.get(position).articleId.endsWith(idEnd)) {
            position++;
        }
        // Passing false skips the smooth scroll, so the page changes at once.
        main.viewPager.setCurrentItem(position, false);
        // The pager's current fragment can lag behind the change, so the wait checks that it is
        // the SummaryFragment for this article and that its title view exists before the title is
        // tapped.
        Screens.waitUntil(() -> main.adapter.mCurrentFragment instanceof SummaryFragment
                && ((SummaryFragment) main.adapter.mCurrentFragment).titleView != null
                && ((SummaryFragment) main.adapter.mCurrentFragment).knapp != null
                && ((SummaryFragment) main.adapter.mCurrentFragment).knapp.articleId.endsWith(idEnd));
        ((SummaryFragment) main.adapter.mCurrentFragment).titleView.performClick();
        DetailsActivity_ details = Screens.follow(main);
        // Returns only once the first section's text is filled in, so every test starts on a
        // rendered first section.
        Screens.waitUntil(() -> details.sectionPagerAdapter.getCurrentFragment() instanceof DetailFragment
                && page(details).detailText != null && page(details).detailText.length() > 0);
        return details;
    }
}
