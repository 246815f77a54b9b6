package com.taltator.norravia.core.fragment;

import androidx.fragment.app.Fragment;

/**
 * Hands a fragment to the activity that is started to host it.
 */
public class FragmentDataHolder {
    private static Fragment data;

    public static void setData(Fragment fragment) {
        data = fragment;
    }

    /**
     * The fragment set last, once; null afterwards.
     */
    public static Fragment getData() {
        Fragment fragment = data;
        data = null;
        return fragment;
    }
}
