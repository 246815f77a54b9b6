package com.taltator.norravia.core.fragment;

import android.app.Activity;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.config.MyActivityManager;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.model.SdkCallBackManager;
import com.taltator.norravia.core.utils.ToUnityResult;

import java.util.HashMap;

/**
 * A screen of the login: finish() reports the login of the current user and closes it.
 */
public abstract class LoginFragment extends AbsFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_login_auto;
    }

    protected void finish() {
        reportLogin();
    }

    /**
     * Login result with the current user's uid and token; closes the login screen.
     */
    public static void reportLogin() {
        UserConfig user = UserConfig.getCurrentUser();
        HashMap<String, Object> result = ToUnityResult.buildLoginResult(0);
        result.put("UID", user.loginUid);
        result.put("TOKEN", user.loginToken);
        result.put("PLATFORM", user.loginPlatform);
        closeLogin(result);
    }

    /**
     * Reports the login's end and closes the SDK screen it ran in, without the closing report.
     */
    public static void closeLogin(HashMap<String, Object> result) {
        LoginActivity.isDestroyCallBcak = false;
        SdkCallBackManager.getCallBack().onCallBack(result);
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity instanceof BackgroundAct) {
            activity.finish();
        }
    }
}
