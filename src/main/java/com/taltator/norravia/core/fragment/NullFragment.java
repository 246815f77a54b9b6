package com.taltator.norravia.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * An empty screen under a dialog: once shown it hands its activity to the callback, which shows
 * the dialog over it.
 */
public class NullFragment extends Fragment {
    private DialogFragmentCallback callback;

    public interface DialogFragmentCallback {
        void onShow(NullFragment fragment);
    }

    public void setOnNextCallBack(DialogFragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null) {
            callback.onShow(this);
        }
    }
}
