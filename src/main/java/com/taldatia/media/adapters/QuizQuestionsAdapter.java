/*
 * Pages a quiz's questions, one QuizQuestionsFragment_ each carrying its index and the total
 * count, followed by one QuizSubmitFragment_ page. A single loading page stands in until
 * setQuestions supplies a list.
 */
package com.taldatia.media.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.taldatia.media.LoadingFragment;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.quizmodule.QuizQuestionsFragment_;
import com.taldatia.media.quizmodule.QuizSubmitFragment_;
import com.taldatia.media.utils.Log;

import java.util.List;

public class QuizQuestionsAdapter extends FragmentStatePagerAdapter
{
    private static final String TAG = "QuizQuestionsAdapter";
    public QuizQuestionsAdapter( FragmentManager fm )
    {
        super( fm );
    }
    Context            mContext;
    List<Quiz.Question> questions;


    @Override
    public Fragment getItem( int pos )
    {
        if( questions == null )
        {
            Log.d( TAG, "getItem: showing loading fragment with state %d", LoadingFragment.LOADING_STATE );
            LoadingFragment lf = new LoadingFragment();
            lf.setState( LoadingFragment.LOADING_STATE );
            return lf;
        }
        // The page after the last question is the submit page: with 5 questions, positions 0 to 4
        // are questions and position 5 submits. An empty list yields only the submit page at
        // position 0.
        return pos == questions.size() ?
                QuizSubmitFragment_.builder().build()
                : QuizQuestionsFragment_.builder()
                .question( questions.get(pos) )
                .position( pos )
                .questionCount( questions.size() )
                .build();
    }

    public void setQuestions(Context c, List<Quiz.Question> questions )
    {
        this.mContext = c;
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A single loading page is shown until the questions are set
        if( questions == null )
            return 1;
        // One page per question plus one for the submit page.
        return questions.size()+1;
    }


}
