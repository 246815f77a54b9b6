/*
 * Shows a row for each agreement type, and each row opens an AgreementViewFragment for its type
 * through FragmentOperateManager. Agree accepts every listed type, then calls right. The list
 * comes from the arguments, or from the version check when none is given.
 */
package com.taltator.norravia.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.model.AgreementReq;

import java.util.ArrayList;

/**
 * Several agreements: a row each opens it; agree accepts them all.
 */
public class AgreementSelectFragment extends AgreementBaseFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_agreement_select;
    }

    /**
     * The given types, or those whose version on the server is newer than the accepted one.
     */
    public ArrayList<String> getAgreementTypes() {
        ArrayList<String> types = new ArrayList<>();
        String[] given = requireArguments().getStringArray("agreement_types");
        // forTypes always sets this array, so its fragments take this branch. The fallback checks
        // three fixed types against their stored versions.
        if (given != null) {
            for (String type : given) {
                types.add(type);
            }
            return types;
        }
        for (String type : new String[]{AgreementReq.USER_AGREEMENT, AgreementReq.PRIVACY_AGREEMENT, AgreementReq.CREDIT_INVESTIGATION}) {
            // When no version is known, isAgreementUpdate gives false for every type, leaving the
            // list empty.
            if (SdkConfig.isAgreementUpdate(getAgreementVersion(), type)) {
                types.add(type);
            }
        }
        return types;
    }

    @Override
    protected void initView(View root) {
        final ArrayList<String> types = getAgreementTypes();
        LinearLayout list = root.findViewById(R.id.ll_agreements);
        for (final String type : types) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_agreement, list, false);
            row.setText(type);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This viewer gets only the type, with no version and no button flag, so
                    // isButtonEnable is false and its agree and cancel buttons stay hidden.
                    AgreementViewFragment view = new AgreementViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(AgreementReq.AGREEMENT_TYPE, type);
                    view.setArguments(bundle);
                    FragmentOperateManager.getInstance().addFragment(view);
                }
            });
            list.addView(row);
        }
        bindButtons(root.findViewById(R.id.btn_cancel), root.findViewById(R.id.ll_buttons));
        root.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured list is the one shown, so agree accepts exactly the rows the user
                // saw.
                for (String type : types) {
                    accept(type);
                }
                right();
            }
        });
    }
}
