package com.taltator.norravia.core.plugins.third;

import android.app.Activity;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.base.BaseUserService;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.fragment.AbsFragment;
import com.taltator.norravia.core.fragment.AgreementBaseFragment;
import com.taltator.norravia.core.fragment.FragmentOperateManager;
import com.taltator.norravia.core.fragment.LoginFragment;
import com.taltator.norravia.core.fragment.LoginQuickFragment;
import com.taltator.norravia.core.fragment.OnLRClickCallBack;
import com.taltator.norravia.core.fragment.TipDialog;
import com.taltator.norravia.core.model.AgreementReq;
import com.taltator.norravia.core.model.AgreementVersion;
import com.taltator.norravia.core.model.UserDetailEntity;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.ResponseMod;
import com.taltator.norravia.core.utils.TipUtil;
import com.taltator.norravia.core.utils.ToUnityResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login and pay steps of an area; the defaults serve the areas without a channel of their own:
 * the EN/JP agreement flow, no step before pay, the generic bind-fail question.
 */
public class BaseThirdChannel {
    public static final int LOGIN_TYPE_GUEST = 0;
    public static final int LOGIN_TYPE_TRANSCODE = 1;
    public static final int CODE_BIND_FAIL = 100110;
    public static final int CODE_LOGIN_CANCEL = 100131;

    protected Activity activity;
    protected BaseThirdAuthHelp baseThirdAuthHelp;
    protected CallBack<HashMap<String, Object>> callBack;

    public interface OnProcessCallback {
        void onProcessNext();
    }

    public BaseThirdChannel(Activity activity) {
        this.activity = activity;
    }

    public BaseThirdChannel(Activity activity, BaseThirdAuthHelp baseThirdAuthHelp, CallBack<HashMap<String, Object>> callBack) {
        this.activity = activity;
        this.baseThirdAuthHelp = baseThirdAuthHelp;
        this.callBack = callBack;
    }

    /**
     * The step before a payment; callBack.onSuccess lets the payment go on.
     */
    public void beforePay(String extraData, CallBack<HashMap<String, Object>> callBack) {
        callBack.onSuccess(null);
    }

    /**
     * Logs in with the SDK server: an account not bound yet asks loginBindFail whether to create it;
     * a login passes the agreement step, then is saved and reported.
     *
     * @param loginType LOGIN_TYPE_GUEST (token: the guest's key) or LOGIN_TYPE_TRANSCODE
     * @param create    1 creates an account that is not bound yet
     */
    public void userLogin(final int loginType, final String token, final String extraData, final String account,
                          final String password, final int create) {
        final String platform = loginType == LOGIN_TYPE_GUEST ? UserConfig.PLATFORM_GUEST : "transcode";
        TipUtil.getInstance().showProgressView();
        new BaseUserService().login(platform, token, create == 1, new CallBack<UserDetailEntity>() {
            @Override
            public void onSuccess(ResponseMod<UserDetailEntity> responseMod) {
                TipUtil.getInstance().dismissProgressView();
                final UserConfig user = new UserConfig();
                user.loginUid = responseMod.data.uid;
                user.loginToken = responseMod.data.token;
                user.loginPlatform = responseMod.data.platform;
                user.taltatorPassName = responseMod.data.pass_name;
                user.birth = responseMod.data.birth;
                user.guestKey = loginType == LOGIN_TYPE_GUEST ? token : "";
                showAgreement(SdkConfig.getAppConfig().AGREEMENT, new OnProcessCallback() {
                    @Override
                    public void onProcessNext() {
                        user.save();
                        LoginFragment.reportLogin();
                    }
                });
            }

            @Override
            public void onFail(ResponseMod<UserDetailEntity> responseMod) {
                TipUtil.getInstance().dismissProgressView();
                if (responseMod.code == CODE_BIND_FAIL) {
                    loginBindFail(new OnProcessCallback() {
                        @Override
                        public void onProcessNext() {
                            userLogin(loginType, token, extraData, account, password, 1);
                        }
                    });
                } else {
                    TipUtil.getInstance().showError(responseMod.code, responseMod.msg);
                }
            }
        });
    }

    /**
     * The account is not bound yet: create it (onProcessNext) or cancel the login.
     */
    protected void loginBindFail(final OnProcessCallback onProcessCallback) {
        new TipDialog.Builder(activity).setClose(false).setText(activity.getString(R.string.text_bind_fail))
                .setOnLeftClickListener(activity.getString(R.string.cancel), new TipDialog.OnLeftClickCallBack() {
                    @Override
                    public void onLeftClick(TipDialog dialog) {
                        dialog.cancel();
                        resultCancelLogin();
                    }
                })
                .setOnRightClickListener(activity.getString(R.string.create_now), new TipDialog.OnRightClickCallBack() {
                    @Override
                    public void onRightClick(TipDialog dialog) {
                        dialog.cancel();
                        onProcessCallback.onProcessNext();
                    }
                }).build().show();
    }

    protected void showAgreement(AgreementVersion agreementVersion, OnProcessCallback onProcessCallback) {
        showENAndJPAgreement(agreementVersion, onProcessCallback);
    }

    /**
     * The user and privacy agreements whose version is newer than the accepted one: none goes on,
     * one is shown alone, both on the selection page; cancel returns to quick login.
     */
    protected void showENAndJPAgreement(AgreementVersion agreementVersion, final OnProcessCallback onProcessCallback) {
        ArrayList<String> types = new ArrayList<>();
        for (String type : new String[]{AgreementReq.USER_AGREEMENT, AgreementReq.PRIVACY_AGREEMENT}) {
            if (SdkConfig.isAgreementUpdate(agreementVersion, type)) {
                types.add(type);
            }
        }
        if (types.isEmpty()) {
            onProcessCallback.onProcessNext();
            return;
        }
        AgreementBaseFragment fragment = AgreementBaseFragment.forTypes(types.toArray(new String[0]));
        fragment.requireArguments().putBoolean("AGREEMENT_BTN_ENABLE", true);
        fragment.requireArguments().putSerializable(AgreementReq.AGREEMENT_VERSION, agreementVersion);
        fragment.setOnLRClickCallBack(new OnLRClickCallBack() {
            @Override
            public void onLeftClick(AbsFragment fragment) {
                FragmentOperateManager.getInstance().replaceFragmentLogin(new LoginQuickFragment());
            }

            @Override
            public void onRightClick(AbsFragment fragment) {
                onProcessCallback.onProcessNext();
            }
        });
        FragmentOperateManager.getInstance().replaceFragmentLogin(fragment);
    }

    /**
     * The player gave up the login: a cancel result, and the login screen closes.
     */
    protected void resultCancelLogin() {
        LoginFragment.closeLogin(ToUnityResult.buildLoginResult(CODE_LOGIN_CANCEL));
    }
}
