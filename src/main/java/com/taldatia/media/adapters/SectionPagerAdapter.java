/*
 * Pages through the sections of a Knapp, building a detail fragment per section and using each
 * section's title as the page title. setSections replaces the list, and because getItemPosition
 * always returns POSITION_NONE, every page is rebuilt from the new sections. setPrimaryItem
 * records the page currently shown, which callers reach through getCurrentFragment.
 */
package com.taldatia.media.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.taldatia.media.DetailFragment_;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;

import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = SectionPagerAdapter.class.getSimpleName();
    private List<Knapp.Section> sections;
    private Fragment mCurrentFragment;
    String articleId;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
    public SectionPagerAdapter(FragmentManager fm, String articleId) {
        super(fm);
        this.articleId = articleId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no sections the title is null, and getCount reports 0 pages.
        if(sections == null) {
            Log.wtf(TAG, "Cursor is empty");
            return null;
        }

        Knapp.Section section = sections.get(position);
        return section.title;
    }

    @Override
    public Fragment getItem(int position) {
        if(sections == null) {
            Log.wtf(TAG, "Cursor is empty");
            return null;
        }

        Knapp.Section section = sections.get(position);
        // Each call creates a new fragment holding the section at that position.
        return DetailFragment_.builder().section(section).build();
    }

    @Override
    public int getCount() {
        return sections == null ? 0 : sections.size();
    }

    public void setSections(List<Knapp.Section> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // mCurrentFragment follows the page the pager marks as primary, and is updated before the
        // superclass updates its own state.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE; // POSITION_NONE : every page is recreated on notifyDataSetChanged
    }
}
