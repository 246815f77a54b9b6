/*
 * Hosts login fragments in their own activity. The fragment is handed over through
 * FragmentDataHolder, because an Intent cannot carry a fragment instance. When the static flag is
 * set, destroying the activity reports a login failure with code 100132 through the SDK callback.
 */
package com.taltator.norravia.core.fragment;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.GameApplication;
import com.taltator.norravia.core.model.SdkCallBackManager;
import com.taltator.norravia.core.utils.ToUnityResult;

import java.util.HashMap;

public class LoginActivity extends BackgroundAct {
    /**
     * The flag is static, so it is shared by every LoginActivity instance and keeps its value
     * after an instance is destroyed.
     */
    public static boolean isDestroyCallBcak = false;

    public static void showDialogFragment(Activity mActivity, NullFragment.DialogFragmentCallback listener) {
        NullFragment dialogFragment = new NullFragment();
        dialogFragment.setOnNextCallBack(listener);
        // The NullFragment and its callback are stored before startActivity so that they are in
        // place when the new activity starts.
        FragmentDataHolder.setData(dialogFragment);
        Intent intent = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(intent);
    }

    public static void showFragment(Activity mActivity, Fragment loginFragment) {
        FragmentDataHolder.setData(loginFragment);
        Intent intent = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isDestroyCallBcak) {
            // Starts from the result built for status -1, then overwrites the code and message
            // with 100132 and its looked-up error text.
            HashMap<String, Object> map = ToUnityResult.buildLoginResult(-1);
            map.put("R_CODE", 100132);
            map.put("R_MSG", TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(),100132));
            SdkCallBackManager.getCallBack().onCallBack(map);
        }
    }
}
