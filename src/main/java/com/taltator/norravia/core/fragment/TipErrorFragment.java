/*
 * Error screen: initView shows the code and message from its arguments. Both the confirm button
 * and back go through onBackPressed, which closes every SDK fragment and then reports the stored
 * result map, if there is one, to the SDK callback.
 */
package com.taltator.norravia.core.fragment;

import android.view.View;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.model.SdkCallBackManager;

import java.util.HashMap;

/**
 * Shows an error code and message; closing it reports the result map it was given.
 */
public class TipErrorFragment extends AbsFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_tip_error;
    }

    @Override
    protected void initView(View root) {
        // The back arrow is hidden, so leaving always goes through onBackPressed.
        ivBack.setVisibility(View.INVISIBLE);
        ((TextView) root.findViewById(R.id.tv_error_code)).setText(String.valueOf(requireArguments().getInt("TipErrorFragmentCode")));
        ((TextView) root.findViewById(R.id.tv_error_msg)).setText(requireArguments().getString("TipErrorFragmentMsg"));
        root.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBackPressed() {
        HashMap<String, Object> result = (HashMap<String, Object>) requireArguments().getSerializable("TipErrorFragmentMap");
        // Fragments close before the report, so the callback runs after the error screen is gone.
        // Without a map the screen only closes.
        FragmentOperateManager.getInstance().closeAllFragment();
        if (result != null) {
            SdkCallBackManager.getCallBack().onCallBack(result);
        }
    }
}
