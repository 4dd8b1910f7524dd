/*
 * Shows a sign-in screen that asks for an email address, or a phone number when
 * IAS_Config.isLoginIndosat reports Indosat mode, plus a password and an optional Facebook button.
 * Taps go through the shared listener ocl to tryLogin, tryRegister, tryFB or the Indosat help
 * page. Before each account call, setEmailPassword puts the user and a password string into the
 * inherited member cache. On success, saveEmailPassword copies them into the "fb_username"
 * preferences; on failure the cache is blanked. The inherited IsLoginActivity flag stops a second
 * instance from opening, and onDestroy resets it.
 */
package iec.ias;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.items.ThemeItem;
import iec.utils.MD5;
import iec.utils.Utils;

public class IASLoginActivity extends IAS_ActivityRoot {
	EditText email;
	EditText phone;
	EditText password;
	TextView errorTip;

	boolean isIndosat = false;
	/**
	 * In Indosat mode the register button opens the help page instead of registering.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.ias_login_member_login_btn==v.getId()){
				tryLogin();
			}
			else if(R.id.ias_login_member_register_btn==v.getId()){
				if(isIndosat){
					gotoIndosatHelpPage();
				}
				else{
					tryRegister();
				}
			}
			else if(R.id.ias_login_fb==v.getId()){
				tryFB();
			}
		}
	};
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag that onCreate sets, so the next launch of this screen is not finished at
		// once.
		IsLoginActivity=false;
	}
	
	/**
	 * Does nothing before onCreate has found the view, or when tipStr is null or empty, so an
	 * existing message stays. Otherwise it also hides the soft keyboard.
	 */
	public void setLoginErrorTip(String tipStr){
		if(errorTip!=null){
			if(!TextUtils.isEmpty(tipStr)){
				errorTip.setText(tipStr);
				Utils.hideInputSoft(errorTip);
			}				
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If another login screen already set the flag, this instance closes without building its
		// layout, so its fields stay null.
		if(IsLoginActivity){
			finish();
		}
		else{
			IsLoginActivity=true;
			
			setContentView(R.layout.ias_login);
			
			// the phone field is needed below when logging in through Indosat
			isIndosat = IAS_Config.isLoginIndosat(this);
			email=(EditText)findViewById(R.id.ias_login_email_add);
			if(isIndosat){
				phone=(EditText)findViewById(R.id.ias_login_phone_number);
				// With no number from getPhoneNumber the field is enabled for typing; otherwise it
				// is prefilled.
				if(TextUtils.isEmpty(getPhoneNumber())){
					phone.setEnabled(true);
				}
				else{
					phone.setText(getPhoneNumber());
				}
			}
			password=(EditText)findViewById(R.id.ias_login_password);
			
			errorTip=(TextView)findViewById(R.id.ias_login_error_tip);
			
			findViewById(R.id.ias_login_member_login_btn).setOnClickListener(ocl);
			findViewById(R.id.ias_login_member_register_btn).setOnClickListener(ocl);
			
			// An empty "source" preference marks an account saved outside Indosat mode, because
			// saveEmailPassword writes "" there in that case. Such a stored email is prefilled and
			// the password hint changes, so tryLogin can reuse the stored password string when the
			// field is left empty.
			boolean isMember = getSharedPreferences("fb_username", 0).getString("source", "").length()==0;
			if(IAS_Account.getLocalFBUserEmail(this).length()>0 && isMember){
				((EditText)findViewById(R.id.ias_login_email_add)).setText(IAS_Account.getLocalFBUserEmail(this));
				((EditText)findViewById(R.id.ias_login_password)).setHint(R.string.ias_login_pw_hint);
			}
			
			((ImageView)findViewById(R.id.ias_top_title)).setImageResource(R.drawable.ias_lifedeco);
			
			isIndosat = IAS_Config.isLoginIndosat(this);
			// Facebook is hidden when the manifest meta-data "iec.ias.disablefb" equals "true" in
			// any case, or in Indosat mode.
			boolean disableFB = "true".equalsIgnoreCase(Utils.getXMLMetaData(this, "iec.ias.disablefb")) || isIndosat;
			
			if(isIndosat){
				email.setVisibility(View.GONE);
				phone.setVisibility(View.VISIBLE);
				findViewById(R.id.ias_login_ad).setVisibility(View.GONE);
				
				// An "error_tip" extra from the launching intent is shown, in Indosat mode only.
				Bundle bundle = getIntent().getExtras();
				if(bundle!=null){
					if(bundle.containsKey("error_tip")){
						String error_tip = bundle.getString("error_tip");
						errorTip.setText(error_tip);
					}
				}
			}
			else{
				// phone is only looked up in Indosat mode, so it can be null here.
				if(phone!=null){
					phone.setVisibility(View.GONE);
				}
				email.setVisibility(View.VISIBLE);
			}
			
			// When disabled, the button's parent container is hidden as a whole; otherwise the
			// button gets the shared listener.
			if(disableFB){
				((View)findViewById(R.id.ias_login_fb).getParent()).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.ias_login_fb).setOnClickListener(ocl);
			}
			
			int width = Utils.getSupportScreenWidth(this);
			int dpi = getResources().getDisplayMetrics().densityDpi;
			// Width in inches is pixels divided by dpi. For example, 960 px at 320 dpi gives 3.0,
			// so both fields get text size 18. The buttons then get a minimum height of 96
			// (width/10), and the Facebook and member buttons a minimum width of 480.
			float inches = ((float)width)/dpi;
			if(inches>=3.0f){
				((EditText)findViewById(R.id.ias_login_email_add)).setTextSize(6.0f*inches);
				((EditText)findViewById(R.id.ias_login_password)).setTextSize(6.0f*inches);
			}
			int btnHeight = width/10;
			findViewById(R.id.ias_login_member_login_btn).setMinimumHeight(btnHeight);
			findViewById(R.id.ias_login_member_register_btn).setMinimumHeight(btnHeight);
			findViewById(R.id.ias_login_fb).setMinimumHeight(btnHeight);
			findViewById(R.id.ias_login_fb).setMinimumWidth(width/2);
			findViewById(R.id.ias_login_member_btn).setMinimumHeight(btnHeight);
			findViewById(R.id.ias_login_member_btn).setMinimumWidth(width/2);
		}
	}
	
