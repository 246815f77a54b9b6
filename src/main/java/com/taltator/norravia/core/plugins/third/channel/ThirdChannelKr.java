/*
 * Adds Korea-region behaviour on top of BaseThirdChannel: a minors purchase agreement before
 * payment, a dialog for a login with no bound account, and a check at login for updated user or
 * credit_investigation agreements. beforePay passes straight through when SdkConfig reports the
 * minors agreement as accepted. Otherwise it shows the agreement through BackgroundAct: accepting
 * continues the pay callback, and declining reports code 200340 through the SDK-wide callback. The
 * login hooks resume the flow with onProcessNext or end it. showAgreement shows a page only when
 * at least one agreement version has changed.
 */
package com.taltator.norravia.core.plugins.third.channel;

import android.app.Activity;
import android.os.Bundle;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.fragment.AbsFragment;
import com.taltator.norravia.core.fragment.AgreementBaseFragment;
import com.taltator.norravia.core.fragment.AgreementSelectFragment;
import com.taltator.norravia.core.fragment.AgreementViewFragment;
import com.taltator.norravia.core.fragment.BackgroundAct;
import com.taltator.norravia.core.fragment.FragmentOperateManager;
import com.taltator.norravia.core.fragment.LoginQuickFragment;
import com.taltator.norravia.core.fragment.OnLRClickCallBack;
import com.taltator.norravia.core.fragment.TipDialog;
import com.taltator.norravia.core.model.AgreementVersion;
import com.taltator.norravia.core.model.SdkCallBackManager;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.norravia.core.plugins.third.BaseThirdChannel;
import com.taltator.norravia.core.utils.TipUtil;
import com.taltator.norravia.core.utils.ToUnityResult;

import java.util.HashMap;

public class ThirdChannelKr extends BaseThirdChannel {
    public ThirdChannelKr(Activity activity) {
        super(activity);
    }

    public ThirdChannelKr(Activity activity, BaseThirdAuthHelp baseThirdAuthHelp, CallBack<HashMap<String, Object>> callBack) {
        super(activity, baseThirdAuthHelp, callBack);
    }

    @Override
    public void beforePay(final String extraData, final CallBack<HashMap<String, Object>> callBack) {
        //已同意未成年人购买协议则直接回调，否则显示协议
        boolean underAgeAgreement = SdkConfig.getUnderAgeAgrement();
        // When the flag is already set, no page appears and the caller continues at once.
        if (underAgeAgreement) {
            callBack.onSuccess(null);
        } else {
            //跳转查看协议
            AgreementViewFragment agreementViewFragment = new AgreementViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("agreement_type", "minors_shop_agreement");
            bundle.putBoolean("AGREEMENT_BTN_ENABLE", true);
            bundle.putString("EXTRA_DATA", extraData);
            agreementViewFragment.setArguments(bundle);
            agreementViewFragment.setOnLRClickCallBack(new OnLRClickCallBack() {
                @Override
                public void onLeftClick(AbsFragment fragment) {
                    // 用户取消,自行关闭
                    fragment.onBackPressed();
                    // 用户取消,回调失败
                    HashMap<String, Object> resulet = ToUnityResult.buildPayResult();
                    // Declining closes the page and sends a pay result with R_CODE 200340, and its
                    // looked-up message, to SdkCallBackManager's callback; the callBack passed to
                    // beforePay is not called in this case.
                    resulet.put("R_CODE", 200340);
                    resulet.put("EXTRA_DATA", extraData);
                    resulet.put("R_MSG", TaltaTorSDK.queryErrorMsg(activity, 200340));
                    SdkCallBackManager.getCallBack().onCallBack(resulet);
                }

                @Override
                public void onRightClick(AbsFragment fragment) {
                    // 用户同意
                    fragment.onBackPressed();
                    // Accepting closes the page and lets the purchase continue through the
                    // caller's callBack.
                    callBack.onSuccess(null);
                }
            });
            // This page is hosted through BackgroundAct on the given activity, whereas the login
            // agreement pages below go through FragmentOperateManager.
            BackgroundAct.showFragment(activity, agreementViewFragment);
        }
    }

