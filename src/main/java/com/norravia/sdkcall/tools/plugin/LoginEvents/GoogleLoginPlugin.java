/*
 * Runs Google Sign-In for the SDK's login, link and unlink, and reports failures to Unity. init
 * builds the sign-in client from the GOOGLE_CLIENT_ID init parameter; if that is empty or building
 * fails, it finishes NorraViaContentActivity. login, link and unlink record an action code and
 * launch the sign-in intent from that activity. The host must pass activity results into
 * onActivityResult, which hands them to handleSignInResult. On success googleGo caches the id, ID
 * token and email for relink and calls GoogleHttpClient for the recorded action. On failure an
 * R_CODE and R_MSG are written into a result map chosen by the action.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.NorraViaContentActivity;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.net.GoogleHttpClient;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public class GoogleLoginPlugin implements CyLogin {
	private static GoogleLoginPlugin instance;

	/**
	 * Lazily created singleton without locking, so it is meant to be reached from one thread.
	 */
	public static GoogleLoginPlugin getInstance() {
		if (instance == null) {
			instance = new GoogleLoginPlugin();
		}
		return instance;
	}

	private GoogleSignInClient mGoogleSignInClient;
	private GoogleSignInOptions gso;
	/**
	 * onActivityResult matches this request code to recognise the sign-in result.
	 */
	public final int RC_SIGN_IN = 121212;
	private int action = 10001;// 10001==login,10002==link,10003==unlink 10004=relink
	/**
	 * These three fields are filled only by googleGo after a successful sign-in and stay null
	 * before one. relink sends them as they are.
	 */
	private String googleId;
	private String googleIdToken;
	private String googleName;

	@Override
	public void init(Activity activity) {
		try {
			String GoogleClientId = (String) NorraViaUtils.getInstance().getInitParams().get("GOOGLE_CLIENT_ID");
			// When the client id is missing, mGoogleSignInClient stays null, so later login, link
			// and unlink calls launch nothing and report nothing.
			if(TextUtils.isEmpty(GoogleClientId)){
				LogUtil.e("GoogleClientId is null or null string");
				if(NorraViaContentActivity.instance!=null) {
					NorraViaContentActivity.instance.setIsActivityTrue(false);
					NorraViaContentActivity.instance.finish();
				}
				return;
			}

			// requestIdToken makes the returned account carry an ID token, which googleGo forwards
			// to the server together with the email.
			gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(GoogleClientId).requestEmail().build();
			mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
		} catch (Exception e) {
			if(NorraViaContentActivity.instance!=null) {
				NorraViaContentActivity.instance.setIsActivityTrue(false);
				NorraViaContentActivity.instance.finish();
			}
			LogUtil.e(e.toString());
		}
	}

	@Override
	public void login() {
		action = 10001;
		goGoogle();
	}

	@Override
	public void link() {
		action = 10002;
		goGoogle();
	}

	@Override
	public void unlink() {
		action = 10003;
		goGoogle();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(resultCode + "===========================");
		// Other request codes are ignored, so results of unrelated activities pass through
		// untouched.
		if (requestCode == RC_SIGN_IN) {
			// 拿到谷歌返回的登录
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			// 将登录成功的Task结果集传给handleSignInResult处理，handleSignInResult会从task来判断任务是否成功，如果成功则返回一个GoogleSignInAccount对象，里面存储着谷歌用户信息。
			handleSignInResult(task);
		}
	}

	@Override
	public void relink() {
		// Relink starts no sign-in. It sends the cached account fields and stored login values in
		// the order id, email, ID token, uid, login token.
		action = 10004;
		String orderToken = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
		String uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
		GoogleHttpClient.getInstance().service_device_relink(new String[]{googleId, googleName, googleIdToken, uid, orderToken});
	}

	private void goGoogle() {
		if (mGoogleSignInClient != null) {
			// Signing out first clears the cached account, so the sign-in screen lets the user
			// choose an account again instead of reusing the last one.
			mGoogleSignInClient.signOut();
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			NorraViaContentActivity.instance.startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	private void googleGo(GoogleSignInAccount account) {
		String idToken = account.getIdToken();
		String email = account.getEmail();
		String userId = account.getId();
		googleId = userId;
		googleIdToken = idToken;
		googleName = email;
		// The email serves as the account name. Action 10004 has no branch here, because relink
		// never launches sign-in.
		if (action == 10001) {
			boolean isNew = (Boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false);
			int createNewFlag = 0;
			if (isNew) {
				createNewFlag = 1;
			}
			// Array order: user id, email, ID token, device id, then "1" or "0" from the
			// isCreateNew preference.
			GoogleHttpClient.getInstance().service_device_create_login(new String[]{userId, email, idToken, NorraVia.getInstance().getDeviceId(NorraVia.instance), createNewFlag + ""});
		}
		if (action == 10002) {
			GoogleHttpClient.getInstance().service_device_link(userId, email, idToken);
		}
		if (action == 10003) {
			GoogleHttpClient.getInstance().service_device_unlink(userId, email, idToken);
		}
	}

	/*
	 * 返回错误状态码对应的信息
	 */
	public String getStatusMessage(int statusCode) {
		// Codes listed below get fixed English text. Any other code falls back to the library's
		// own name for it.
		switch (statusCode) {
			case CommonStatusCodes.API_NOT_CONNECTED:
				return "The client attempted to call a method from an API that failed to connect.";
			case CommonStatusCodes.CANCELED:
				return "The result was canceled either due to client disconnect or cancel().";
			case CommonStatusCodes.DEVELOPER_ERROR:
				return "The application is misconfigured. This error is not recoverable and will be treated as fatal. The developer should look at the logs after this to determine more actionable information.";
			case CommonStatusCodes.ERROR:
				return "The operation failed with no more detailed information.";
			case CommonStatusCodes.INTERNAL_ERROR:
				return "An internal error occurred. Retrying should resolve the problem.";
			case CommonStatusCodes.INTERRUPTED:
				return "A blocking call was interrupted while waiting and did not run to completion.";
			case CommonStatusCodes.INVALID_ACCOUNT:
				return "The client attempted to connect to the service with an invalid account name specified.";
			case CommonStatusCodes.NETWORK_ERROR:
				return "A network error occurred. Retrying should resolve the problem.";
			case CommonStatusCodes.RESOLUTION_REQUIRED:
				return "Completing the operation requires some form of resolution.";
			case CommonStatusCodes.SERVICE_DISABLED:
				return "The installed version of Google Play services has been disabled on this device.";
			case CommonStatusCodes.SERVICE_VERSION_UPDATE_REQUIRED:
				return "The installed version of Google Play services is out of date.";
			case CommonStatusCodes.SIGN_IN_REQUIRED:
				return "The client attempted to connect to the service but the user is not signed in.";
			case CommonStatusCodes.SUCCESS:
				return "The operation was successful.";
			case CommonStatusCodes.SUCCESS_CACHE:
				return "The operation was successful, but was used the device's cache.";
			case CommonStatusCodes.TIMEOUT:
				return "Timed out while awaiting the result.";
		}

		return CommonStatusCodes.getStatusCodeString(statusCode);
	}

	/*
	 * 处理返回结果
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult(ApiException.class) rethrows a failed task's error as ApiException, which
			// the catch block maps to R_CODE values.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			if (account != null) {
				// 真正拿到了用户信息
				googleGo(account);
			} else {
				//结果集没有带回来账号信息
				Map resDict = ToUnityResult.getInstance().loginResult(5);
				if (action == 10001) {
					resDict = ToUnityResult.getInstance().loginResult(5);
				}
				if (action == 10003) {
					resDict = ToUnityResult.getInstance().unlinkResult();
				}
				if (action == 10002) {
					resDict = ToUnityResult.getInstance().linkResult();
				}
				resDict.put("R_CODE", 100223);
				resDict.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100223));
				ToUnityResult.getInstance().setCallbackInfo(resDict);
			}
		} catch (ApiException e) {
			Map resDict = ToUnityResult.getInstance().loginResult(5);
			if (action == 10001) {
				resDict = ToUnityResult.getInstance().loginResult(5);
			}
			if (action == 10003) {
				resDict = ToUnityResult.getInstance().unlinkResult();
			}
			if (action == 10002) {
				resDict = ToUnityResult.getInstance().linkResult();
			}
			// The three codes matched here are mapped to the messages they carry. Every other
			// status code falls to the generic 100223 branch.
			if (e.getStatusCode() == 12501) {
				// 取消登录
				resDict.put("R_CODE", 100225);
				resDict.put("R_MSG", "The sign in was cancelled by the user.");
				ToUnityResult.getInstance().setCallbackInfo(resDict);
			} else if (e.getStatusCode() == 12502) {
				// 重复登录
				resDict.put("R_CODE", 100226);
				resDict.put("R_MSG", "A sign in process is currently in progress and the current one cannot continue.");
				ToUnityResult.getInstance().setCallbackInfo(resDict);
			} else if (e.getStatusCode() == 12500) {
				// 没有使用当前账号登录
				resDict.put("R_CODE", 100227);
				resDict.put("R_MSG", "The sign in attempt didn't succeed with the current account.");
				ToUnityResult.getInstance().setCallbackInfo(resDict);
			} else {
				resDict.put("R_CODE", 100223);
				// Example: status 7 (NETWORK_ERROR) gives "A network error occurred. Retrying
				// should resolve the problem.error code:7".
				resDict.put("R_MSG", getInstance().getStatusMessage(e.getStatusCode()) + "error code:" + e.getStatusCode());
				ToUnityResult.getInstance().setCallbackInfo(resDict);
			}
		}
	}

	/*
	 * 登出
	 */
	public void signOut() {
		// The completion listener is empty, so the outcome of signing out is never reported.
		mGoogleSignInClient.signOut().addOnCompleteListener(NorraViaContentActivity.instance, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
			}
		});
	}

	@Override
	public void createNew() {

	}
}
