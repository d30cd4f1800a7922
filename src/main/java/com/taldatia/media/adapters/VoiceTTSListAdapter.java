package com.taldatia.media.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.taldatia.media.R;
import com.taldatia.media.utils.SharedPreferenceManager;

import java.util.ArrayList;

/**
 * Rows of the voice and accent dialogs, one name per row. The saved choice for the dialog's kind
 * ("Accent" in the title, else voice) is shown checked. Row clicks are handled by the dialog's
 * ListView.
 */
public class VoiceTTSListAdapter extends ArrayAdapter<String> {

    private final String selected;

    public VoiceTTSListAdapter(FragmentActivity activity, ArrayList<String> list, String title) {
        super(activity, R.layout.voice_tts_item, R.id.voice_tts_name, list);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(activity);
        if (title.contains("Accent"))
            selected = sharedPreferenceManager.getUserTextToSpeechAccentName();
        else
            selected = sharedPreferenceManager.getUserTextToSpeechVoiceName();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        CheckedTextView name = row.findViewById(R.id.voice_tts_name);
        name.setChecked(getItem(position).equals(selected));
        return row;
    }
}
