package com.taltator.norravia.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltator.norravia.core.R;

/**
 * An SDK screen: the title bar (back, title, close) above the screen's own layout.
 */
public abstract class AbsFragment extends Fragment {
    protected Activity mActivity;
    protected View ivBack, ivClose, ivTitle, lineTitle;
    protected TextView tvTitle;

    protected abstract int getContentLayoutId();

    protected abstract void initView(View root);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base, container, false);
        ivBack = root.findViewById(R.id.iv_back);
        ivClose = root.findViewById(R.id.iv_close);
        ivTitle = root.findViewById(R.id.iv_title);
        lineTitle = root.findViewById(R.id.line_title);
        tvTitle = root.findViewById(R.id.tv_title);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClose();
            }
        };
        ivBack.setOnClickListener(back);
        ivClose.setOnClickListener(back);
        inflater.inflate(getContentLayoutId(), (FrameLayout) root.findViewById(R.id.fl_content), true);
        initView(root);
        return root;
    }

    /**
     * The title bar's back and close buttons: leave the screen.
     */
    protected void onTitleClose() {
        onBackPressed();
    }

    /**
     * Leaves this screen for the previous one, or closes the SDK's activity at the first one.
     */
    public void onBackPressed() {
        if (getActivity() instanceof BackgroundAct) {
            ((BackgroundAct) getActivity()).popFragment();
        }
    }
}
