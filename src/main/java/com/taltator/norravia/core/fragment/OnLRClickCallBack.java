package com.taltator.norravia.core.fragment;

/**
 * The left (cancel) and right (agree) buttons of a screen.
 */
public interface OnLRClickCallBack {
    void onLeftClick(AbsFragment fragment);

    void onRightClick(AbsFragment fragment);
}
