/*
 * Status panel that shows one of three child views: a loading indicator, a no-more-items message
 * or a no-connection message, chosen by the int state field. State starts as loading. loadComplete
 * and loadError change it and redraw, while setState only stores the value, so updateImage must
 * follow it for the screen to change.
 */
package com.taldatia.media;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.taldatia.media.utils.Log;

public class LoadingFragment extends Fragment{


    /**
     * The three values are distinct codes, and any other state value leaves the views unchanged.
     */
    public static final int LOADING_STATE = 34;
    public static final int DONE_STATE = 54;
    public static final int ERROR_STATE = 65;
    private static final String TAG = LoadingFragment.class.getSimpleName();
    public int state = LOADING_STATE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        // getView() is still null inside onCreateView, so the freshly inflated view is passed in
        // directly.
        updateImage(view);
        return view;
    }

    public void setState(int state){
        this.state = state;
    }

    public void updateImage(View view){
        Log.d(TAG, "updateImage: %d", state);
        // With a null argument the fragment's current root is used. Before creation or after the
        // view is destroyed both are null, and nothing changes.
        if(view == null) view = getView();

        if(view == null) {
            Log.wtf(TAG, "updateImage: root view is null returning");
            return;
        }

        if(state == LOADING_STATE){
            view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_more_knapps).setVisibility(View.GONE);
            view.findViewById(R.id.no_internet).setVisibility(View.GONE);

        }else if(state == DONE_STATE){
            // getActivity must be non-null here, so the done state can only be drawn while the
            // fragment is attached.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String topic = prefs.getString("topic", null);

            view.findViewById(R.id.no_more_knapps).setVisibility(View.VISIBLE);
            // For the Unread topic the message is replaced and the button is hidden. These changes
            // are not undone when another state is later shown on the same view.
            if(topic != null && !topic.isEmpty() && topic.equals("Unread")){
                RelativeLayout noKnappLayout = (RelativeLayout)view.findViewById(R.id.no_more_knapps);
                TextView message = (TextView)noKnappLayout.findViewById(R.id.textView9);
                message.setText("Please choose any other category");
                noKnappLayout.findViewById(R.id.button).setVisibility(View.GONE);
            }
            view.findViewById(R.id.no_internet).setVisibility(View.GONE);
            view.findViewById(R.id.loading).setVisibility(View.GONE);

        }else if(state == ERROR_STATE){
            view.findViewById(R.id.no_more_knapps).setVisibility(View.GONE);
            view.findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loading).setVisibility(View.GONE);

        }
    }

    public void loadComplete(){
        this.state = DONE_STATE;
        updateImage(null);
    }

    public void loadError(){
        this.state = ERROR_STATE;
        updateImage(null);
    }
}
