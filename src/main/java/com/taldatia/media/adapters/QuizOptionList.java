/*
 * Lists a question's choices, one card per choice, and colours them once a selection exists: the
 * correct answer turns green, and a different chosen choice turns red. showAnswer records the
 * selection on the question object itself and redraws the list.
 */
package com.taldatia.media.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.taldatia.media.R;
import com.taldatia.media.pojo.Quiz;

public class QuizOptionList extends BaseAdapter
{
    Quiz.Question   question;
    Context         mContext;
    boolean         isAttempted;
    LayoutInflater  mInflater;
    public boolean selectionDisabled;

    public QuizOptionList( Context ctx, Quiz.Question question )
    {
        this.question = question;
        this.mContext = ctx;
        mInflater = LayoutInflater.from( ctx );
        selectionDisabled = false;
    }

    @Override
    public int getCount()
    {
        if( question != null && question.choices != null)
            return question.choices.size();
        return 0;
    }

    @Override
    public Object getItem( int pos )
    {
        return null;
    }

    @Override
    public long getItemId( int pos )
    {
        return 0;
    }

    @Override
    public View getView( int pos, View convertView, ViewGroup parent )
    {
        // A fresh view is inflated on every call and convertView is ignored, so no colour carries
        // over from a previous row.
        final View view = mInflater.inflate( R.layout.quiz_list_item,null );
        TextView tvQuizItem = view.findViewById( R.id.tv_choice_item );

        tvQuizItem.setText( question.choices.get( pos ).question_choice);

        CardView cv = view.findViewById( R.id.cv_choice_item );
        if( question.selection != null )
        {
            // With answer 2 and selection 0, row 2 turns green and row 0 red; if the selection
            // equals the answer, only that row turns green. The null check above is needed because
            // comparing with selection unboxes it.
            if( pos == question.answer )
                cv.setCardBackgroundColor(Color.GREEN);
            else if( pos == question.selection )
                cv.setCardBackgroundColor(Color.RED);
        }
        return view;
    }

    public void showAnswer( int position )
    {
        // Writes into the shared Question object, so the selection stays wherever that object is
        // used later.
        this.question.selection = position;
        this.notifyDataSetChanged();
    }
}
