/*
 * Shows one agreement. The title is the type, and a WebView loads the area's SDK URL plus
 * "/agreement/" plus the type. Agree records the type, then calls right.
 */
package com.taltator.norravia.core.fragment;

import android.view.View;
import android.webkit.WebView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.model.AgreementReq;

/**
 * One agreement, the SDK server's page of its type.
 */
public class AgreementViewFragment extends AgreementBaseFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_agreement_view;
    }

    public String getAgreementType() {
        return requireArguments().getString(AgreementReq.AGREEMENT_TYPE);
    }

    @Override
    protected void initView(View root) {
        final String type = getAgreementType();
        tvTitle.setText(type);
        WebView webView = root.findViewById(R.id.wv_agreement);
        // Needs the current area config to be set before this screen opens.
        webView.loadUrl(SdkConfig.getCurrentAssetConfig().getSdk_Url() + "/agreement/" + type);
        bindButtons(root.findViewById(R.id.btn_cancel), root.findViewById(R.id.ll_buttons));
        root.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept(type);
                right();
            }
        });
    }
}
