/*
 * Adds Japan-region behaviour on top of BaseThirdChannel: a birthday check before payment, a
 * dialog for a login with no bound account, and the agreement step. beforePay either continues at
 * once or shows a birthday form. It submits the date through BaseUserService and, on success,
 * saves it to the current user so the form is skipped on later purchases. The overridden login
 * hooks receive an OnProcessCallback; they resume the flow by calling onProcessNext or end it with
 * resultCancelLogin.
 */
package com.taltator.norravia.core.plugins.third.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.base.BaseUserService;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.fragment.BirthdayKRFragment;
import com.taltator.norravia.core.fragment.FragmentOperateManager;
import com.taltator.norravia.core.fragment.TipDialog;
import com.taltator.norravia.core.fragment.TipErrorFragment;
import com.taltator.norravia.core.model.AgreementVersion;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.ResponseMod;
import com.taltator.norravia.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.norravia.core.plugins.third.BaseThirdChannel;
import com.taltator.norravia.core.utils.TipUtil;
import com.taltator.norravia.core.utils.ToUnityResult;

import java.util.HashMap;

public class ThirdChannelJp extends BaseThirdChannel {
    public ThirdChannelJp(Activity activity) {
        super(activity);
    }

    public ThirdChannelJp(Activity activity, BaseThirdAuthHelp baseThirdAuthHelp, CallBack<HashMap<String, Object>> callBack) {
        super(activity, baseThirdAuthHelp, callBack);
    }

    @Override
    public void beforePay(final String extraData, final CallBack<HashMap<String, Object>> callBack) {
        // Payment goes ahead without a prompt when the user already has a birth date, when
        // RECHARGE_LIMIT is absent, or when it is disabled; only a user without a birthday under
        // an enabled limit sees the form.
        if (!TextUtils.isEmpty(UserConfig.getCurrentUser().birth) || SdkConfig.getAppConfig().RECHARGE_LIMIT == null || !SdkConfig.getAppConfig().RECHARGE_LIMIT.Enable) {
            callBack.onSuccess(null);
            return;
        }

        BirthdayKRFragment fragment = new BirthdayKRFragment();
        // extraData is passed along with the form and is also copied into the error result built
        // below.
        fragment.setOnNextCallBack(extraData, new BirthdayKRFragment.OnNextCallBack() {
            @Override
            public void onNext(final String birthStr) {
                // An empty submission is ignored: no request is sent and callBack is not called.
                if (TextUtils.isEmpty(birthStr)) {
                    return;
                }
                //提交生日
                TipUtil.getInstance().showProgressView();
                BaseUserService baseUserService = new BaseUserService();
                baseUserService.setBirthday(birthStr, new CallBack<HashMap<String, Object>>() {
                    @Override
                    public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {
                        TipUtil.getInstance().dismissProgressView();
                        // Only code 0 counts as success; any other code that arrives in onSuccess
                        // is passed to callBack.onFail.
                        if (responseMod.code == 0) {
                            //修改用户信息
                            UserConfig currentUser = UserConfig.getCurrentUser();
                            currentUser.birth = birthStr;
                            // Saving the birth date locally makes the first check in beforePay
                            // pass on later purchases, so the user is not asked again.
                            currentUser.save();
                            //关闭之前的所有fragment
                            FragmentOperateManager.getInstance().closeAllFragment();
                            //回调
                            callBack.onSuccess(null);
                        } else {
                            callBack.onFail(responseMod);
                        }
                    }

                    @Override
                    public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
                        TipUtil.getInstance().dismissProgressView();
                        // For code 100133, an error screen is shown with a pay-result map holding
                        // R_CODE, R_MSG, EXTRA_DATA and an empty ORDER_ID, and callBack is not
                        // called; every other failure goes to callBack.onFail.
                        if (responseMod.code == 100133) {
                            HashMap<String, Object> result = ToUnityResult.buildPayResult();
                            result.put("R_CODE", responseMod.code);
                            result.put("R_MSG", responseMod.msg);
                            result.put("EXTRA_DATA", extraData);
                            result.put("ORDER_ID", "");
                            TipErrorFragment errorFragment = new TipErrorFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("TipErrorFragmentCode", responseMod.code);
                            // An empty server message is replaced by the net_error_default string
                            // for display.
                            bundle.putString("TipErrorFragmentMsg", TextUtils.isEmpty(responseMod.msg) ? activity.getString(R.string.net_error_default) : responseMod.msg);
                            bundle.putSerializable("TipErrorFragmentMap", result);
                            errorFragment.setArguments(bundle);
                            TipUtil.getInstance().showError(responseMod.code, responseMod.msg, result, errorFragment);
                        } else {
                            callBack.onFail(responseMod);
                        }
                    }
                });
            }
        });
        // The form is shown right away; callBack fires later, from the request handlers above.
        FragmentOperateManager.getInstance().replaceFragment(fragment);
    }

    @Override
    protected void loginBindFail(final OnProcessCallback onProcessCallback) {
        // The user picks one of two buttons: give up closes the dialog and cancels the login,
        // while create now shows progress and lets the login continue through onProcessNext.
        new TipDialog.Builder(activity).setClose(false).setText(activity.getString(R.string.text_switch_account_unbind_uid)).setOnLeftClickListener(activity.getString(R.string.give_up), new TipDialog.OnLeftClickCallBack() {
            @Override
            public void onLeftClick(TipDialog dialog) {
                dialog.cancel();
                resultCancelLogin();
            }
        }).setOnRightClickListener(activity.getString(R.string.create_now), new TipDialog.OnRightClickCallBack() {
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
        // Uses the inherited English/Japanese agreement handling unchanged.
        showENAndJPAgreement(agreementVersion, onProcessCallback);
    }

    /**
     * 转接登录
     */
    public void transcodeLogin(String unityToken, String extraData) {
        // A transcode login carries only the Unity token and extraData; the remaining string
        // arguments are empty and the last one is 0.
        userLogin(LOGIN_TYPE_TRANSCODE, unityToken, extraData, "", "", 0);
    }
}