	@Override
	public void onBackPressed() {
		// In Indosat mode Back sets the inherited CancelLogin flag and finishes instead of using
		// the default handling.
		if(IAS_Config.isLoginIndosat(this)){
			CancelLogin=true;
			finish();
		}
		else{
			super.onBackPressed();
		}
	}
	
	/**
	 * After a successful Facebook login it runs startRestore and closes when that reports back; on
	 * failure the screen stays open.
	 */
	private void tryFB(){
		IAS_Account.loginFB(this, new IAS_Account.OnLoginResultListener() {
			
			@Override
			public void onLoginResult(boolean isSuccess) {
				if(isSuccess){
					startRestore(IASLoginActivity.this, true, false, new ThemeItem.OnRemoteStringGain() {
						
						@Override
						public void onStringGain(String string) {
							finish();
						}
					});
				}
			}
		});		
	}
	
	private void tryLogin(){
		boolean isIEC_User = getSharedPreferences("fb_username", 0).getString("source", "").length()==0;
		if(isIndosat){
			// In Indosat mode the phone must be non-empty and the password at least 6 characters;
			// otherwise a toast is shown and no call is made.
			if(phone.getText().toString().length()==0){
				Toast.makeText(phone.getContext(), R.string.ias_login_phone_error, Toast.LENGTH_SHORT).show();
			}
			else if(password.getText().toString().length()<6){ //could not be empty
				Toast.makeText(password.getContext(), R.string.ias_login_pw_error, Toast.LENGTH_SHORT).show();
			}
			else{
				if(IAS_Account.getLocalFBUserEmail(this).equals(phone.getText().toString()) && password.getText().toString().length()==0 && isIEC_User){
					setEmailPassword(phone.getText().toString(), getSharedPreferences("fb_username", 0).getString("user_pw", ""));
				}
				else{
					setEmailPassword(phone.getText().toString(), MD5.md5sumString(password.getText().toString()));
				}
				// On success, the cached password string is saved under the phone number and
				// restore starts; this callback does not finish the screen. On failure the cached
				// account is blanked.
				IAS_Account.loginIndosat(this, hr, new IAS_Account.OnLoginResultListener() {
					
					@Override
					public void onLoginResult(boolean isSuccess) {
						if(isSuccess){
							saveEmailPassword(phone.getText().toString(), getCacheMemberPW());
							startRestore(IASLoginActivity.this, true, false, new ThemeItem.OnRemoteStringGain() {
								
								@Override
								public void onStringGain(String string) {
									
								}
							});
						}
						else{
							setEmailPassword("", "");
						}						
					}
				});				
			}
		}
		else{
			// The email only needs to be non-empty and contain "@"; for example "a@b" passes.
			if(email.getText().toString().length()==0 || !email.getText().toString().contains("@")){
				Toast.makeText(email.getContext(), R.string.ias_login_email_error, Toast.LENGTH_SHORT).show();
			}
			else{
				// A password under 6 characters is rejected unless it is empty and the email
				// equals the stored account's email from a non-Indosat login. In that case the
				// stored "user_pw" is reused as-is; otherwise the typed password is passed through
				// MD5.md5sumString.
				if(password.getText().toString().length()<6 && !(isIEC_User && IAS_Account.getLocalFBUserEmail(this).equals(email.getText().toString()) && password.getText().toString().length()==0)){ //could not be empty
					Toast.makeText(password.getContext(), R.string.ias_login_pw_error, Toast.LENGTH_SHORT).show();
				}

				else{
					if(IAS_Account.getLocalFBUserEmail(this).equals(email.getText().toString()) && password.getText().toString().length()==0 && isIEC_User){
						setEmailPassword(email.getText().toString(), getSharedPreferences("fb_username", 0).getString("user_pw", ""));
					}
					else{
						setEmailPassword(email.getText().toString(), MD5.md5sumString(password.getText().toString()));
					}
					// On success it saves the credentials, runs restore, and closes once restore
					// reports back.
					IAS_Account.loginUser(this, hr, new IAS_Account.OnLoginResultListener() {
						
						@Override
						public void onLoginResult(boolean isSuccess) {
							if(isSuccess){
								saveEmailPassword(email.getText().toString(), getCacheMemberPW());
								startRestore(IASLoginActivity.this, true, false, new ThemeItem.OnRemoteStringGain() {
									
									@Override
									public void onStringGain(String string) {
										finish();
									}
								});
							}
							else{
								setEmailPassword("", "");
							}						
						}
					});
				}
			}
		}
	}

