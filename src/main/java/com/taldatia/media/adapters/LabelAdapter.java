/*
 * Shows an array of Label entries in a RecyclerView, each row with a remove control. addLabel
 * appends a label unless an equal one is already present, rebuilding the array. Tapping remove
 * drops every label with that row's text and broadcasts a "labelChange" intent through the
 * activity, carrying the label and the type of the last match removed.
 */
package com.taldatia.media.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.R;
import com.taldatia.media.extras.Label;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter {
    private Label[] labels;
    private AppCompatActivity mActivity;

    /**
     * Labels are matched by text read from the tapped row. The i-- keeps the index on the element
     * that slides into the removed slot, so adjacent duplicates are removed too. If nothing
     * matches, the broadcast still goes out, with a null type.
     */
    private void removeLabel(String label) {
        List<Label> labels_list = new LinkedList<>(Arrays.asList(labels));
        String type = null;
        for (int i = 0; i < labels_list.size(); i++) {
            if (labels_list.get(i).getLabel().equals(label)) {
                type = labels_list.get(i).getType();
                labels_list.remove(i--);
            }
        }

        // toArray() returns Object[], so the list is copied back into a typed Label[].
        labels = Arrays.copyOf(labels_list.toArray(), labels_list.toArray().length, Label[].class);
        notifyDataSetChanged();

        Intent intent = new Intent("labelChange");
        intent.putExtra("label", label);
        intent.putExtra("type", type);
        mActivity.sendBroadcast(intent);
    }

    public void addLabel(Label label) {
        if (label == null)
            return;
        if (labels == null) {
            labels = new Label[0];
        }
        List<Label> labels_list = new LinkedList<>(Arrays.asList(labels));

        // The duplicate check uses Label.equals; an equal label leaves the array and the rows
        // unchanged.
        if (!labels_list.contains(label)) {
            labels_list.add(label);

            labels = Arrays.copyOf(labels_list.toArray(), labels_list.toArray().length, Label[].class);
            notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mLabelView;
        public TextView mLabelRemove;
        public LinearLayout mlinearLayout;

        public MyViewHolder(View view) {
            super(view);
            mLabelView = (TextView) view.findViewById(R.id.labelView);
            mLabelRemove = (TextView) view.findViewById(R.id.labelRemove);
            // Each holder listens to its own remove view, so the text removed is whatever that row
            // currently shows.
            mLabelRemove.setOnClickListener(this);
            mlinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        }

        @Override
        public void onClick(View view) {
            removeLabel(mLabelView.getText().toString());
        }
    }


    public LabelAdapter(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.label_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Label label = labels[position];
        ((MyViewHolder) holder).mLabelView.setText(label.getLabel());
    }

    @Override
    public int getItemCount() {
        // A null array, before the first addLabel, shows no rows.
        return labels == null ? 0 : labels.length;
    }
}
