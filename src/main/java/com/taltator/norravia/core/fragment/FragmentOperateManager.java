/*
 * Routes fragment navigation through a single shared instance to whichever activity is current. If
 * that activity is a BackgroundAct, each add, replace or close call is delegated to the matching
 * method on it. Any other activity gets a new host started through BackgroundAct.showFragment
 * instead. replaceFragmentLogin follows the same pattern with LoginActivity. When no activity is
 * current, every call does nothing.
 */
package com.taltator.norravia.core.fragment;

import android.app.Activity;

import com.taltator.norravia.core.config.MyActivityManager;

public class FragmentOperateManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile FragmentOperateManager instance;

    public static FragmentOperateManager getInstance() {
        if (instance == null) {
            synchronized (FragmentOperateManager.class) {
                if (instance == null) {
                    instance = new FragmentOperateManager();
                }
            }
        }
        return instance;
    }

    public void addFragment(AbsFragment fragment) {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            if (activity instanceof BackgroundAct) {
                ((BackgroundAct) activity).addFragment(fragment);
            } else {
                // In this fallback the add and replace variants all behave the same, because the
                // "NotBack" distinction only exists on BackgroundAct.
                BackgroundAct.showFragment(activity, fragment);
            }
        }
    }

    public void addFragmentNotBack(AbsFragment fragment) {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            if (activity instanceof BackgroundAct) {
                ((BackgroundAct) activity).addFragmentNotBack(fragment);
            } else {
                BackgroundAct.showFragment(activity, fragment);
            }
        }
    }

    public void closeAllFragment() {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        // instanceof is false for null, so with no current activity or a non-BackgroundAct
        // activity nothing is closed and no new host is started.
        if (activity instanceof BackgroundAct) {
            ((BackgroundAct) activity).closeAllFragment();
        }
    }

    public void replaceFragment(AbsFragment fragment) {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            if (activity instanceof BackgroundAct) {
                ((BackgroundAct) activity).replaceFragment(fragment);
            } else {
                BackgroundAct.showFragment(activity, fragment);
            }
        }
    }

    public void replaceFragmentLogin(AbsFragment fragment) {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // Login fragments go to a LoginActivity host, which itself extends BackgroundAct.
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).replaceFragment(fragment);
            } else {
                LoginActivity.showFragment(activity, fragment);
            }
        }
    }

    public void replaceFragmentNotBack(AbsFragment fragment) {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            if (activity instanceof BackgroundAct) {
                ((BackgroundAct) activity).replaceFragmentNotBack(fragment);
            } else {
                BackgroundAct.showFragment(activity, fragment);
            }
        }
    }
}
