/*
 * showFragment parks the fragment in FragmentDataHolder and starts this activity. onCreate takes
 * it and adds it as the first screen without a back-stack entry. The add and replace methods
 * commit with or without a back-stack entry. popFragment pops one entry, or finishes at the first
 * screen. The back key goes to the top AbsFragment's onTitleClose, so agreement screens send it to
 * their callback.
 */
package com.taltator.norravia.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taltator.norravia.core.R;

/**
 * Hosts the SDK's screens over the game: the fragment handed on by showFragment, then those added
 * or replaced through FragmentOperateManager.
 */
public class BackgroundAct extends FragmentActivity {

    public static void showFragment(Activity activity, Fragment fragment) {
        // The holder must be filled before startActivity, because onCreate reads it from there.
        FragmentDataHolder.setData(fragment);
        activity.startActivity(new Intent(activity, BackgroundAct.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        Fragment fragment = FragmentDataHolder.getData();
        // With nothing in the holder there is no screen to show, so the activity closes at once.
        if (fragment == null) {
            finish();
            return;
        }
        addFragmentNotBack(fragment);
    }

    public void addFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the transaction run even after state was saved, accepting
        // that it may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void addFragmentNotBack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void replaceFragmentNotBack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    public void closeAllFragment() {
        finish();
    }

    /**
     * Back: the previous screen, or closes this activity at the first one.
     */
    public void popFragment() {
        // The first screen has no back-stack entry, so a count of 0 means only it is showing, and
        // back finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * The back key does what the top screen's close does.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (top instanceof AbsFragment) {
            ((AbsFragment) top).onTitleClose();
        } else {
            popFragment();
        }
    }
}
