/*
 * Quick-login screen: its guest button logs in through the area's third channel with this device's
 * stored guest key, or with a fresh random UUID when there is no local guest or key. The channel's
 * userLogin then shows its agreement step and has LoginFragment.reportLogin report the result.
 */
package com.taltator.norravia.core.fragment;

import android.text.TextUtils;
import android.view.View;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.plugins.third.BaseThirdChannel;

import java.util.UUID;

/**
 * Quick login: logs in as this device's guest, or as a new guest when it has none.
 */
public class LoginQuickFragment extends LoginFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    protected void initView(View root) {
        ivBack.setVisibility(View.INVISIBLE);
        root.findViewById(R.id.btn_guest_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserConfig guest = UserConfig.getLocalGuest();
                // An empty or missing key makes a new guest. The UUID becomes the saved guestKey
                // only after the server accepts the login and the agreement step goes on.
                String key = guest != null && !TextUtils.isEmpty(guest.guestKey) ? guest.guestKey : UUID.randomUUID().toString();
                TaltaTorSDK.getThirdChannel(mActivity).userLogin(BaseThirdChannel.LOGIN_TYPE_GUEST, key, "", "", "", 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
