/*
 * Shows a welcome screen for an automatic login, now deprecated. Once the activity is created, it
 * requests the current user's details while showing a progress view. On success, if the fragment
 * is still attached, it shows a logo and a welcome line, then calls finish after two seconds. On
 * failure it shows the error code and message. onCreateView inflates its own layout and binds the
 * views itself.
 */
package com.taltator.norravia.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.base.BaseUserService;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.model.UserDetailEntity;
import com.taltator.norravia.core.net.LoginCallBack;
import com.taltator.norravia.core.net.NetResponseMod;
import com.taltator.norravia.core.utils.AppUtils;
import com.taltator.norravia.core.utils.TipUtil;

import java.util.Locale;

@Deprecated
public class LoginAutoFragment extends LoginFragment {
    private ImageView ivLoginLogo;
    private TextView tvLoginName;

    private void initData() {
        UserConfig userConfig = UserConfig.getCurrentUser();

        String loginName;
        // A guest is shown as the guest_id text followed by the uid with the guest icon; any other
        // user is shown by pass name, with a logo chosen by whether the TW channel is active.
        if (UserConfig.getCurrentUser().isGuestUser()) {
            loginName = getString(R.string.guest_id) + userConfig.loginUid;
            ivLoginLogo.setImageResource(R.drawable.icon_guest);
        } else {
            loginName = userConfig.taltatorPassName;
            ivLoginLogo.setImageResource(SdkConfig.isTwChannel() ? R.drawable.icon_taltator_tw : R.drawable.icon_taltator);
        }

        String welcomeText;
        String language = AppUtils.getAppLanguageSame();
        // Japanese and English put the greeting first, as in "welcome,Name!"; every other language
        // gives "Name,welcome!".
        if (TextUtils.equals(Locale.JAPANESE.getLanguage(), language)
                || TextUtils.equals(Locale.ENGLISH.getLanguage(), language)) {
            welcomeText = getString(R.string.welcome) + "," + loginName + "!";
        } else {
            welcomeText = loginName + "," + getString(R.string.welcome) + "!";
        }

        tvLoginName.setText(welcomeText);
    }

    private void setCountDown() {
        // The timer runs for 2000 ms with 1000 ms ticks; onTick is empty, so only onFinish has an
        // effect.
        CountDownTimer countDownTimer = new CountDownTimer( 2L * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // When the fragment is no longer attached to an activity, finish is skipped.
                if (getActivity() != null) {
                    cancel();
                    finish();
                }
            }
        };
        countDownTimer.start();
    }

    public void getUserDetail() {
        UserConfig userConfig = UserConfig.getCurrentUser();

        BaseUserService userService = new BaseUserService();
        TipUtil.getInstance().showProgressView();
        // The request uses the current user's platform, uid and token, and on success initData
        // reads UserConfig rather than the returned entity.
        userService.userDetail(userConfig.loginPlatform, userConfig.loginUid, userConfig.loginToken, new LoginCallBack<UserDetailEntity>() {
            @Override
            public void onFail(NetResponseMod<UserDetailEntity> object) {
                // Each outcome dismisses the progress view first, so it never stays on screen
                // after a response.
                TipUtil.getInstance().dismissProgressView();
                TipUtil.getInstance().showError(object.code, object.msg);
            }

            @Override
            public void onSuccess(NetResponseMod<UserDetailEntity> object) {
                TipUtil.getInstance().dismissProgressView();
                // The screen may have been left while the request ran.
                if (isAdded()) {
                    initData();
                    setCountDown();
                }
            }
        });
    }

    @Override
    protected void initView(View root) {
        ivLoginLogo = root.findViewById(R.id.iv_login_logo);
        tvLoginName = root.findViewById(R.id.tv_login_name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request starts only here, after onCreateView has bound the views, so initData finds
        // them set.
        getUserDetail();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSaveInstance) {
        View view = mInflater.inflate(R.layout.fragment_login_auto, mContainer, false);

        // initView is called directly because this override inflates the layout itself.
        initView(view);

        return view;
    }
}