    @Override
    protected void loginBindFail(final OnProcessCallback onProcessCallback) {
        // Cancel closes the dialog and ends the login through resultCancelLogin; confirm shows
        // progress and lets the login continue through onProcessNext.
        new TipDialog.Builder(activity).setClose(false)
                .setText(activity.getString(R.string.text_new_guest))
                .setOnLeftClickListener(activity.getString(R.string.cancel), new TipDialog.OnLeftClickCallBack() {
                    @Override
                    public void onLeftClick(TipDialog dialog) {
                        dialog.cancel();
                        resultCancelLogin();
                    }
                })
                .setOnRightClickListener(activity.getString(R.string.confirm), new TipDialog.OnRightClickCallBack() {
                    @Override
                    public void onRightClick(TipDialog dialog) {
                        dialog.cancel();
                        TipUtil.getInstance().showProgressView();
                        onProcessCallback.onProcessNext();
                    }
                }).build().show();
    }

    @Override
    protected void showAgreement(AgreementVersion agreementVersion, OnProcessCallback onProcessCallback) {
        // 协议有更新时，弹出协议页面
        if (SdkConfig.isUserAgreementUpdate(agreementVersion) || SdkConfig.isCreditAgreementUpdate(agreementVersion)) {
            Bundle bundle = new Bundle();
            AgreementBaseFragment agreementBaseFragment = null;
            // 两个协议都更新了
            if (SdkConfig.isUserAgreementUpdate(agreementVersion) && SdkConfig.isCreditAgreementUpdate(agreementVersion)) {
                // When both agreements changed, the select page is used, and its bundle receives
                // only agreement_version.
                agreementBaseFragment = new AgreementSelectFragment();
            } else if (SdkConfig.isUserAgreementUpdate(agreementVersion)) { // 只有用户协议更新了
                //跳转查看协议
                agreementBaseFragment = new AgreementViewFragment();
                bundle.putBoolean("AGREEMENT_BTN_ENABLE", true);
                bundle.putString("agreement_type", "user_agreement");
                agreementBaseFragment.setArguments(bundle);
            } else if (SdkConfig.isCreditAgreementUpdate(agreementVersion)) { // 只有credit_investigation协议更新了
                //跳转查看协议
                agreementBaseFragment = new AgreementViewFragment();
                bundle.putBoolean("AGREEMENT_BTN_ENABLE", true);
                bundle.putString("agreement_type", "credit_investigation");
                agreementBaseFragment.setArguments(bundle);
            }
            // 默认为选择页面
            if (agreementBaseFragment == null) {
                agreementBaseFragment = new AgreementSelectFragment();
            }

            // agreement_version is added to the same bundle after the type keys, so a view page
            // gets both the agreement type and the version.
            bundle.putSerializable("agreement_version", agreementVersion);
            agreementBaseFragment.setArguments(bundle);

            agreementBaseFragment.setOnLRClickCallBack(new OnLRClickCallBack() {
                @Override
                public void onLeftClick(AbsFragment fragment) {
                    // 用户取消,回退到快速登陆页
                    LoginQuickFragment loginQuickFragment = new LoginQuickFragment();
                    // Declining does not call onProcessNext; the login starts over from the quick
                    // login page.
                    FragmentOperateManager.getInstance().replaceFragmentLogin(loginQuickFragment);
                }

                @Override
                public void onRightClick(AbsFragment fragment) {
                    // 继续登录流程
                    onProcessCallback.onProcessNext();
                }
            });
            // Agreement pages go through replaceFragmentLogin, the same method used for the quick
            // login page on decline.
            FragmentOperateManager.getInstance().replaceFragmentLogin(agreementBaseFragment);
        } else {
            onProcessCallback.onProcessNext();
        }
    }
}
