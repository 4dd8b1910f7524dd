package iec.ias.coins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.facebook.Session;
import com.facebook.SessionState;

import iec.ias.IASLoginActivity;
import iec.ias.R;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

/**
 * The store account. The login (email or phone, MD5 of the password, and where it came from) is kept in the
 * preferences "fb_username" (the keys IASLoginActivity writes), so it survives a restart; the server's token
 * (USER_TOKEN, the "cookie") is asked for again by doIfLogin after a restart.
 */
public class IAS_Account {

	public interface OnLoginResultListener {
		void onLoginResult(boolean success);
	}

	/** The email (or phone number) of the login being made or made last. */
	public static String FBUserEmail = "";
	/** MD5 of the password of that login. */
	public static String MEMBER_PW = "";
	/** The server's token for this login, "" when not logged in in this run. */
	public static String USER_TOKEN = "";

	static final String PREF = "fb_username";
	static final String KEY_USER = "fb_username";
	static final String KEY_PW = "user_pw";
	static final String KEY_SOURCE = "source";
	/** values of KEY_SOURCE */
	static final String SOURCE_MEMBER = "";
	static final String SOURCE_INDOSAT = "Indoset";

	private static final String LOGIN_URL = "https://ias-server.example/project/ias/login.html";
	private static final String REGISTER_URL = "https://ias-server.example/project/ias/register.html";
	private static final String INDOSAT_LOGIN_URL = "https://ias-server.example/project/ias/indosatlogin.html";

