/*
 * Supplies MainActivity's five main-screen fragments by pager position 0 to 4. Only the game list
 * at position 2 gets arguments, including an is_delay flag derived from MainActivity.startPage.
 */
package com.melnodex.child.games.babysong.ui.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melnodex.child.games.babysong.ui.main.friend.FriendsFrg;
import com.melnodex.child.games.babysong.ui.main.game.GameListFragment;
import com.melnodex.child.games.babysong.ui.main.me.MeFragment;
import com.melnodex.child.games.babysong.ui.main.rec.RecFragment;
import com.melnodex.child.games.babysong.ui.main.star.CartoonStarFrg;

public class MainAdapter extends FragmentPagerAdapter {

    public MainAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must stay at 5 to match the tab tags "0" to "4" handled in onTabChanged.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FriendsFrg.newInstance();
                break;
            case 1:
                fragment = RecFragment.newInstance();
                break;
            case 2:
                fragment = GameListFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("root_id", 121);
                // is_delay is false only when the app opened on page 1, for example startPage 1
                // gives false and 2 gives true; it reads startPage when the fragment is built.
                args.putBoolean("is_delay", MainActivity.startPage == 1 ? false : true);
                fragment.setArguments(args);
                break;
            case 3:
                fragment = CartoonStarFrg.newInstance();
                break;
            case 4:
                fragment = MeFragment.newInstance();
                break;
        }
        // Positions outside 0 to 4 would return null, but getCount keeps the pager in range.
        return fragment;
    }
}
