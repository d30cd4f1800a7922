/*
 * Pages quizzes in a ViewPager, one QuizFragment_ per quiz, with a single loading page until a
 * list arrives. setQuizzes replaces the list and addQuizzes appends to it, and both call
 * notifyDataSetChanged. getItemPosition then discards the loading page, so the pager builds the
 * first quiz in its place.
 */
package com.taldatia.media.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.taldatia.media.LoadingFragment;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.quizmodule.QuizFragment_;
import com.taldatia.media.utils.Log;

import java.util.List;

public class QuizAdapter extends FragmentStatePagerAdapter
{
    private static String TAG = "QuizAdapter";
    Context            mContext;
    List<Quiz> quizzes;

    public QuizAdapter( FragmentManager fm )
    {
        super( fm );
    }

    @Override
    public Fragment getItem( int pos )
    {
        if( quizzes == null )
        {
            Log.d( TAG, "getItem: showing loading fragment with state %d", LoadingFragment.LOADING_STATE );
            LoadingFragment lf = new LoadingFragment();
            lf.setState( LoadingFragment.LOADING_STATE );
            return lf;
        }
        // Once quizzes is set, pos is always below its size because getCount returns that size; an
        // empty list gives a count of zero.
        return QuizFragment_.builder().quiz( quizzes.get(pos)).build();
    }

    public void setQuizzes( Context c, List<Quiz> quizzes )
    {
        this.mContext = c;
        this.quizzes = quizzes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if( this.quizzes != null )
            return quizzes.size();
        return 1;
    }

    @Override
    public int getItemPosition( Object object )
    {
        // The loading page is dropped once quizzes are set or added, so the first quiz takes its
        // place at position zero.
        return object instanceof LoadingFragment ? POSITION_NONE : POSITION_UNCHANGED;
    }

    /**
     * The first call keeps the caller's list itself, and later calls add into that same list. The
     * list must therefore accept add (an unmodifiable list throws UnsupportedOperationException),
     * and its owner sees the added items too.
     */
    public void addQuizzes( List<Quiz> quizzes )
    {
        if( this.quizzes == null )
        {
            this.quizzes = quizzes;
        }
        else
        {
            for( Quiz quiz: quizzes )
            {
                this.quizzes.add( quiz );
            }

        }
        notifyDataSetChanged();
    }


}
