/*
 * Base for agreement screens. forTypes picks a single-agreement viewer or a selection page and
 * puts the type list in its arguments. Subclasses call bindButtons and accept. left and right send
 * cancel, close and agree to an optional OnLRClickCallBack, and otherwise just leave the screen.
 * Version info comes from the arguments when present, else from the app config.
 */
package com.taltator.norravia.core.fragment;

import android.os.Bundle;
import android.view.View;

import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.model.AgreementReq;
import com.taltator.norravia.core.model.AgreementVersion;

/**
 * An agreement screen: agree (right) records the acceptance, cancel and close (left) go to the
 * callback; without one they only leave the screen.
 */
public abstract class AgreementBaseFragment extends AbsFragment {
    protected OnLRClickCallBack onLRClickCallBack;

    /**
     * One agreement alone, several on the selection page; the arguments name the types.
     */
    public static AgreementBaseFragment forTypes(String[] types) {
        // types must hold at least one entry, since types[0] is read. Example: one type gives the
        // viewer, two give the selection page.
        AgreementBaseFragment fragment = types.length == 1 ? new AgreementViewFragment() : new AgreementSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AgreementReq.AGREEMENT_TYPE, types[0]);
        bundle.putStringArray("agreement_types", types);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnLRClickCallBack(OnLRClickCallBack onLRClickCallBack) {
        this.onLRClickCallBack = onLRClickCallBack;
    }

    protected AgreementVersion getAgreementVersion() {
        AgreementVersion version = (AgreementVersion) requireArguments().getSerializable(AgreementReq.AGREEMENT_VERSION);
        // Arguments without a version fall back to the app config's AGREEMENT field, which may
        // itself be null.
        return version != null ? version : SdkConfig.getAppConfig().AGREEMENT;
    }

    /**
     * Agree and cancel buttons: when asked for, and always while agreement versions are checked.
     */
    protected boolean isButtonEnable() {
        return requireArguments().getBoolean("AGREEMENT_BTN_ENABLE") || requireArguments().containsKey(AgreementReq.AGREEMENT_VERSION);
    }

    protected void accept(String type) {
        // The minors shop agreement is kept as a boolean flag rather than a version. Other types
        // store their current version, and nothing is stored when no version is known.
        if (AgreementReq.MINORS_SHOP_AGREEMENT.equals(type)) {
            SdkConfig.setUnderAgeAgrement(true);
        } else if (getAgreementVersion() != null) {
            SdkConfig.setAgreementAccepted(type, getAgreementVersion().getVersion(type));
        }
    }

    protected void left() {
        if (onLRClickCallBack != null) {
            onLRClickCallBack.onLeftClick(this);
        } else {
            onBackPressed();
        }
    }

    protected void right() {
        if (onLRClickCallBack != null) {
            onLRClickCallBack.onRightClick(this);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onTitleClose() {
        // Close goes through left, so the callback sees it the same as cancel.
        left();
    }

    protected void bindButtons(View cancel, View buttons) {
        // Only cancel is wired here; each subclass sets its own agree listener, because what
        // agreeing accepts differs between them.
        buttons.setVisibility(isButtonEnable() ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left();
            }
        });
    }
}
