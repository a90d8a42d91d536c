/*
 * Supplies the pages of a tabbed pager: page 0 is OnlineFragment and page 1 is OfflineFragment,
 * and the page count comes from the constructor.
 */
package com.veltano.childrentqori.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.veltano.childrentqori.view.fragment.OfflineFragment;
import com.veltano.childrentqori.view.fragment.OnlineFragment;

public class TabAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    int mUser;

    public TabAdapter(android.support.v4.app.FragmentManager fm, int NumOfTabs, int user) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.mUser = user;
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call; the state pager adapter asks for one only when it
        // holds no live fragment for that page.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new OnlineFragment();
                break;
            case 1:
                fragment = new OfflineFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