	/** the answer of login, register and indosatlogin: the token */
	private static XMLHandler newTokenHandler() {
		return new XMLHandler() {
			@Override
			public String getElementAt(int index) {
				return "token";
			}

			@Override
			public int getPropertyCount() {
				return 1;
			}
		};
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF, 0);
	}

	/** @return whether this run has the server's token */
	public static boolean isCookie() {
		return USER_TOKEN != null && USER_TOKEN.length() > 0;
	}

	/** @return whether a login is kept on this device (its token may still have to be asked for) */
	public static boolean isLogin(Context context) {
		SharedPreferences sp = prefs(context);
		return sp.getString(KEY_USER, "").length() > 0 && sp.getString(KEY_PW, "").length() > 0;
	}

	/** @return the email (or phone number) of the kept login, "" if none */
	public static String getLocalFBUserEmail(Context context) {
		return prefs(context).getString(KEY_USER, "");
	}

	/** @return the email the requests carry: the login being made, else the kept one, "" if none */
	public static String getLoginEmail(Context context) {
		if (FBUserEmail != null && FBUserEmail.length() > 0) {
			return FBUserEmail;
		}
		return getLocalFBUserEmail(context);
	}

	public static void doIfLogin(Activity act, OnLoginResultListener l) {
		doIfLogin(act, l, false);
	}

	/**
	 * Runs l with true at once when this run has the token. Else logs in again with the kept login (l hears the
	 * result on the main thread), or, when there is none or the server refuses it, asks for a login
	 * (IASLoginActivity) and l hears false.
	 */
	public static void doIfLogin(final Activity act, final OnLoginResultListener l, final boolean showLoading) {
		if (isCookie()) {
			l.onLoginResult(true);
			return;
		}
		if (!isLogin(act)) {
			askLogin(act);
			l.onLoginResult(false);
			return;
		}
		final SharedPreferences sp = prefs(act);
		final String source = sp.getString(KEY_SOURCE, SOURCE_MEMBER);
		final Handler hr = new Handler(act.getMainLooper());
		if (showLoading) {
			Utils.showLoading(act);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				FBUserEmail = sp.getString(KEY_USER, "");
				MEMBER_PW = sp.getString(KEY_PW, "");
				String xml = sendLogin(act, SOURCE_INDOSAT.equals(source) ? INDOSAT_LOGIN_URL : LOGIN_URL, source);
				final boolean ok = keepLogin(act, xml, source);
				if (!ok && xml.length() > 0) {
					// the server refused the kept login: forget its password and ask for a login
					sp.edit().putString(KEY_PW, "").commit();
				}
				if (showLoading) {
					Utils.dismissLoading();
				}
				hr.post(new Runnable() {
					@Override
					public void run() {
						if (!ok && !isLogin(act)) {
							askLogin(act);
						}
						l.onLoginResult(ok);
					}
				});
			}
		}).start();
	}

	private static void askLogin(Activity act) {
		if (!IAS_ActivityRoot.IsLoginActivity) {
			act.startActivity(new Intent(act, IASLoginActivity.class));
		}
	}

	/** Logs in with FBUserEmail and MEMBER_PW; l hears the result through hr. */
	public static void loginUser(Activity act, Handler hr, OnLoginResultListener l) {
		startLogin(act, hr, l, LOGIN_URL, SOURCE_MEMBER);
	}

	/** Registers FBUserEmail with the password MEMBER_PW; l hears the result through hr. */
	public static void registerUser(Activity act, Handler hr, OnLoginResultListener l) {
		startLogin(act, hr, l, REGISTER_URL, SOURCE_MEMBER);
	}

	/** Logs in with the phone number in FBUserEmail; l hears the result through hr. */
	public static void loginIndosat(Activity act, Handler hr, OnLoginResultListener l) {
		startLogin(act, hr, l, INDOSAT_LOGIN_URL, SOURCE_INDOSAT);
	}

	private static void startLogin(final Activity act, final Handler hr, final OnLoginResultListener l, final String url,
			final String source) {
		Utils.showLoading(act);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String xml = sendLogin(act, url, source);
				final boolean ok = keepLogin(act, xml, source);
				final String tip = ok ? null : failTip(act, xml);
				Utils.dismissLoading();
				hr.post(new Runnable() {
					@Override
					public void run() {
						if (tip != null && act instanceof IASLoginActivity) {
							((IASLoginActivity) act).setLoginErrorTip(tip);
						}
						l.onLoginResult(ok);
					}
				});
			}
		}).start();
	}

	/**
	 * Signs in with Facebook; l hears false when nobody signs in. The store's server has no Facebook login, so
	 * a Facebook session alone does not log in to the store either.
	 */
	public static void loginFB(Activity act, final OnLoginResultListener l) {
		Session.openActiveSession(act, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (state == null || state.isClosed() || (session != null && session.isOpened())) {
					l.onLoginResult(false);
				}
			}
		});
	}

	/**
	 * Sends a login request: the basic request carries the email (FBUserEmail), then the phone (Indosat) and pw.
	 * @return the answer, "" on failure
	 */
	private static String sendLogin(Context context, String url, String source) {
		Node request = IAS_Config.newBasicNode(context);
		if (SOURCE_INDOSAT.equals(source)) {
			request.addChildren("phone", FBUserEmail);
		}
		request.addChildren("pw", MEMBER_PW);
		String xml = XMLParser.sendXML(url, request.trim());
		return xml == null ? "" : xml;
	}

	/** Keeps the login of a successful answer: the token, and FBUserEmail/MEMBER_PW in the preferences. */
	private static boolean keepLogin(Context context, String xml, String source) {
		if (xml.length() == 0) {
			return false;
		}
		XMLHandler handler = newTokenHandler();
		XMLParser.parse(xml, handler);
		if (!handler.isStatusSuccess() || handler.getResultCount() == 0 || handler.getResultAtIndex(0)[0].length() == 0) {
			return false;
		}
		USER_TOKEN = handler.getResultAtIndex(0)[0];
		prefs(context).edit().putString(KEY_USER, FBUserEmail).putString(KEY_PW, MEMBER_PW)
				.putString(KEY_SOURCE, source).commit();
		if (SOURCE_INDOSAT.equals(source)) {
			IAS_Config.PHONE_NUMBER = FBUserEmail;
		}
		return true;
	}

	/** @return the tip for a failed login: the server's message, or a network tip when there was no answer */
	private static String failTip(Context context, String xml) {
		if (xml.length() == 0) {
			return context.getString(R.string.utils_network_tip);
		}
		XMLHandler handler = newTokenHandler();
		XMLParser.parse(xml, handler);
		if (handler.getMessage().length() > 0) {
			return handler.getMessage();
		}
		return context.getString(R.string.ias_loginfail);
	}
}
