/*
 * Tracks whether a user is signed in and fetches an "St data" string for a given rid, either on
 * the calling thread or on a worker thread that reports back through OnAuthenListener. Each result
 * string from PsUserServerToolkitL is read the same way: if it starts with "USS", the text from
 * index 5 onward is stored in the static mErrorCode, and setErrorString maps that code to a
 * localized message in mErrorString. Otherwise mErrorCode is cleared and the string is returned.
 * When no user is signed in, the dialog variants build a login/register dialog entirely in code,
 * using drawables and strings from another package. That dialog's login button signs in and then
 * fetches St data, dismissing the dialog only when both steps succeed. getLastError and
 * getLastErrorString read the shared static fields, so they reflect whichever call wrote them most
 * recently, from any thread.
 */
package com.lenovo.leos.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class PsAuthenServiceL
{
	/**
	 * getStatus returns only these two values; only a stored IsLogon that parses to a non-zero
	 * integer gives ONLINE.
	 */
	public static final int LENOVOUSER_OFFLINE = 1;
	public static final int LENOVOUSER_ONLINE = 2;

	public static final String ACCOUNT_EMAIL = "email";
	public static final String ACCOUNT_MSISDN = "msisdn";
	
	private static final String TAG = "RK_PUSHSDK";

	/**
	 * Holds the code taken from the last "USS" result, or "" after a success or a verifyUserPasswd
	 * outcome; it stays null until the first such call. Worker threads and the UI thread both
	 * write it, and the last writer wins.
	 */
	static String mErrorCode = null;	
	/**
	 * Holds the localized message that setErrorString picked for mErrorCode; it keeps its previous
	 * value when the resource lookup fails.
	 */
	private static String mErrorString = null;
	
	/**
	 * Package whose resources supply every drawable and string in showLoginRegisterDialog; these
	 * are looked up by name at runtime, not through R constants.
	 */
	private static final String PUSH_ENGINE ="com.lenovo.leos.pushengine";
	private static final String LENOVO_USER ="com.lenovo.leos.pushsetting";
	
	/**
	 * Ids set on views built in code so that the setNextFocus*Id calls can link them for key
	 * navigation; they only need to be distinct within this dialog.
	 */
	private static final int LoginBtnID  = 1000;
	private static final int RegisterBtnID = 1001;
	private static final int ForgetPWDLayoutID = 1002;
	private static final int UsernameLayoutID  = 1003;
	private static final int UsernameEditID = 1004;
	private static final int PasswordLayoutID  = 1005;
	private static final int PasswordEditID  = 1006;
	private static final int UsernameErrorImageID  = 1007;
	private static final int UsernameErrorTextID  = 1008;
	private static final int PasswordErrorImageID  = 1009;
	private static final int PasswordErrorTextID  = 1010;

	
	/**
	 * Reads the stored IsLogon flag, e.g. null or "0" gives OFFLINE and "1" gives ONLINE.
	 */
	public static int getStatus(Context context) {		
		String isLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
		Log.i(TAG, "isLogon: " + isLogon);
		if (isLogon == null || Integer.valueOf(isLogon) == 0) {
			return LENOVOUSER_OFFLINE;
		}
		return LENOVOUSER_ONLINE;
	}
	
	/**
	 * Returns the stored AccountType value as is, with no default and no check.
	 */
	public static String getType(Context context) {		
		return PsPushUserData.getValue(context, "LenovoUser", "AccountType");
	}
	
	public static String getUserName(Context context) {
		return PsPushUserData.getValue(context, "LenovoUser", "UserName");
	}
		
	/**
	 * Runs the PsUserServerToolkitL call on the caller's thread. For example "USS-0202" yields
	 * substring(0,3) "USS" and substring(5) "202", so mErrorCode becomes "202", setErrorString
	 * selects psauthen_error2, and the method returns null. Any other string is returned as the St
	 * data.
	 */
	public static String getStData(Context context, String rid) {		
		String st = PsUserServerToolkitL.getStData(context, rid);
		if (st.substring(0, 3).equalsIgnoreCase("USS")) {
			mErrorCode = st.substring(5);
			setErrorString(context);
			return null;
		}
		else {
			// With an empty code, setErrorString takes its final else branch, so after a success
			// mErrorString holds the psauthen_error8 text.
			mErrorCode = "";
			setErrorString(context);
			return st;
		}
	}

	/**
	 * Same parsing as the two-argument overload. useNew picks PsUserServerToolkitL.newStData
	 * instead of getStData as the source of the string.
	 */
	public static String getStData(Context context, String rid, boolean useNew) {		
		String st;
		if (useNew == false) {
			st = PsUserServerToolkitL.getStData(context, rid);
		}
		else {
			st = PsUserServerToolkitL.newStData(context, rid);
		}
		if (st.substring(0, 3).equalsIgnoreCase("USS")) {
			mErrorCode = st.substring(5);
			setErrorString(context);
			return null;
		}
		else {
			mErrorCode = "";
			setErrorString(context);
			return st;
		}
	}

	/**
	 * Checks the stored login flag on the caller's thread first. If no user is signed in, the
	 * callback fires at once on that thread with "USS-0202", and mErrorCode is left unchanged.
	 * Otherwise a new thread fetches the string and calls the callback from that worker thread. A
	 * UI caller must switch threads itself before touching views.
	 */
	public static void getStData(Context context, String rid, final OnAuthenListener callback) {
		// Copies the parameters into final locals so that the anonymous Thread subclass can
		// capture them.
		final Context fcontext = context;
		final String frid = rid;
		final OnAuthenListener fcallback = callback;
		
		String isLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
		if (isLogon == null || Integer.valueOf(isLogon) == 0) {
			// Builds a result in the same "USS-" form as a server error, so callers can parse it
			// the same way; index 5 of this string gives "202".
			callback.onFinished(false, "USS-0202");
			return;
		}
		Thread t = new Thread() {
			public void run() {
				String st = PsUserServerToolkitL.getStData(fcontext, frid);
				if (st.substring(0, 3).equalsIgnoreCase("USS")) {
					mErrorCode = st.substring(5);
					setErrorString(fcontext);
					// The callback receives the full "USS-…" string, while mErrorCode keeps only
					// the part after index 5.
					fcallback.onFinished(false, st);
				}
				else {
					mErrorCode = "";
					setErrorString(fcontext);
					fcallback.onFinished(true, st);
				}
			}
		};
		t.start();		
	}

	/**
	 * Same as the asynchronous getStData, except that a signed-out user gets the login dialog
	 * instead of an immediate failure. In that case the callback is driven by that dialog's login
	 * button, or by its resource-lookup failure.
	 */
	public static void getStDataDialog(Context context, String rid, final OnAuthenListener callback) {
		final Context fcontext = context;
		final String frid = rid;
		final OnAuthenListener fcallback = callback;
		
		String isLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
		if (isLogon == null || Integer.valueOf(isLogon) == 0) {
			showLoginRegisterDialog(context, rid, callback);
			return;
		}
		Thread t = new Thread() {
			public void run() {
				String st = PsUserServerToolkitL.getStData(fcontext, frid);
				if (st.substring(0, 3).equalsIgnoreCase("USS")) {
					mErrorCode = st.substring(5);
					setErrorString(fcontext);
					fcallback.onFinished(false, st);
				}
				else {
					mErrorCode = "";
					setErrorString(fcontext);
					fcallback.onFinished(true, st);
				}
			}
		};
		t.start();	
	}

	/**
	 * Asynchronous variant in which useNew, copied into fflag for the worker, selects newStData
	 * over getStData. The signed-out path is the same immediate "USS-0202" failure.
	 */
	public static void getStData(Context context, String rid, final OnAuthenListener callback, boolean useNew) {
		final Context fcontext = context;
		final String frid = rid;
		final OnAuthenListener fcallback = callback;
		final boolean fflag = useNew;
		
		String isLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
		if (isLogon == null || Integer.valueOf(isLogon) == 0) {
			callback.onFinished(false, "USS-0202");
			return;
		}
		Thread t = new Thread() {
			public void run() {
				String st;
				if (fflag == false) {
					st = PsUserServerToolkitL.getStData(fcontext, frid);
				}
				else {
					st = PsUserServerToolkitL.newStData(fcontext, frid);
				}
				if (st.substring(0, 3).equalsIgnoreCase("USS")) {
					mErrorCode = st.substring(5);
					setErrorString(fcontext);
					fcallback.onFinished(false, st);
				}
				else {
					mErrorCode = "";
					setErrorString(fcontext);
					fcallback.onFinished(true, st);
				}
			}
		};
		t.start();
	}

	/**
	 * Dialog-showing variant with the useNew choice. The dialog it opens always uses the plain
	 * getStData after login, whatever useNew was.
	 */
	public static void getStDataDialog(Context context, String rid, final OnAuthenListener callback, boolean useNew) {
		final Context fcontext = context;
		final String frid = rid;
		final OnAuthenListener fcallback = callback;
		final boolean fflag = useNew;
		
		String isLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
		if (isLogon == null || Integer.valueOf(isLogon) == 0) {
			showLoginRegisterDialog(context, rid, callback);
			return;
		}
		
		Thread t = new Thread() {
			public void run() {
				String st;
				if (fflag == false) {
					st = PsUserServerToolkitL.getStData(fcontext, frid);
				}
				else {
					st = PsUserServerToolkitL.newStData(fcontext, frid);
				}
				if (st.substring(0, 3).equalsIgnoreCase("USS")) {
					mErrorCode = st.substring(5);
					setErrorString(fcontext);
					fcallback.onFinished(false, st);
				}
				else {
					mErrorCode = "";
					setErrorString(fcontext);
					fcallback.onFinished(true, st);
				}
			}
		};
		t.start();	
	}

	/**
	 * Must run on a thread that can show a Dialog. If the PUSH_ENGINE package cannot be resolved,
	 * it reports false with "USS-0202" and shows nothing. Otherwise it builds, top to bottom: the
	 * prompt lines, the username frame and its error row, the password prompt, frame and error
	 * row, a forgot-password link, and the login and register buttons. All sizes are fixed pixel
	 * values.
	 */
	public static void showLoginRegisterDialog(final Context context, final String rid, final OnAuthenListener callback){
		
		Resources tmpResources;
		try {
			PackageManager pm = context.getPackageManager();
			tmpResources = pm.getResourcesForApplication(PUSH_ENGINE);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFinished(false, "USS-0202");
			return;
		}
		
		// A final copy so that listeners running after this method returns can still look up
		// resources.
		final Resources fres = tmpResources;
		
		// These equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
		final int matchParent = -1;
		final int wrapContent = -2;
		
		//background,size
		LinearLayout mainLayout  = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// A fully qualified "package:type/name" string lets getIdentifier resolve the id with null
		// type and package arguments.
		Drawable draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE+":drawable/dialogbg",null,null));
		mainLayout.setBackgroundDrawable(draw);
		// The same 1046 by 726 pixel size is passed again when the content is added to the dialog.
		LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(1046,726);
		mainLayout.setLayoutParams(mainParam);
		
		//prompt of top
		LinearLayout firstLineLayout = new LinearLayout(context);
		firstLineLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView  pleaseText  = new TextView(context);
		pleaseText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE+":string/psauthen_please", null, null)));
		// COMPLEX_UNIT_PX makes the size raw pixels, so it does not scale with screen density or
		// font settings.
		pleaseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
		pleaseText.setTextColor(-4473925);
		firstLineLayout.addView(pleaseText);
		TextView  loginText  = new TextView(context);
		loginText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_login", null, null)));
		loginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.0F);
		loginText.setTextColor(-4473925);
		firstLineLayout.addView(loginText);
		TextView  lenovoAccountText  = new TextView(context);
		lenovoAccountText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_lenovoaccount", null, null)));
		lenovoAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
		lenovoAccountText.setTextColor(-4473925);
		firstLineLayout.addView(lenovoAccountText);
		LinearLayout.LayoutParams firstLineLayoutParams = new LinearLayout.LayoutParams(wrapContent,82);
		firstLineLayoutParams.leftMargin = 83;
		firstLineLayoutParams.topMargin = 70;
		mainLayout.addView(firstLineLayout,firstLineLayoutParams);
		
		//second prompt
		LinearLayout.LayoutParams secondLineParams =  new LinearLayout.LayoutParams(matchParent,70);
		secondLineParams.leftMargin = 83;
		secondLineParams.topMargin = 10;
		TextView  followOperationText  = new TextView(context);
		followOperationText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_text", null, null)));
		followOperationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
		followOperationText.setTextColor(-4473925);
		mainLayout.addView(followOperationText,secondLineParams);
		
		LinearLayout.LayoutParams accountTipParams =  new LinearLayout.LayoutParams(matchParent,wrapContent);
		accountTipParams.leftMargin = 83;
		accountTipParams.topMargin = 10;
		TextView  accountTipText  = new TextView(context);
		accountTipText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_text1", null, null)));
		accountTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0F);
		accountTipText.setTextColor(-4473925);
		mainLayout.addView(accountTipText,accountTipParams);
		
		
		//username
		final CFrameLayout usernameSubLayout = new CFrameLayout(context);
		usernameSubLayout.setFocusableInTouchMode(true);
		usernameSubLayout.setFocusable(true);
		usernameSubLayout.setClickable(true);
		usernameSubLayout.setId(UsernameLayoutID);
		usernameSubLayout.setNextFocusLeftId(UsernameLayoutID);
		usernameSubLayout.setNextFocusRightId(UsernameLayoutID);
		usernameSubLayout.setNextFocusDownId(PasswordLayoutID);
		LinearLayout.LayoutParams  usernameSubLayoutParams  = new LinearLayout.LayoutParams(wrapContent,wrapContent);
		usernameSubLayoutParams.leftMargin = 81;
		
		final CEditText usernameEdit = new CEditText(context);
		usernameEdit.setFocusableInTouchMode(true);
		usernameEdit.setInputType(289);
		draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE+":drawable/dialogtext1",null,null));
		usernameEdit.setBackgroundDrawable(draw);
		usernameEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		usernameEdit.setPadding(15, 0, 15, 0);
		usernameEdit.setTextColor(Color.BLACK);
		usernameEdit.setTextSize(35.0F);
		usernameEdit.setId(UsernameEditID);
		usernameEdit.setNextFocusRightId(UsernameEditID);
		usernameEdit.setNextFocusDownId(PasswordLayoutID);
		final String hintStr =  tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/lenovodialog_accountTips", null, null));
		usernameEdit.setHint(hintStr);
		// Prefills the field with the cached name from the DataCache group; a null value leaves
		// the field empty.
		String tmpName = PsPushUserData.getValue(context, "DataCache", "UserName");
		usernameEdit.setText(tmpName);
		usernameSubLayout.addView(usernameEdit,new LinearLayout.LayoutParams(880, wrapContent));
		
		// A tap on the frame moves focus into the edit field and puts the cursor after the last
		// character.
		usernameSubLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				usernameEdit.requestFocus();
				usernameEdit.setSelection(usernameEdit.getText().toString().length());
			}
		});		
		// Key code 208 does the same as a click. Every other key returns false, so its default
		// handling, such as focus moves, still runs.
		usernameSubLayout.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode) {
				case 208:
					usernameEdit.requestFocus();
					usernameEdit.setSelection(usernameEdit.getText().toString().length());
					return true;
				}
				return false;
			}
		});		
		// Shows the focused look on the edit field while the surrounding frame holds focus.
		usernameSubLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable draw;
				if (hasFocus == true) {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext2",null,null));
					usernameEdit.setBackgroundDrawable(draw);
				}
				else {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext1",null,null));
					usernameEdit.setBackgroundDrawable(draw);
				}
			}
		});		
		
		//username error image
		final ImageView usernameErrorImage = new ImageView(context);
		draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE + ":drawable/dialogtexterror",null,null));
		usernameErrorImage.setImageDrawable(draw);
		usernameErrorImage.setId(UsernameErrorImageID);
		// INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when
		// an error appears.
		usernameErrorImage.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams usernameErrorImageParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
		// Places the error icon at the right edge of the frame, on top of the edit field.
		usernameErrorImageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	    usernameErrorImageParams.rightMargin = 10;
	    usernameSubLayout.addView(usernameErrorImage,usernameErrorImageParams);
	    
	    
	    mainLayout.addView(usernameSubLayout,usernameSubLayoutParams);	

	    //username error text
	    final TextView usernameErrorText = new TextView(context);
	    // Placeholder text; the focus listener below always sets a resource string before making
	    // this visible.
	    usernameErrorText.setText("usrname error");
	    usernameErrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
	    usernameErrorText.setTextColor(-16104377);
	    usernameErrorText.setVisibility(View.INVISIBLE);
	    usernameErrorText.setId(UsernameErrorTextID);
	    LinearLayout.LayoutParams usernameErrorTextParam = new LinearLayout.LayoutParams(wrapContent, wrapContent);
	    usernameErrorTextParam.gravity = Gravity.RIGHT;
	    usernameErrorTextParam.topMargin = 5;
	    usernameErrorTextParam.rightMargin = 85;
	    mainLayout.addView(usernameErrorText,usernameErrorTextParam);
		
		
		//username validation
	    usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable draw;
				if (hasFocus == true) {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext2",null,null));
					v.setBackgroundDrawable(draw);
					usernameEdit.setHint("");
					if (usernameErrorImage.getVisibility() == View.VISIBLE) {
						usernameErrorImage.setVisibility(View.INVISIBLE);
					}
					if (usernameErrorText.getVisibility() == View.VISIBLE) {
						usernameErrorText.setVisibility(View.INVISIBLE);
						
					}
				}
				else {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext1",null,null));
					v.setBackgroundDrawable(draw);
					usernameEdit.setHint(hintStr);
					String usernameTmp = usernameEdit.getText().toString().trim();
					if (usernameTmp.equals("")) {
						usernameErrorText.setText(fres.getString(fres.getIdentifier(PUSH_ENGINE + ":string/lenovodialog_not_null", null, null)));
						if (usernameErrorImage.getVisibility() == View.INVISIBLE) {
							usernameErrorImage.setVisibility(View.VISIBLE);
						}
						if (usernameErrorText.getVisibility() == View.INVISIBLE) {
							usernameErrorText.setVisibility(View.VISIBLE);
						}
						// Returns early so that the format check does not overwrite the not-null
						// message.
						return;
					}

					if (!CommUtils.checkLenovoUsernameFormat(usernameTmp)) {
						usernameErrorText.setText(fres.getString(fres.getIdentifier(PUSH_ENGINE + ":string/lenovodialog_input_emailOrPhone", null, null)));
						if (usernameErrorImage.getVisibility() == View.INVISIBLE) {
							usernameErrorImage.setVisibility(View.VISIBLE);
						}
						if (usernameErrorText.getVisibility() == View.INVISIBLE) {
							usernameErrorText.setVisibility(View.VISIBLE);
						}
						return ;
					}
				}
			}
		});
	    
	    
	    //prompt of password
	    LinearLayout.LayoutParams passwordTipParams =  new LinearLayout.LayoutParams(matchParent,wrapContent);
		passwordTipParams.leftMargin = 83;
		passwordTipParams.topMargin = 20;
		TextView  passwordTipText  = new TextView(context);
		passwordTipText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_text2", null, null)));
		passwordTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0F);
		passwordTipText.setTextColor(-4473925);
		mainLayout.addView(passwordTipText,passwordTipParams);
	    
		//pwd
		final CFrameLayout passwordSubLayout = new CFrameLayout(context);
		passwordSubLayout.setFocusableInTouchMode(true);
		passwordSubLayout.setFocusable(true);
		passwordSubLayout.setClickable(true);
		passwordSubLayout.setId(PasswordLayoutID);
		passwordSubLayout.setNextFocusLeftId(PasswordLayoutID);
		passwordSubLayout.setNextFocusRightId(PasswordLayoutID);
		passwordSubLayout.setNextFocusDownId(ForgetPWDLayoutID);
		passwordSubLayout.setNextFocusUpId(UsernameLayoutID);
	    
		final CEditText passwdEdit = new CEditText(context);
		
		passwdEdit.setFocusableInTouchMode(true);
		// Masks the displayed characters; the text read from the field stays as typed.
		passwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwdEdit.setTextColor(Color.BLACK);
		passwdEdit.setTextSize(35.0F);
		passwdEdit.setId(PasswordEditID);
		passwdEdit.setNextFocusRightId(PasswordEditID);
		passwdEdit.setNextFocusUpId(UsernameLayoutID);
		passwdEdit.setInputType(385);
		draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE+":drawable/dialogtext1",null,null));
		passwdEdit.setBackgroundDrawable(draw);
		// IME Next moves focus to the password field. Every action returns true, so the editor's
		// default handling never runs for any action.
		usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT)
					passwdEdit.requestFocus();
				return true;
			}
		});
		
		
		passwordSubLayout.addView(passwdEdit,new LinearLayout.LayoutParams(880, wrapContent));
		
		final ImageView passwordErrorImage = new ImageView(context);
		draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE + ":drawable/dialogtexterror",null,null));
		passwordErrorImage.setImageDrawable(draw);
		passwordErrorImage.setId(PasswordErrorImageID);
		passwordErrorImage.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams passwordErrorImageParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
		passwordErrorImageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		passwordErrorImageParams.rightMargin = 10;
		passwordSubLayout.addView(passwordErrorImage,passwordErrorImageParams);
		
		passwordSubLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passwdEdit.requestFocus();
				passwdEdit.setSelection(passwdEdit.getText().toString().length());
			}
		});		
		passwordSubLayout.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode) {
				case 208:
					passwdEdit.requestFocus();
					passwdEdit.setSelection(passwdEdit.getText().toString().length());
					return true;
				}
				return false;
			}
			
		});		
		// Mirrors the username frame, switching the password field's background with the frame's
		// focus.
		passwordSubLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable draw;
				if (hasFocus == true) {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext2",null,null));
					passwdEdit.setBackgroundDrawable(draw);
				}
				else {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext1",null,null));
					passwdEdit.setBackgroundDrawable(draw);
				}
			}
		});		
		
		LinearLayout.LayoutParams  passwordSubLayoutParams  = new LinearLayout.LayoutParams(wrapContent,wrapContent);
		passwordSubLayoutParams.leftMargin = 81;
		mainLayout.addView(passwordSubLayout,passwordSubLayoutParams);
		
		//password error text
	    final TextView passwordErrorText = new TextView(context);
	    passwordErrorText.setText("password error");
	    passwordErrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
	    passwordErrorText.setTextColor(-16104377);
	    passwordErrorText.setVisibility(View.INVISIBLE);
	    passwordErrorText.setId(PasswordErrorTextID);
	    LinearLayout.LayoutParams passwordErrorTextParam = new LinearLayout.LayoutParams(wrapContent, wrapContent);
	    passwordErrorTextParam.gravity = Gravity.RIGHT;
	    passwordErrorTextParam.topMargin = 5;
	    passwordErrorTextParam.rightMargin = 85;
	    mainLayout.addView(passwordErrorText,passwordErrorTextParam);
	    
	    // Same validation pattern as the username field, but the text is not trimmed. A single
	    // space is therefore not empty and goes to the CommUtils password format check, which may
	    // show the 4-20 character message.
	    passwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable draw;
				if (hasFocus == true) {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext2",null,null));
					v.setBackgroundDrawable(draw);
					if (passwordErrorImage.getVisibility() == View.VISIBLE) {
						passwordErrorImage.setVisibility(View.INVISIBLE);
					}
					if (passwordErrorText.getVisibility() == View.VISIBLE) {
						passwordErrorText.setVisibility(View.INVISIBLE);
					}
				}
				else {
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogtext1",null,null));
					v.setBackgroundDrawable(draw);
					String passwordTmp = passwdEdit.getText().toString();
					if (passwordTmp.equals("")) {
						passwordErrorText.setText(fres.getString(fres.getIdentifier(PUSH_ENGINE + ":string/lenovodialog_not_null", null, null)));
						if (passwordErrorImage.getVisibility() == View.INVISIBLE) {
							passwordErrorImage.setVisibility(View.VISIBLE);
						}
						if (passwordErrorText.getVisibility() == View.INVISIBLE) {
							passwordErrorText.setVisibility(View.VISIBLE);
						}
						return;
					}

					if (!CommUtils.checkLenovoPasswordFormat(passwordTmp)) {
						passwordErrorText.setText(fres.getString(fres.getIdentifier(PUSH_ENGINE + ":string/lenovodialog_input_4_20_char", null, null)));
						if (passwordErrorImage.getVisibility() == View.INVISIBLE) {
							passwordErrorImage.setVisibility(View.VISIBLE);
						}
						if (passwordErrorText.getVisibility() == View.INVISIBLE) {
							passwordErrorText.setVisibility(View.VISIBLE);
						}
						return ;
					}
				}
			}
		});
	    
	    
	    // Focusable row that acts as a link. The underline image shows only while the row has
	    // focus, and a click sends a broadcast with no reply handled here.
	    final CLinearLayout forgetPasswordLayout = new CLinearLayout(context);
	    forgetPasswordLayout.setFocusableInTouchMode(true);
	    forgetPasswordLayout.setOrientation(LinearLayout.VERTICAL);
	    forgetPasswordLayout.setFocusable(true);
	    forgetPasswordLayout.setClickable(true);
	    forgetPasswordLayout.setId(ForgetPWDLayoutID);
	    forgetPasswordLayout.setNextFocusUpId(PasswordLayoutID);
	    LinearLayout.LayoutParams forgetPasswordTextParams =  new LinearLayout.LayoutParams(wrapContent,wrapContent);
	    // Large left margins push the text and its underline toward the right edge of the
	    // 1046-pixel-wide dialog.
	    forgetPasswordTextParams.leftMargin = 814;
	    final TextView  forgetPasswordText  = new TextView(context);
	    forgetPasswordText.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_text6", null, null)));
	    forgetPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0F);
	    forgetPasswordText.setTextColor(-4473925);
	    forgetPasswordLayout.addView(forgetPasswordText,forgetPasswordTextParams);
	    LinearLayout.LayoutParams forgetPasswordLineParams =  new LinearLayout.LayoutParams(wrapContent,wrapContent);
	    forgetPasswordLineParams.leftMargin = 835;
	    
	    final ImageView  forgetPasswordLineImage  = new ImageView(context);
	    draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE + ":drawable/dialogline",null,null));
	    forgetPasswordLineImage.setImageDrawable(draw);
	    forgetPasswordLineImage.setVisibility(View.INVISIBLE);
	    forgetPasswordLayout.addView(forgetPasswordLineImage,forgetPasswordLineParams);
	    
	    forgetPasswordLayout.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					forgetPasswordLineImage.setVisibility(View.VISIBLE);
				}
				else {
					forgetPasswordLineImage.setVisibility(View.INVISIBLE);
				}
			}
		});
	    forgetPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");
				final Context fcontext = context;
				fcontext.sendBroadcast(intent);
			}
		});
	    LinearLayout.LayoutParams forgetPasswordLayoutParams =  new LinearLayout.LayoutParams(matchParent,wrapContent);
	    forgetPasswordLayoutParams.bottomMargin = 5;
	    mainLayout.addView(forgetPasswordLayout,forgetPasswordLayoutParams);
	    
	    passwdEdit.setNextFocusDownId(ForgetPWDLayoutID);

		// Created before the button listeners so the login thread can dismiss it on success.
		final Dialog loginDialog = new Dialog(context);
		LinearLayout  buttonLayout  = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.leftMargin = 23;
		buttonLayoutParams.rightMargin = 23;
		buttonLayoutParams.bottomMargin = 20;
		// Zero width with weight 1 splits the row equally between the login and register buttons.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,110,(float)1);
		
		final CButton loginBtn = new CButton(context);
		loginBtn.setFocusableInTouchMode(true);
		loginBtn.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_text3", null, null)));
		loginBtn.setTextSize(40.0F);
		loginBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		loginBtn.setPadding(60, 0, 0, 0);
		loginBtn.setTextColor(-4473925);
        loginBtn.setId(LoginBtnID);
		draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE+":drawable/dialogbtn1",null,null));
		loginBtn.setBackgroundDrawable(draw);
		// Only errors already shown by the focus listeners block a login; a field that has not
		// lost focus since opening has not been checked. The progress dialog cannot be cancelled
		// and is closed once the login call returns.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (usernameErrorText.getVisibility() == View.VISIBLE || passwordErrorText.getVisibility() == View.VISIBLE) {
					return;
				}
				final Context fcontext = context;
				final ProgressDialog progress = new ProgressDialog(fcontext);		
				String msg = fres.getString(fres.getIdentifier(PUSH_ENGINE + ":string/psauthen_progress", null, null));
				progress.setMessage(msg);
				progress.setTitle("");
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.show();
				
				// Field text is read here on the UI thread, before the worker starts.
				final String username = usernameEdit.getText().toString();
				final String passwd = passwdEdit.getText().toString();
				
				final Context fcontext2 = context;				
				Thread t = new Thread() {
					@Override
					public void run() {
						// Login must succeed before St data is requested for rid. A failure at
						// either step reports false with the full "USS-…" string and leaves the
						// login dialog open, so each retry can fire the callback again.
						String tgt = PsUserServerToolkitL.loginUser(fcontext2, username, passwd);
						progress.dismiss();
						if (tgt.substring(0, 3).equalsIgnoreCase("USS")) {
							mErrorCode = tgt.substring(5);
							setErrorString(fcontext2);
							callback.onFinished(false, tgt);
						}
						else {
							String st = PsUserServerToolkitL.getStData(fcontext2, rid);
							if (st.substring(0, 3).equalsIgnoreCase("USS")) {
								mErrorCode = st.substring(5);
								setErrorString(fcontext2);
								callback.onFinished(false, st);
							}
							else {
								mErrorCode = "";
								setErrorString(fcontext2);
								// Dismissed before the callback, and only on full success.
								loginDialog.dismiss();
								callback.onFinished(true, st);
							}
						}
					}
				};
				t.start();
			}
		});
		// On focus, the text turns black and the background changes to the focused drawable; both
		// revert when focus leaves.
		loginBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable draw;
				if (hasFocus == true) {
					loginBtn.setTextColor(Color.BLACK);
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogbtn2",null,null));
					v.setBackgroundDrawable(draw);
				}
				else {
					loginBtn.setTextColor(-4473925);
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogbtn1",null,null));
					v.setBackgroundDrawable(draw);
				}
			}
		});
		buttonLayout.addView(loginBtn,buttonParams);

		    
		final CButton registerBtn = new CButton(context);
		registerBtn.setFocusableInTouchMode(true);
		registerBtn.setText(tmpResources.getString(tmpResources.getIdentifier(PUSH_ENGINE + ":string/psauthen_text4", null, null)));
		registerBtn.setId(RegisterBtnID);
		registerBtn.setTextSize(40.0F);
		registerBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		registerBtn.setPadding(60, 0, 0, 0);
		registerBtn.setTextColor(-4473925);
		registerBtn.setNextFocusUpId(ForgetPWDLayoutID);
		draw = tmpResources.getDrawable(tmpResources.getIdentifier(PUSH_ENGINE+":drawable/dialogbtn3",null,null));
		registerBtn.setBackgroundDrawable(draw);  
		// Sends a broadcast and leaves the dialog open; no result of registration comes back here.
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("lenovo.intent.action.ACCOUNT_REGISTER");
				final Context fcontext = context;
				fcontext.sendBroadcast(intent);
			}
		});
		registerBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable draw;
				if (hasFocus == true) {
					registerBtn.setTextColor(Color.BLACK);
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogbtn4",null,null));
					v.setBackgroundDrawable(draw);
				}
				else {
					registerBtn.setTextColor(-4473925);
					draw = fres.getDrawable(fres.getIdentifier(PUSH_ENGINE+":drawable/dialogbtn3",null,null));
					v.setBackgroundDrawable(draw);
				}
			}
		});
		buttonLayout.addView(registerBtn,buttonParams);

		mainLayout.addView(buttonLayout,buttonLayoutParams);
		
	    // The dialog is shown first. The window background is then made transparent so that only
	    // the dialogbg drawable shows, and the content is added to the already visible window.
	    loginDialog.show();		
	    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    loginDialog.addContentView(mainLayout, new LinearLayout.LayoutParams(1046,726));
	}
	
	

	/**
	 * Chooses the resource package through getPackageName; if that lookup fails, it returns
	 * without calling the callback. The dialog shows the stored user name and a password field. OK
	 * compares the entry with the stored Password and reports true or false with "", and Cancel
	 * reports false with "cancel". mErrorCode becomes "" on every outcome, and mErrorString is not
	 * changed.
	 */
	public static void verifyUserPasswd(Context context, final OnAuthenListener callback) {
		final Context fcontext = context;
		final OnAuthenListener fcallback = callback;
		
		String package_name;
		Resources tmpResources;
		try {
			PackageManager pm = context.getPackageManager();
			package_name = getPackageName(fcontext);
			tmpResources = pm.getResourcesForApplication(package_name);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		final Resources res = tmpResources;

		final int matchParent = -1;
		final int wrapContent = -2;
		
		LinearLayout  cv  = new LinearLayout(context);
		cv.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(matchParent, wrapContent);
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.topMargin = 5;
		
		TextView  tv1 = new TextView(context);
		tv1.setText(res.getString(res.getIdentifier(package_name + ":string/psauthen_text11", null, null)));
		cv.addView(tv1,params);
		
		// The name is read once, when the dialog is built, and reused by the forgot button.
		final String username = PsPushUserData.getValue(context, "LenovoUser", "UserName");
		TextView t = new TextView(context);
		t.setText(username);
		cv.addView(t,params);

		TextView  tv2 = new TextView(context);
		tv2.setText(res.getString(res.getIdentifier(package_name + ":string/psauthen_text12", null, null)));
		cv.addView(tv2,params);

		final EditText PasswdEdit = new EditText(context);
		PasswdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		PasswdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cv.addView(PasswdEdit,params);

		Button forget = new Button(context);
		forget.setText(res.getString(res.getIdentifier(package_name + ":string/psauthen_text6", null, null)));
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String package_name = getPackageName(fcontext);
				// Starts the activity by explicit class name inside whichever package
				// getPackageName picks at click time.
				intent.setClassName(package_name, "com.lenovo.leos.pushsetting.PsForgetPasswdActivity");
				// Concatenating with "" turns a null name into the text "null".
				intent.putExtra("username", "" + username);
				fcontext.startActivity(intent);
			}
		});
		cv.addView(forget,params);

		// Not cancelable, so the back key cannot close the dialog without one of the two callbacks
		// running.
		new AlertDialog.Builder(context)
			.setTitle(res.getString(res.getIdentifier(package_name + ":string/psauthen_text10", null, null)))
			.setCancelable(false)			
			.setView(cv)
			.setPositiveButton(res.getString(res.getIdentifier(package_name + ":string/psauthen_text13", null, null)),
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String passwd = PasswdEdit.getText().toString();
							String oldpasswd = PsPushUserData.getValue(fcontext, "LenovoUser", "Password");
							if (oldpasswd.equals(passwd)) {
								mErrorCode = "";
								fcallback.onFinished(true, "");
							}
							else {
								mErrorCode = "";
								fcallback.onFinished(false, "");
							}
						}
					})
			.setNegativeButton(res.getString(res.getIdentifier(package_name + ":string/psauthen_text14", null, null)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mErrorCode = "";
							fcallback.onFinished(false, "cancel");
						}
					})
			.create().show();
	}
	
	/**
	 * Maps mErrorCode to a string resource in the package chosen by getPackageName. "-1" gives
	 * error1, "101" error4, "100", "103" and "135" give error3, "105" error5, "111" error6, "151"
	 * error7, "202" error2, and "200" or any other code, including "", gives error8. Codes are
	 * compared as whole strings, so "202" from "USS-0202" matches, but "0202" would not. It must
	 * be called after mErrorCode is set, and each call scans the installed packages again.
	 */
	static void setErrorString(Context context) {
		String package_name;
		Resources tmpResources;
		try {
			PackageManager pm = context.getPackageManager();
			package_name = getPackageName(context);
			tmpResources = pm.getResourcesForApplication(package_name);
		} catch (Exception e) {
			// On lookup failure, mErrorString keeps whatever message the previous call stored.
			e.printStackTrace();
			return;
		}
		
		final Resources res = tmpResources;
		int id;
		
		if (mErrorCode.equalsIgnoreCase("-1")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error1", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("101")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error4", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("100")
				|| mErrorCode.equalsIgnoreCase("103")
				|| mErrorCode.equalsIgnoreCase("135")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error3", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("105")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error5", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("111")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error6", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("151")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error7", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("200")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error8", null, null);
			mErrorString = res.getString(id);
		}
		else if (mErrorCode.equalsIgnoreCase("202")) {
			id = res.getIdentifier(package_name + ":string/psauthen_error2", null, null);
			mErrorString = res.getString(id);
		}
		else {
			id = res.getIdentifier(package_name + ":string/psauthen_error8", null, null);
			mErrorString = res.getString(id);
		}
	}
	
	/**
	 * Returns the code stored by the last call that wrote it; this may be a worker thread's
	 * result.
	 */
	public static String getLastError() {
		return mErrorCode;
	}

	public static String getLastErrorString() {
		return mErrorString;
	}
	
	/**
	 * Returns the settings package name (the value of LENOVO_USER) if any installed package has
	 * that name, and PUSH_ENGINE otherwise. Both setErrorString and verifyUserPasswd read their
	 * resources from the result.
	 */
	static String getPackageName(Context context) {
		boolean isPaymentExist = false;
		PackageManager pm = context.getPackageManager();
		String currentPackage;
		System.out.println(pm + "================1====");
		System.out.println("64===============2=====");
		// Lists every installed package; the loop reads only packageName from each entry.
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);  
		System.out.println("64===============3=====");
		Iterator<PackageInfo> iter = apps.iterator();   
		System.out.println("64===============4=====");
		
		while (iter.hasNext()) {
			PackageInfo info = iter.next();  			
			String packageName = info.packageName; 
			
			
			if (packageName.equals("com.lenovo.leos.pushsetting")) {  
				isPaymentExist = true;
			} else if(packageName.equals("com.lenovo.leos.pushsetting")) {
				isPaymentExist = false;
			}		
		}
		if (isPaymentExist) {
			currentPackage = "com.lenovo.leos.pushsetting";
		} else {
			currentPackage = "com.lenovo.leos.pushengine";
		}
		return currentPackage;
	}
	
	/**
	 * The first argument reports success. data holds the St data on success, the full "USS-…"
	 * string on a toolkit failure or a signed-out check, and "" or "cancel" from verifyUserPasswd.
	 * Depending on the path, it is called on the caller's thread, a worker thread or the UI
	 * thread.
	 */
	public interface OnAuthenListener {
		public void onFinished(boolean sucess, String data);
	}
}