	/**
	 * Uses the same email and password checks as the non-Indosat login but always hashes the typed
	 * password. On success it saves and closes without running restore.
	 */
	private void tryRegister(){
		if(email.getText().toString().length()==0 || !email.getText().toString().contains("@")){
			Toast.makeText(email.getContext(), R.string.ias_login_email_error, Toast.LENGTH_SHORT).show();
		}

		else{
			if(password.getText().toString().length()<6){ //could not be empty
				Toast.makeText(password.getContext(), R.string.ias_login_pw_error, Toast.LENGTH_SHORT).show();
			}
			else{
				setEmailPassword(email.getText().toString(), MD5.md5sumString(password.getText().toString()));
				IAS_Account.registerUser(this, hr, new IAS_Account.OnLoginResultListener() {
					
					@Override
					public void onLoginResult(boolean isSuccess) {
						if(isSuccess){
							saveEmailPassword(email.getText().toString(), getCacheMemberPW());
							finish();
						}
						else{
							setEmailPassword("", "");
						}						
					}
				});
			}
		}		
	}
	
	/**
	 * Writes the user, the password string and a source marker ("Indoset" in Indosat mode, ""
	 * otherwise) with commit. onCreate and tryLogin read this marker to decide whether the stored
	 * password may be reused.
	 */
	private void saveEmailPassword(String user, String password){
		setMemberAcount(user);
		getSharedPreferences("fb_username", 0).edit().putString("fb_username", user).putString("user_pw", password).putString("source", isIndosat?"Indoset":"").commit();
	}
	
	/**
	 * Only sets the inherited in-memory account and cached password that getCacheMemberPW later
	 * returns; nothing is written to preferences.
	 */
	private void setEmailPassword(String user, String password){
		setMemberAcount(user);
		setCacheMemberPW(password);
	}

}
