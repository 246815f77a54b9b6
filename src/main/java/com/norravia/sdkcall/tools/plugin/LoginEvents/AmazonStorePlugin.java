/*
 * Bridges Login with Amazon authorization to the SDK's login, link, unlink, Prime check and Prime
 * notify actions. Each public action sets status, and login, link, unlink and createNew also fetch
 * a fresh result map from ToUnityResult, before calling startAmazon. The listener registered once
 * in init routes the outcome. A token goes to onSuccessToken, which fetches the user, dispatches
 * on status to AmazonClient or PrimeHttpRqe, then resets status. Errors and cancels write an
 * R_CODE into resDict. init has to run first, because startAmazon builds its request from the
 * requestContext that init creates.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.net.AmazonClient;
import com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime.PrimeHttpRqe;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.Map;

public class AmazonStorePlugin implements CyLogin {
	/**
	 * Only login, link, unlink and createNew replace this map. A failure during prime or notify
	 * therefore writes into the map left by the last of those calls.
	 */
	private Map<String, Object> resDict;

	private RequestContext requestContext = null;
	private Activity mActivity;
	/**
	 * Holds the last token passed to onSuccessToken, from either the interactive path or the
	 * silent path in onStart. relink and notify read it.
	 */
	private String amazonAccessToken;
	private String offerId;

	/**
	 * Selects the branch onSuccessToken takes. Default, INIT and RELINK have no branch there, so a
	 * token arriving in those states only fetches the user.
	 */
	enum Status {
		Default, INIT, LOGIN, LINK, UNLINK, RELINK, PRIME, notify
	}

	private volatile static AmazonStorePlugin INSTANCE = null;
	private Status status;

	/**
	 * Double-checked locking: the volatile field makes the instance built inside the lock visible
	 * to threads that skip the lock.
	 */
	public static AmazonStorePlugin getInstance() {
		if (INSTANCE == null) {
			synchronized (AmazonStorePlugin.class) {
				if (INSTANCE == null) {
					INSTANCE = new AmazonStorePlugin();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Reports into the resDict prepared by the last login, link or unlink call; before any of
	 * them there is nothing to report into. Resetting status keeps a token that arrives later
	 * from triggering the abandoned action.
	 */
	private void onCanceled() {
		this.status = Status.Default;
		if (this.resDict != null) {
			this.resDict.put("R_CODE", 100220);
			ToUnityResult.getInstance().setCallbackInfo(resDict);
		}
	}

	private void onFailed() {
		this.status = Status.Default;
		if (this.resDict != null) {
			this.resDict.put("R_CODE", 100221);
			ToUnityResult.getInstance().setCallbackInfo(resDict);
		}
	}

	/**
	 * status is read when User.fetch returns, not when the token arrived. An action started in
	 * between decides which branch runs.
	 */
	private void onSuccessToken(String token, String data) {
		final String reToken = token;
		this.amazonAccessToken = token;
		User.fetch(NorraVia.instance, new Listener<User, AuthError>() {
			@Override
			public void onError(AuthError error) {
				onFailed();
			}

			@Override
			public void onSuccess(User user) {
				// prefer user name, then e-mail, then user id
				String name = user.getUserName();
				if (TextUtils.isEmpty(name)) {
					name = user.getUserEmail();
					if (TextUtils.isEmpty(name)) {
						name = user.getUserId();
					}
				}

				if (status == Status.LOGIN) {
					// The stored isCreateNew flag becomes the string "1" or "0"; for example, true
					// is sent as "1".
					boolean isNew = (Boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false);
					int createNewFlag = 0;
					if (isNew) {
						createNewFlag = 1;
					}
					AmazonClient.getInstance().service_device_create_login(reToken, NorraVia.SDKGetDeviceID(), createNewFlag + "", name);
				}
				if (status == Status.LINK) {
					AmazonClient.getInstance().service_device_link(reToken, NorraViaUtils.getInstance().getAccessToken(), name);
				}
				if (status == Status.UNLINK) {
					LogUtil.e("+++ userId unlink");
					AmazonClient.getInstance().service_device_unlink(reToken, NorraViaUtils.getInstance().getAccessToken(), name);
				}
				if (status == Status.PRIME) {
					PrimeHttpRqe.getInstance().checkPrimeFaceID(reToken);
				}
				if (status == Status.notify) {
					PrimeHttpRqe.getInstance().notfiy_prime(reToken, offerId);
				}
				// Resetting after dispatch stops a later silent token from onStart from repeating
				// the same action.
				status = Status.Default;
			}
		});
	}

	/**
	 * The result comes back through the listener registered in init, not as a return value. Only
	 * exceptions thrown synchronously by authorize are reported here as a failure.
	 */
	private void startAmazon() {
		try {
			AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext).addScopes(ProfileScope.profile(), ProfileScope.postalCode(), ProfileScope.userId()).build());
		} catch (Exception e) {
			LogUtil.e("onFailed:" + e.getMessage());
			onFailed();
		}
	}

	@Override
	public void init(Activity activity) {
		this.mActivity = activity;
		// status is set even on repeated calls. The early return keeps a single request context
		// and a single listener registration.
		status = Status.INIT;
		if (requestContext != null) {
			return;
		}
		requestContext = RequestContext.create(activity.getApplicationContext());
		requestContext.registerListener(new AuthorizeListener() {

			@Override
			public void onSuccess(AuthorizeResult result) {

				String token = result.getAccessToken();
				LogUtil.e("AmazonRsult onSuccess:" + token);
				onSuccessToken(token, "");
			}

			@Override
			public void onError(AuthError ae) {
				onFailed();
			}

			@Override
			public void onCancel(AuthCancellation cause) {
				onCanceled();
			}

		});
	}

	@Override
	public void login() {
		status = Status.LOGIN;
		this.resDict = ToUnityResult.getInstance().loginResult(10);
		startAmazon();
	}

	@Override
	public void link() {
		status = Status.LINK;
		this.resDict = ToUnityResult.getInstance().linkResult();
		startAmazon();
	}

	@Override
	public void unlink() {
		LogUtil.e("call unlink");
		status = Status.UNLINK;
		this.resDict = ToUnityResult.getInstance().unlinkResult();
		startAmazon();
	}

	@Override
	public void relink() {
		// Relink starts no authorization. It sends the last Amazon token and the stored login
		// values in the fixed order token, uid, login token, Amazon name.
		status = Status.RELINK;
		String orderToken = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
		String uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
		String amaname = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("SHARED_DEVICE_AMAZON_NAME", "");
		AmazonClient.getInstance().service_device_relink(new String[]{amazonAccessToken, uid, orderToken, amaname});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Does nothing before init. After init it forwards the resume to the request context and also
	 * starts the delayed silent token request in onStart.
	 */
	public void onResume() {
		if (this.requestContext != null) {
			requestContext.onResume();
			onStart();
		}
	};

	/**
	 * Runs only for store ids containing "amazon". It waits 2500 ms, then asks silently for a
	 * token with profile and postal code scopes. An error or a null token is only logged: it
	 * answers no call, and a pending action keeps waiting for its own authorization.
	 */
	public void onStart() {
		String storeId = NorraViaUtils.getInstance().getPay_storeId();
		if (!storeId.contains("amazon")) {
			return;
		}
		try {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final Scope[] scopesArry = new Scope[2];
					scopesArry[0] = ProfileScope.profile();
					scopesArry[1] = ProfileScope.postalCode();
					AuthorizationManager.getToken(mActivity, scopesArry, new Listener<AuthorizeResult, AuthError>() {
						@Override
						public void onError(AuthError ae) {
							LogUtil.e("AmazonRsult onStart error:" + ae);
						}

						@Override
						public void onSuccess(AuthorizeResult authorizeResult) {
							LogUtil.e("AmazonRsult onStart:" + authorizeResult.getAccessToken());
							if (authorizeResult.getAccessToken() != null) {
								onSuccessToken(authorizeResult.getAccessToken(), "");
							}
						}
					});
				}
			}, 2500);
		} catch (Throwable e) {
		}
	}

	public void prime() {
		status = Status.PRIME;
		startAmazon();
	}

	/**
	 * With a stored token the notification goes out at once. Otherwise authorization runs, and the
	 * notify branch of onSuccessToken uses the offerId saved here.
	 */
	public void notify(String offerId) {
		status = Status.notify;
		this.offerId = offerId;
		if (TextUtils.isEmpty(amazonAccessToken)) {
			startAmazon();
		} else {
			PrimeHttpRqe.getInstance().notfiy_prime(amazonAccessToken, offerId);
		}
	}

	@Override
	public void createNew() {
		status = Status.LOGIN;
		this.resDict = ToUnityResult.getInstance().loginResult(10);
		startAmazon();
	}
}
