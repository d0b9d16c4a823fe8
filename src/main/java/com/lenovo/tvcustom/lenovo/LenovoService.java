/*
 * Handles account sign-in: a direct login call, logout, a password change, and an st data fetch
 * that falls back to a login dialog when the account status is offline. createLenovoDialogView
 * builds that dialog's view tree in code from drawables and strings of another installed package,
 * and tags its key views with fixed ids. setLenovoDialog later finds those views by id and
 * attaches the click and cancel handlers. On login, preCheck validates the fields, then
 * loginLenovo logs in on a worker thread and sends failures through showError back to the UI
 * thread. The static lenovoCallback and dialogRid are set by getStData and read later by the
 * dialog handlers, so getStData must run before the dialog is used.
 */
package com.lenovo.tvcustom.lenovo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.push.PsAuthenServiceL;
import com.lenovo.leos.push.PsDeviceMacAddrInterface;
import com.lenovo.leos.push.PsUserServerToolkitL;
import com.lenovo.tvcustom.data.TVUserData;
import com.lenovo.tvcustom.utils.CommUtils;
import com.lenovo.tvcustom.view.CButton;
import com.lenovo.tvcustom.view.CEditText;
import com.lenovo.tvcustom.view.CFrameLayout;
import com.lenovo.tvcustom.view.CLinearLayout;
import com.lenovo.tvcustom.vod.VODService;
import com.lenovo.tvcustom.weibo.WeiboService;

/**
 * All members are static, so the callback and rid held here are shared by every caller in the
 * process. A later getStData call replaces the listener that an already open dialog will report
 * to.
 */
public class LenovoService
{
    /**
     * Log tag used by every Log.i call in this class.
     */
    public static final String LENOVOTAG = "LenovoService";
    
    /**
     * Dialog id passed to Activity.showDialog and removeDialog; showDialog asks the Activity's
     * onCreateDialog for this id, so the hosting Activity must build the login dialog there.
     */
    public static final int LENOVO_DIALOG = 100;
    
    /**
     * The view ids from 1000 to 1010 are set on views built in createLenovoDialogView and looked
     * up with findViewById in setLenovoDialog, preCheck, showError and loginLenovo. They are the
     * only link between the built view and those methods, so each must stay distinct within the
     * dialog and match on both sides.
     */
    private static final int LoginBtnID = 1000;
    
    private static final int RegisterBtnID = 1001;
    
    private static final int ForgetPWDLayoutID = 1002;
    
    /**
     * The username frame, not the edit inside it, is the focus target for the username row;
     * preCheck and showError request focus on this id.
     */
    private static final int UsernameLayoutID = 1003;
    
    private static final int UsernameEditID = 1004;
    
    private static final int PasswordLayoutID = 1005;
    
    private static final int PasswordEditID = 1006;
    
    /**
     * The two error images also serve as state: preCheck reads their visibility to decide whether
     * a field has already failed validation.
     */
    private static final int UsernameErrorImageID = 1007;
    
    private static final int UsernameErrorTextID = 1008;
    
    private static final int PasswordErrorImageID = 1009;
    
    private static final int PasswordErrorTextID = 1010;
    
    /**
     * Listener from the most recent getStData call. The dialog handlers and loginLenovo read it
     * only when they fire, so it must be set before the dialog's buttons are used.
     */
    private static OnAuthenListener lenovoCallback = null;
    
    /**
     * rid that loginLenovo passes to the login call. It is written only when getStData takes the
     * offline path, so it stays empty until then and afterwards keeps the last rid shown.
     */
    private static String dialogRid = "";
    
    /**
     * save username into user data when login success
     * @param context
     * @param username
     */
    private static void setLenovoUserCache(Context context, String username)
    {
        // Stored under section "Lenovo", key "UserName"; getLenovoUserCache reads the same pair
        // back.
        TVUserData.setValue(context, "Lenovo", "UserName", username);
    }
    
    /**
     * get username from user data
     * @param context
     * @return username
     */
    public static String getLenovoUserCache(Context context)
    {
        // createLenovoDialogView uses this value to prefill the username field with the last name
        // that logged in through loginUser or loginLenovo.
        return TVUserData.getValue(context, "Lenovo", "UserName");
    }
    
    /**
     * login for Lenovo account
     * @param context
     * @param username
     * @param password
     * @param infer
     * @return loginrst
     */
    public static String loginUser(Context context, String username,
            String password, PsDeviceMacAddrInterface infer)
    {
        // The default result is the code "USS-0-1", which showError maps to the network error
        // message; the no-network branch below returns the same code.
        String loginrst = "USS-0-1";
        
        //Judge network status
        if (!CommUtils.checkNetwork(context))
        {
            Log.i(LENOVOTAG, "loginUser(): Network is null or unavailable");
            loginrst = "USS-0-1";
        }
        else
        {
            // Runs on the caller's thread, unlike loginLenovo, which wraps the same call in a
            // worker thread. It logs in against a fixed host string instead of dialogRid.
            loginrst = PsUserServerToolkitL.loginUserST(context, "appstore.lps.lenovo.com", username, password, infer);
            
            //judge login result,if success return stdata, error return error code
            if (loginrst.substring(0, 3).equalsIgnoreCase("USS"))
            {
                // A result counts as a failure when its first three characters match USS, ignoring
                // case, for example "USS-0101". Any other result is taken as st data and counts as
                // a success.
                Log.i(LENOVOTAG, "loginUser(): login failed with error code " + loginrst);
            }
            else
            {
                // The success side effects run in this order: the username is cached,
                // WeiboService.checkBind runs for the account, and then the login broadcast goes
                // out, so receivers see the cache already written.
                Log.i(LENOVOTAG, "loginUser(): login success");
                //save username to user data
                setLenovoUserCache(context, username);
                
                //login success means there was a valid Lenovo account
                //check whether have bound with weibo
                WeiboService.checkBind(context);
                
                // Plain action broadcast with no extras; receivers learn that a login happened but
                // not the user name.
                Intent intent = new Intent("android.intent.action.lenovouser.login");
                context.sendBroadcast(intent);
                Log.i(LENOVOTAG, "send broadcast for login");
            }
        }
        
        // Returns the raw toolkit string, so callers must apply the same USS prefix test to tell
        // st data from an error code.
        return loginrst;
    }
    
    /**
     * log out from Lenovo account
     * @param context
     * @return
     */
    public static int logout(Context context)
    {
        PsAuthenServiceL.getUserName(context);
        // The toolkit's result code is returned unchanged. The local cleanup below runs whatever
        // that value is, so WeiboService.clearWeiboData and the token reset happen on every call.
        int logoutrst = PsUserServerToolkitL.logout(context);
        
        //clear the old Weibo value
        WeiboService.clearWeiboData(context);
        
        //clear the vod token
        VODService.setToken(context, "");
        
        // The broadcast is sent after the local data is cleared, so receivers already see the
        // cleared state.
        Intent intent = new Intent("android.intent.action.lenovouser.logout");
        context.sendBroadcast(intent);
        Log.i(LENOVOTAG, "send broadcast for logout");
        
        return logoutrst;
    }
    
    /**
     * modify user password
     * @param context
     * @param old_password
     * @param password
     * @return modifyrst
     */
    public static int setPasswdInfo(Context context, String old_password,
            String password)
    {
        // Only a result of 0 is treated as a success; any other code skips the st refresh and is
        // returned as is.
        int modifyrst = PsUserServerToolkitL.setPasswdInfo(context, old_password, password);
        if (modifyrst == 0)
        {
            // Final copy so the anonymous Thread can capture the context.
            final Context mContext = context;
            
            //get a new st
            new Thread()
            {
                @Override
                public void run()
                {
                    // Refreshes the st data in the background with the flag set to true.
                    // setPasswdInfo has already returned by then, and nothing reports the outcome
                    // of this call.
                    PsAuthenServiceL.getStData(mContext, "appstore.lps.lenovo.com", true);
                }
            }.start();
        }
        
        return modifyrst;
    }
    
    /**
     * Fetches st data for rid and reports it through callback. When the account status is offline,
     * it shows the login dialog instead, and the result arrives later from the dialog handlers.
     * Otherwise it reports failure at once if there is no network, or fetches on a worker thread.
     * On the offline path, context must be an Activity because of the cast.
     */
    public static void getStData(Context context, String rid, OnAuthenListener callback)
    {
        // Stored before branching, so the dialog path, which reports only through this static
        // field, has a listener to call.
        lenovoCallback = callback;
        
        final Context fcontext = context;
        final String frid = rid;
        final OnAuthenListener fcallback = callback;
        
        //if status is offline,show dialog to login
        if (PsAuthenServiceL.getStatus(context) == PsAuthenServiceL.LENOVOUSER_OFFLINE)
        {
            // Kept for loginLenovo, which logs in against this rid when the user presses the login
            // button.
            dialogRid = rid;
            //call function to show lenovodialog
            Activity activity = (Activity) context;
            // removeDialog drops any cached instance, so showDialog has the Activity create the
            // dialog afresh instead of reshowing the previous one with its old field contents and
            // error marks.
            activity.removeDialog(LENOVO_DIALOG);
            activity.showDialog(LENOVO_DIALOG);
        }
        else
        {
        	//judge whether network unavailable
            if (!CommUtils.checkNetwork(context))
            {
                Log.i(LENOVOTAG, "getStData(): Network is null or unavailable");
                // This case is reported on the caller's thread, while both outcomes of the worker
                // thread below are reported from that thread; a listener must handle either
                // thread.
                callback.onFinished(false, "USS-0-1");
            }
            else
            {
            	//get st
                new Thread()
                {
                    public void run()
                    {
                        // A null return is the only failure checked here. Any non-null string,
                        // even an empty one, is passed on as success.
                        String stData = PsAuthenServiceL.getStData(fcontext, frid);
                        if (stData == null)
                        {
                            Log.i(LENOVOTAG, "getStData(): get st failed");
                            // A failed fetch is reported with the same code as no network,
                            // "USS-0-1".
                            fcallback.onFinished(false, "USS-0-1");
                        }
                        //success,return st
                        else
                        {
                            Log.i(LENOVOTAG, "getStData(): get st success");
                            fcallback.onFinished(true, stData);
                        }
                    }
                }.start();
            }
        }
    }
    
    /**
     * get the st, passing flag on to the authentication service
     * @param context
     * @param rid
     * @param callback
     * @param flag
     */
    public static void getStData(Context context, String rid, OnAuthenListener callback, boolean flag)
    {
        // Same flow as the three-argument getStData. The only difference is that flag is passed on
        // to PsAuthenServiceL.getStData on the worker thread.
        lenovoCallback = callback;
        
        final Context fcontext = context;
        final String frid = rid;
        final OnAuthenListener fcallback = callback;
        // Final copy of flag so the anonymous Thread can capture it.
        final boolean fflag = flag;
        
        if (PsAuthenServiceL.getStatus(context) == PsAuthenServiceL.LENOVOUSER_OFFLINE)
        {
            dialogRid = rid;
            Activity activity = (Activity) context;
            activity.removeDialog(LENOVO_DIALOG);
            activity.showDialog(LENOVO_DIALOG);
        }
        else
        {
            if (!CommUtils.checkNetwork(context))
            {
                Log.i(LENOVOTAG, "getStData(): Network is null or unavailable");
                callback.onFinished(false, "USS-0-1");
            }
            else
            {
            	//get st again
                new Thread()
                {
                    public void run()
                    {
                        // This is the same call shape that setPasswdInfo uses with the flag set to
                        // true.
                        String stData = PsAuthenServiceL.getStData(fcontext, frid, fflag);
                        if (stData == null)
                        {
                            Log.i(LENOVOTAG, "getStData(): get st failed");
                            fcallback.onFinished(false, "USS-0-1");
                        }
                        else
                        {
                            Log.i(LENOVOTAG, "getStData(): get st success");
                            fcallback.onFinished(true, stData);
                        }
                    }
                }.start();
            }
        }
    }
    
    /**
     * Builds the login dialog's content in code and returns its root, or null when the resource
     * package cannot be loaded. Sizes are fixed pixels for a 1038 by 718 panel. With type 0 it
     * builds a login-only variant: forget password and register are greyed out and cannot take
     * focus, and moving down from the password row goes straight to the login button. No login or
     * register click handlers are set here; setLenovoDialog adds them after the view is placed in
     * a Dialog.
     */
    public static View createLenovoDialogView(Context contTmp, int type)
    {
        Resources res = null;
        try
        {
            PackageManager pm = contTmp.getPackageManager();
            // Every drawable and string comes from the other package's resources. If that package
            // is absent, none of the view can be built, hence the null return.
            res = pm.getResourcesForApplication("com.lenovo.nebula.tvuserdb");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
        // Final copies let the listeners below swap drawables and send broadcasts after this
        // method has returned.
        final Resources fres = res;
        final Context fcontext = contTmp;
        
        // layout
        LinearLayout layout = new LinearLayout(contTmp);
        layout.setOrientation(LinearLayout.VERTICAL);
        // background
        
        Drawable draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogbg", null, null));
        // Resources are looked up by their full name with getIdentifier, which returns 0 for a
        // name that does not exist; getDrawable or getString with 0 then throws.
        layout.setBackgroundDrawable(draw);
        
        // The root is fixed at 1038 by 718 pixels, and every margin below, such as 83, 81 or 814,
        // is in pixels against that size.
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(1038, 718);
        layout.setLayoutParams(mainParam);
        
        // dialog titles
        
        // first line
        LinearLayout firstLineLayout = new LinearLayout(contTmp);
        firstLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView pleaseText = new TextView(contTmp);
        String pleaseStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_please", null, null));
        pleaseText.setText(pleaseStr);
        // COMPLEX_UNIT_PX sizes the text in raw pixels. The unitless setTextSize calls on the
        // edits and buttons use scaled pixels instead.
        pleaseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
        pleaseText.setTextColor(Color.WHITE);
        firstLineLayout.addView(pleaseText);
        
        TextView titleText = new TextView(contTmp);
        String titleStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_login", null, null));
        titleText.setText(titleStr);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.0F);
        titleText.setTextColor(Color.WHITE);
        firstLineLayout.addView(titleText);
        
        TextView lenovoAccountText = new TextView(contTmp);
        String lenovoAccountStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_lenovoAccount", null, null));
        lenovoAccountText.setText(lenovoAccountStr);
        lenovoAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
        lenovoAccountText.setTextColor(Color.WHITE);
        firstLineLayout.addView(lenovoAccountText);
        
        // The first line puts three text views side by side in a row 75 pixels tall: 30-pixel
        // text, a 72-pixel title, then 30-pixel text.
        LinearLayout.LayoutParams firstLineLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 75);
        firstLineLayoutParams.leftMargin = 83;
        firstLineLayoutParams.topMargin = 80;
        layout.addView(firstLineLayout, firstLineLayoutParams);
        
        // second line
        LinearLayout.LayoutParams secondLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 70);
        secondLineParams.leftMargin = 83;
        TextView secondLineText = new TextView(contTmp);
        String secondLineStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_yourOperation", null, null));
        secondLineText.setText(secondLineStr);
        secondLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
        secondLineText.setTextColor(Color.WHITE);
        layout.addView(secondLineText, secondLineParams);
        
        // third line
        LinearLayout.LayoutParams thirdLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        thirdLineParams.leftMargin = 83;
        thirdLineParams.topMargin = 10;
        
        TextView thirdLineText = new TextView(contTmp);
        String thirdLineStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_yourLenovoAccount", null, null));
        thirdLineText.setText(thirdLineStr);
        thirdLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0F);
        thirdLineText.setTextColor(Color.WHITE);
        layout.addView(thirdLineText, thirdLineParams);
        
        // username edittext sub layout
        
        final CFrameLayout usernameSubLayout = new CFrameLayout(contTmp);
        // The frame, not the edit, is the D-pad focus stop for the username row. It traps left and
        // right by pointing them at itself and sends down to the password frame. A click or the
        // key handled below passes focus to the edit inside.
        usernameSubLayout.setFocusableInTouchMode(true);
        usernameSubLayout.setFocusable(true);
        usernameSubLayout.setClickable(true);
        usernameSubLayout.setId(UsernameLayoutID);
        usernameSubLayout.setNextFocusLeftId(UsernameLayoutID);
        usernameSubLayout.setNextFocusRightId(UsernameLayoutID);
        usernameSubLayout.setNextFocusDownId(PasswordLayoutID);
        
        LinearLayout.LayoutParams usernameSubLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        usernameSubLayoutParams.leftMargin = 81;
        
        final CEditText usernameEdit = new CEditText(contTmp);
        usernameEdit.setFocusableInTouchMode(true);
        usernameEdit.setInputType(289);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
        usernameEdit.setBackgroundDrawable(draw);
        usernameEdit.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
        usernameEdit.setPadding(15, 0, 15, 0);
        usernameEdit.setTextColor(Color.BLACK);
        usernameEdit.setTextSize(35);
        usernameEdit.setId(UsernameEditID);
        usernameEdit.setNextFocusRightId(UsernameEditID);
        // Down goes to the password frame rather than the password edit, so the frame's own focus
        // and key handling applies there too.
        usernameEdit.setNextFocusDownId(PasswordLayoutID);
        final String hintStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_accountTips", null, null));
        usernameEdit.setHint(hintStr);
        // Prefills the name cached after the last successful login, so a returning user only has
        // to type the password.
        String tmpName = getLenovoUserCache(contTmp);
        usernameEdit.setText(tmpName);
        
        // The edit is 880 pixels wide. The error image added later shares the frame and sits over
        // the right end of the edit.
        usernameSubLayout.addView(usernameEdit, new LinearLayout.LayoutParams(
                880, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // layout on click/focus/key listener
        usernameSubLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Moves the caret to the end, so typing continues after any prefilled text.
                usernameEdit.requestFocus();
                usernameEdit.setSelection(usernameEdit.getText().toString().length());
            }
        });
        
        usernameSubLayout.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean flag = false;
                // Key code 208 passes focus to the edit the same way a click does. Every other key
                // returns false, so normal D-pad navigation away from the frame still works.
                if (keyCode == 208)
                {
                    usernameEdit.requestFocus();
                    usernameEdit.setSelection(usernameEdit.getText().toString().length());
                    flag = true;
                }
                return flag;
            }
        });
        
        // When the frame gains focus, the edit shows the highlighted background dialogtext2, and
        // losing focus restores dialogtext1, so the row looks selected even while only the frame
        // holds focus.
        usernameSubLayout.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean hasFocus)
            {
                Drawable draw = null;
                if (hasFocus)
                {
                    draw = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null));
                    usernameEdit.setBackgroundDrawable(draw);
                }
                else
                {
                    draw = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
                    usernameEdit.setBackgroundDrawable(draw);
                }
            }
        });
        
        // username error image
        final ImageView usernameErrorImage = new ImageView(contTmp);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogtexterror", null, null));
        usernameErrorImage.setImageDrawable(draw);
        usernameErrorImage.setId(UsernameErrorImageID);
        // Starts hidden. preCheck reads this image's visibility as the username field's error
        // state.
        usernameErrorImage.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams usernameErrorImageParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the right middle of the frame, 10 pixels in from the edge, on top of the end
        // of the edit.
        usernameErrorImageParams.gravity = android.view.Gravity.CENTER_VERTICAL
                | android.view.Gravity.RIGHT;
        usernameErrorImageParams.rightMargin = 10;
        usernameSubLayout.addView(usernameErrorImage, usernameErrorImageParams);
        
        layout.addView(usernameSubLayout, usernameSubLayoutParams);
        
        // username error text
        final TextView usernameErrorText = new TextView(contTmp);
        // Placeholder text. Every path that makes this view visible first sets a resource string
        // on it.
        usernameErrorText.setText("usrname error");
        usernameErrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
        usernameErrorText.setTextColor(0xff808080);
        // INVISIBLE rather than GONE keeps the line's space reserved, so showing an error does not
        // move the rows below.
        usernameErrorText.setVisibility(View.INVISIBLE);
        usernameErrorText.setId(UsernameErrorTextID);
        LinearLayout.LayoutParams usernameErrorTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        usernameErrorTextParam.gravity = android.view.Gravity.RIGHT;
        usernameErrorTextParam.topMargin = 5;
        usernameErrorTextParam.rightMargin = 85;
        layout.addView(usernameErrorText, usernameErrorTextParam);
        
        // lenovo username edittext on focus listener
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Entering the edit clears the hint and hides any username error. Leaving it restores
            // the hint and checks the trimmed text: empty shows not_null, a value rejected by
            // CommUtils.checkLenovoUsernameFormat shows input_emailOrPhone, and a valid value
            // leaves the error hidden. For example, "  " trims to empty and shows not_null.
            public void onFocusChange(View v, boolean hasFocus)
            {
                Drawable drawable = null;
                if (hasFocus)
                {
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null));
                    // Also puts the highlighted background on the edit itself, matching what the
                    // frame listener does for the row.
                    v.setBackgroundDrawable(drawable);
                    usernameEdit.setHint("");
                    if (usernameErrorImage.getVisibility() == View.VISIBLE)
                        usernameErrorImage.setVisibility(View.INVISIBLE);
                    if (usernameErrorText.getVisibility() == View.VISIBLE)
                        usernameErrorText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
                    v.setBackgroundDrawable(drawable);
                    usernameEdit.setHint(hintStr);
                    // The text is trimmed here, but preCheck compares the raw text, so a name of
                    // only spaces is caught by this check on leaving the field, not by preCheck's
                    // empty test.
                    String usernameTmp = usernameEdit.getText().toString().trim();
                    if (usernameTmp.equals(""))
                    {
                        String usernameErrorStr = fres.getString(fres.getIdentifier(
                                "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null,
                                null));
                        usernameErrorText.setText(usernameErrorStr);
                        if (usernameErrorImage.getVisibility() == View.INVISIBLE)
                            usernameErrorImage.setVisibility(View.VISIBLE);
                        if (usernameErrorText.getVisibility() == View.INVISIBLE)
                            usernameErrorText.setVisibility(View.VISIBLE);
                    }
                    else if (!CommUtils.checkLenovoUsernameFormat(usernameTmp))
                    {
                        String usernameErrorStr = fres.getString(fres.getIdentifier(
                                "com.lenovo.nebula.tvuserdb:string/lenovodialog_input_emailOrPhone",
                                null, null));
                        usernameErrorText.setText(usernameErrorStr);
                        if (usernameErrorImage.getVisibility() == View.INVISIBLE)
                            usernameErrorImage.setVisibility(View.VISIBLE);
                        if (usernameErrorText.getVisibility() == View.INVISIBLE)
                            usernameErrorText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        // in order to write the tips
        LinearLayout.LayoutParams passwordTipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordTipParams.leftMargin = 83;
        passwordTipParams.topMargin = 20;
        TextView passwordTipText = new TextView(contTmp);
        String passwordTipStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_lenovoAccountPassword", null, null));
        passwordTipText.setText(passwordTipStr);
        passwordTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0F);
        passwordTipText.setTextColor(Color.WHITE);
        layout.addView(passwordTipText, passwordTipParams);
        
        // password edittext sub layout
        final CFrameLayout passwordSubLayout = new CFrameLayout(contTmp);
        // The password row mirrors the username row: the frame is the focus stop, up goes to the
        // username frame, and down goes to the forget-password row, or to the login button when
        // type is 0.
        passwordSubLayout.setFocusableInTouchMode(true);
        passwordSubLayout.setFocusable(true);
        passwordSubLayout.setClickable(true);
        passwordSubLayout.setId(PasswordLayoutID);
        passwordSubLayout.setNextFocusLeftId(PasswordLayoutID);
        passwordSubLayout.setNextFocusRightId(PasswordLayoutID);
        passwordSubLayout.setNextFocusDownId(ForgetPWDLayoutID);
        passwordSubLayout.setNextFocusUpId(UsernameLayoutID);
        
        final CEditText passwdEdit = new CEditText(contTmp);
        passwdEdit.setFocusableInTouchMode(true);
        passwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwdEdit.setTextColor(Color.BLACK);
        passwdEdit.setTextSize(35);
        passwdEdit.setId(PasswordEditID);
        passwdEdit.setNextFocusRightId(PasswordEditID);
        passwdEdit.setNextFocusUpId(UsernameLayoutID);
        passwdEdit.setInputType(385);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
        passwdEdit.setBackgroundDrawable(draw);
        // Attached to the username edit: the IME's next action moves focus to the password edit.
        // It returns true for every action, so other IME actions from the username field are
        // consumed and do nothing.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    passwdEdit.requestFocus();
                }
                return true;
            }
        });
        // The same 880-pixel edit in a frame, with an error image laid over it, as in the username
        // row.
        passwordSubLayout.addView(passwdEdit, new LinearLayout.LayoutParams(
                880, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // password error image
        final ImageView passwordErrorImage = new ImageView(contTmp);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogtexterror", null, null));
        passwordErrorImage.setImageDrawable(draw);
        passwordErrorImage.setId(PasswordErrorImageID);
        // Hidden at start. preCheck reads its visibility as the password field's error state.
        passwordErrorImage.setVisibility(View.INVISIBLE);
        
        FrameLayout.LayoutParams passwordErrorImageParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordErrorImageParams.gravity = android.view.Gravity.CENTER_VERTICAL
                | android.view.Gravity.RIGHT;
        passwordErrorImageParams.rightMargin = 10;
        passwordSubLayout.addView(passwordErrorImage, passwordErrorImageParams);
        
        // layout on click/focus/key listener
        passwordSubLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                passwdEdit.requestFocus();
                passwdEdit.setSelection(passwdEdit.getText().toString().length());
            }
        });
        
        passwordSubLayout.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean flag = false;
                // Same handling of key code 208 as the username frame, here focusing the password
                // edit.
                if (keyCode == 208)
                {
                    passwdEdit.requestFocus();
                    passwdEdit.setSelection(passwdEdit.getText().toString().length());
                    flag = true;
                }
                return flag;
            }
        });
        
        passwordSubLayout.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean hasFocus)
            {
                Drawable draw = null;
                if (hasFocus)
                {
                    draw = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null));
                    passwdEdit.setBackgroundDrawable(draw);
                }
                else
                {
                    draw = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
                    passwdEdit.setBackgroundDrawable(draw);
                }
            }
        });
        
        LinearLayout.LayoutParams passwordSubLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordSubLayoutParams.leftMargin = 81;
        layout.addView(passwordSubLayout, passwordSubLayoutParams);
        
        // password error text
        final TextView passwordErrorText = new TextView(contTmp);
        // Placeholder text. This view also carries general messages, because showError with type 3
        // writes its text here.
        passwordErrorText.setText("password error");
        passwordErrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F);
        passwordErrorText.setTextColor(0xff808080);
        passwordErrorText.setVisibility(View.INVISIBLE);
        passwordErrorText.setId(PasswordErrorTextID);
        LinearLayout.LayoutParams passwordErrorTextParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordErrorTextParam.gravity = android.view.Gravity.RIGHT;
        passwordErrorTextParam.topMargin = 5;
        passwordErrorTextParam.rightMargin = 85;
        layout.addView(passwordErrorText, passwordErrorTextParam);
        
        // password edittext on focus listener
        passwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Unlike the username listener, there is no hint to swap and the text is checked
            // untrimmed. Empty shows not_null, and a value rejected by
            // CommUtils.checkLenovoPasswordFormat shows input_4_20_char.
            public void onFocusChange(View v, boolean hasFocus)
            {
                Drawable drawable = null;
                if (hasFocus)
                {
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null));
                    v.setBackgroundDrawable(drawable);
                    if (passwordErrorImage.getVisibility() == View.VISIBLE)
                        passwordErrorImage.setVisibility(View.INVISIBLE);
                    if (passwordErrorText.getVisibility() == View.VISIBLE)
                        passwordErrorText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
                    v.setBackgroundDrawable(drawable);
                    
                    // Not trimmed here, but loginLenovo trims the password before sending it. So "
                    // pw " passes this check as typed and is sent as "pw".
                    String passwordTmp = passwdEdit.getText().toString();
                    if (passwordTmp.equals(""))
                    {
                        String passwordErrorStr = fres.getString(fres.getIdentifier(
                                "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null,
                                null));
                        passwordErrorText.setText(passwordErrorStr);
                        if (passwordErrorImage.getVisibility() == View.INVISIBLE)
                            passwordErrorImage.setVisibility(View.VISIBLE);
                        if (passwordErrorText.getVisibility() == View.INVISIBLE)
                            passwordErrorText.setVisibility(View.VISIBLE);
                    }
                    else if (!CommUtils.checkLenovoPasswordFormat(passwordTmp))
                    {
                        String passwordErrorStr = fres.getString(fres.getIdentifier(
                                "com.lenovo.nebula.tvuserdb:string/lenovodialog_input_4_20_char",
                                null, null));
                        passwordErrorText.setText(passwordErrorStr);
                        if (passwordErrorImage.getVisibility() == View.INVISIBLE)
                            passwordErrorImage.setVisibility(View.VISIBLE);
                        if (passwordErrorText.getVisibility() == View.INVISIBLE)
                            passwordErrorText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        // forget password sub layout
        CLinearLayout forgetPasswordLayout = new CLinearLayout(contTmp);
        // A vertical row holding the link text and an underline image that shows only while the
        // row has focus. It is the focus stop between the password row and the buttons.
        forgetPasswordLayout.setFocusableInTouchMode(true);
        forgetPasswordLayout.setOrientation(LinearLayout.VERTICAL);
        forgetPasswordLayout.setFocusable(true);
        forgetPasswordLayout.setClickable(true);
        forgetPasswordLayout.setId(ForgetPWDLayoutID);
        forgetPasswordLayout.setNextFocusUpId(PasswordLayoutID);
        
        LinearLayout.LayoutParams forgetPasswordTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A left margin of 814 pixels places the link near the right side of the 1038-pixel panel;
        // the underline below uses 815.
        forgetPasswordTextParams.leftMargin = 814;
        TextView forgetPasswordText = new TextView(contTmp);
        String forgetPasswordStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_getPasswordBtn", null, null));
        forgetPasswordText.setText(forgetPasswordStr);
        forgetPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0F);
        forgetPasswordText.setTextColor(Color.WHITE);
        forgetPasswordLayout.addView(forgetPasswordText, forgetPasswordTextParams);
        
        // forget password image line
        LinearLayout.LayoutParams forgetPasswordLineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        forgetPasswordLineParams.leftMargin = 815;
        final ImageView forgetPasswordLineImage = new ImageView(contTmp);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogline", null, null));
        forgetPasswordLineImage.setImageDrawable(draw);
        forgetPasswordLineImage.setVisibility(View.INVISIBLE);
        forgetPasswordLayout.addView(forgetPasswordLineImage, forgetPasswordLineParams);
        
        // forget password layout on focus listener
        forgetPasswordLayout.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    forgetPasswordLineImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    forgetPasswordLineImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        // forget password layout on click listener
        forgetPasswordLayout.setOnClickListener(new View.OnClickListener()
        {
            // This default listener only sends the find-password broadcast. setLenovoDialog
            // replaces it with one that also reports to lenovoCallback and dismisses. The one
            // exception is the flag form with a nonzero flag, where this listener stays.
            public void onClick(View v)
            {
            	Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");
                fcontext.sendBroadcast(intent);
                Log.i(LENOVOTAG, "Into find password");
            }
        });
        
        LinearLayout.LayoutParams forgetPasswordLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        forgetPasswordLayoutParams.topMargin = 17;
        layout.addView(forgetPasswordLayout, forgetPasswordLayoutParams);
        
        // Set here, after the forget row exists. When type is 0 it is overwritten below to point
        // at the login button.
        passwdEdit.setNextFocusDownId(ForgetPWDLayoutID);
        
        // button sub layout
        LinearLayout buttonLayout = new LinearLayout(contTmp);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = 19;
        buttonLayoutParams.topMargin = 16;
        
        // login button
        CButton loginBtn = new CButton(contTmp);
        // The login button starts without a click handler; setLenovoDialog attaches the login flow
        // to it by id.
        loginBtn.setFocusableInTouchMode(true);
        String loginBtnStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_loginBtn", null, null));
        loginBtn.setText(loginBtnStr);		
        loginBtn.setTextSize(40);
        loginBtn.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
        loginBtn.setPadding(60, 0, 0, 0);
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setId(LoginBtnID);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogbtn1", null, null));
        loginBtn.setBackgroundDrawable(draw);
        // login btn on focus listener
        loginBtn.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Focus inverts the colours: black text on dialogbtn2 while focused, white text on
            // dialogbtn1 otherwise.
            public void onFocusChange(View v, boolean hasFocus)
            {
                Drawable drawable = null;
                if (hasFocus)
                {
                    loginBtn.setTextColor(Color.BLACK);
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogbtn2", null, null));
                    v.setBackgroundDrawable(drawable);
                }
                else
                {
                    loginBtn.setTextColor(Color.WHITE);
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogbtn1", null, null));
                    v.setBackgroundDrawable(drawable);
                }
            }
        });
        
        buttonLayout.addView(loginBtn);
        
        // register button
        CButton registerBtn = new CButton(contTmp);
        registerBtn.setFocusableInTouchMode(true);
        String registerBtnStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_registerBtn", null, null));
        registerBtn.setText(registerBtnStr);
        registerBtn.setId(RegisterBtnID);
        registerBtn.setTextSize(40);
        registerBtn.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
        registerBtn.setPadding(60, 0, 0, 0);
        registerBtn.setTextColor(Color.WHITE);
        // Up from register goes to the forget row; no other focus direction is set for it.
        registerBtn.setNextFocusUpId(ForgetPWDLayoutID);
        draw = res.getDrawable(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:drawable/dialogbtn3", null, null));
        registerBtn.setBackgroundDrawable(draw);
        // reigster btn on focus listener
        registerBtn.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            // Same focus swap as the login button, but using dialogbtn4 and dialogbtn3.
            public void onFocusChange(View v, boolean hasFocus)
            {
                Drawable drawable = null;
                if (hasFocus)
                {
                    registerBtn.setTextColor(Color.BLACK);
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogbtn4", null, null));
                    v.setBackgroundDrawable(drawable);
                }
                else
                {
                    registerBtn.setTextColor(Color.WHITE);
                    drawable = fres.getDrawable(fres.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:drawable/dialogbtn3", null, null));
                    v.setBackgroundDrawable(drawable);
                }
            }
        });
        
        buttonLayout.addView(registerBtn);
        
        layout.addView(buttonLayout, buttonLayoutParams);
        
        // With type 0, the login button becomes the only stop below the password row. Forget
        // password loses click and focus, register is disabled, and both are greyed to 0xff404040.
        // Any other type keeps all three active.
        if (type == 0)
        {
            passwordSubLayout.setNextFocusDownId(LoginBtnID);
            passwdEdit.setNextFocusDownId(LoginBtnID);
            loginBtn.setNextFocusUpId(PasswordLayoutID);
            loginBtn.setNextFocusRightId(LoginBtnID);
            forgetPasswordLayout.setClickable(false);
            forgetPasswordLayout.setFocusable(false);
            forgetPasswordText.setTextColor(0xff404040);
            registerBtn.setEnabled(false);
            registerBtn.setFocusable(false);
            registerBtn.setTextColor(0xff404040);
        }
        
        // The returned root is not yet in a Dialog; the ids set above are what setLenovoDialog
        // later looks up.
        return layout;
    }
    
    // set listener for lenovodialog
    public static void setLenovoDialog(Context context, final Dialog lenovoDialog,
            final Dialog progressDialog, final PsDeviceMacAddrInterface inter)
    {
        // Wires a dialog whose content came from createLenovoDialogView. Forget password and
        // register each send their broadcast, report false with "forgetPassword" or "register" to
        // lenovoCallback, then dismiss; cancel reports "cancel". Login runs preCheck and, if it
        // passes, shows progressDialog and starts loginLenovo. This must run after the dialog's
        // content is set, since every view is found by id.
        final Context fcontext = context;
        
        // forget password
        CLinearLayout forgetPasswordLayout = (CLinearLayout) lenovoDialog
                .findViewById(ForgetPWDLayoutID);
        // Replaces the broadcast-only listener that createLenovoDialogView attached to the same
        // row.
        forgetPasswordLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");
                fcontext.sendBroadcast(intent);
                Log.i(LENOVOTAG, "Into find password");
                // The callback runs before dismiss. Dismiss does not trigger the cancel listener,
                // so this path reports a single result.
                lenovoCallback.onFinished(false, "forgetPassword");
                if (lenovoDialog != null && lenovoDialog.isShowing())
                {
                    lenovoDialog.dismiss();
                    Log.i(LENOVOTAG, "Dismiss lenovo dialog for forgetPassword");
                }
            }
        });
        
        // register
        CButton lenovoRegisterButton = (CButton) lenovoDialog.findViewById(RegisterBtnID);
        lenovoRegisterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent("lenovo.intent.action.ACCOUNT_REGISTER");
                fcontext.sendBroadcast(intent);
                Log.i(LENOVOTAG, "Into register");
                lenovoCallback.onFinished(false, "register");
                if (lenovoDialog != null && lenovoDialog.isShowing())
                {
                    lenovoDialog.dismiss();
                    Log.i(LENOVOTAG, "Dismiss lenovo dialog for register");
                }
            }
        });
        
        // cancel login
        lenovoDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            // Fires when the dialog is cancelled, for example with the back key. It does not fire
            // on the dismiss calls in the success, forget-password or register paths, so those
            // paths do not also report "cancel".
            public void onCancel(DialogInterface arg0)
            {
                lenovoCallback.onFinished(false, "cancel");
                Log.i(LENOVOTAG, "Dismiss lenovo dialog for cancel");
            }
        });
        
        // login btn
        final CButton lenovoLoginBtn = (CButton) lenovoDialog.findViewById(LoginBtnID);
        lenovoLoginBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // preCheck marks and focuses the failing field itself; on failure this handler
                // only logs.
                if (preCheck(fcontext, lenovoDialog))
                {
                    try
                    {
                        Log.i(LENOVOTAG, "Precheck success");
                        // The progress dialog is shown before the worker thread starts, and
                        // loginLenovo dismisses it on each outcome. The catch only covers
                        // exceptions raised on this thread; failures inside the worker thread are
                        // not seen here.
                        progressDialog.show();
                        Log.i(LENOVOTAG, "Show progress dialog");
                        loginLenovo(fcontext, lenovoDialog, progressDialog, inter);
                    }
                    catch (Exception e)
                    {
                        Log.i(LENOVOTAG, e.toString());
                    }
                }
                else
                {
                    Log.i(LENOVOTAG, "Precheck fail");
                }
            }
        });
    }
    
    /**
     * flag: 0 also sets the forget password listener
     */
    public static void setLenovoDialog(Context context, final Dialog lenovoDialog,
            final Dialog progressDialog, final int flag, final PsDeviceMacAddrInterface inter)
    {
        // Same wiring as the four-argument form, except that the forget-password listener is
        // replaced only when flag is 0. With any other flag, the row keeps the broadcast-only
        // listener from createLenovoDialogView, which neither reports to lenovoCallback nor
        // dismisses.
        final Context fcontext = context;
        
        if (flag == 0)
        {
            // forget password
            CLinearLayout forgetPWDLayout = (CLinearLayout) lenovoDialog.findViewById(ForgetPWDLayoutID);
            forgetPWDLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");
                    fcontext.sendBroadcast(intent);
                    Log.i(LENOVOTAG, "Into find password");
                    lenovoCallback.onFinished(false, "forgetPassword");
                    if (lenovoDialog != null && lenovoDialog.isShowing())
                    {
                        lenovoDialog.dismiss();
                        Log.i(LENOVOTAG, "Dismiss lenovo dialog for forget password");
                    }
                }
            });
        }
        
        // register
        CButton lenovoRegisterButton = (CButton) lenovoDialog.findViewById(RegisterBtnID);
        lenovoRegisterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent("lenovo.intent.action.ACCOUNT_REGISTER");
                fcontext.sendBroadcast(intent);
                Log.i(LENOVOTAG, "Into register");
                // As in the other overload, the register path reports "register" and then
                // dismisses without firing the cancel listener.
                lenovoCallback.onFinished(false, "register");
                if (lenovoDialog != null && lenovoDialog.isShowing())
                {
                    lenovoDialog.dismiss();
                    Log.i(LENOVOTAG, "Dismiss lenovo dialog for register");
                }
            }
        });
        
        // cancel login
        lenovoDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                // Cancel reports "cancel" to whichever listener the latest getStData call stored.
                lenovoCallback.onFinished(false, "cancel");
                Log.i(LENOVOTAG, "Dismiss lenovo dialog for cancel");
            }
        });
        
        // login btn
        final CButton lenovoLoginBtn = (CButton) lenovoDialog.findViewById(LoginBtnID);
        lenovoLoginBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same login flow as the other overload: validate, show progress, then log in on a
                // worker thread.
                if (preCheck(fcontext, lenovoDialog))
                {
                    try
                    {
                        Log.i(LENOVOTAG, "Precheck success");
                        progressDialog.show();
                        Log.i(LENOVOTAG, "Show progress dialog");
                        loginLenovo(fcontext, lenovoDialog, progressDialog, inter);
                    }
                    catch (Exception e)
                    {
                        Log.i(LENOVOTAG, e.toString());
                    }
                }
                else
                {
                    Log.i(LENOVOTAG, "Precheck fail");
                }
            }
        });
    }
    
    // precheck username and password when click login 
    private static boolean preCheck(Context contTmp, Dialog lenovoDialog)
    {
        // Decides whether login may proceed. It uses the visibility of the two error images left
        // by the focus validators, plus empty checks on the raw text. It marks any empty field and
        // moves focus to the field that needs fixing, username first. Returns false if the
        // resource package cannot be loaded.
        Resources res = null;
        try
        {
            PackageManager pm = contTmp.getPackageManager();
            res = pm.getResourcesForApplication("com.lenovo.nebula.tvuserdb");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        boolean precheckOK = true;
        final ImageView usernameErrorImage = (ImageView) lenovoDialog.findViewById(UsernameErrorImageID);
        final ImageView passwordErrorImage = (ImageView) lenovoDialog.findViewById(PasswordErrorImageID);
        final TextView usernameErrorText = (TextView) lenovoDialog.findViewById(UsernameErrorTextID);
        final TextView passwordErrorText = (TextView) lenovoDialog.findViewById(PasswordErrorTextID);
        final CFrameLayout usernameSubLayout = (CFrameLayout) lenovoDialog
                .findViewById(UsernameLayoutID);
        final CFrameLayout passwordSubLayout = (CFrameLayout) lenovoDialog
                .findViewById(PasswordLayoutID);
        final CEditText usernameEdit = (CEditText) lenovoDialog.findViewById(UsernameEditID);
        final CEditText passwordEdit = (CEditText) lenovoDialog.findViewById(PasswordEditID);
        
        // Case 1: the username is already flagged. Focus goes to the username row, and an empty
        // password is flagged too, so both problems show at once.
        if (usernameErrorImage.getVisibility() == View.VISIBLE)
        {
            usernameSubLayout.requestFocus();
            precheckOK = false;
            if (passwordEdit.getText().toString().equals(""))
            {
                passwordErrorImage.setVisibility(View.VISIBLE);
                String passwordErrorStr = res.getString(res.getIdentifier(
                        "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null));
                passwordErrorText.setText(passwordErrorStr);
                passwordErrorText.setVisibility(View.VISIBLE);
            }
        }
        else if (passwordErrorImage.getVisibility() == View.VISIBLE)
        {
            // Case 2: only the password is flagged. An empty username is flagged and focused
            // first; otherwise focus goes to the password row.
            precheckOK = false;
            if (usernameEdit.getText().toString().equals(""))
            {
                usernameErrorImage.setVisibility(View.VISIBLE);
                String usernameErrorStr = res.getString(res.getIdentifier(
                        "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null));
                usernameErrorText.setText(usernameErrorStr);
                usernameErrorText.setVisibility(View.VISIBLE);
                usernameSubLayout.requestFocus();
            }
            else
            {
                passwordSubLayout.requestFocus();
            }
        }
        else
        {
            // Case 3: no error is shown. Only emptiness is tested here, not format. Example: the
            // username "a@b" with an empty password flags the password with not_null, focuses its
            // row and returns false; with both fields filled, the method returns true.
            if (usernameEdit.getText().toString().equals(""))
            {
                usernameErrorImage.setVisibility(View.VISIBLE);
                String usernameErrorStr = res.getString(res.getIdentifier(
                        "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null));
                usernameErrorText.setText(usernameErrorStr);
                usernameErrorText.setVisibility(View.VISIBLE);
                usernameSubLayout.requestFocus();
                precheckOK = false;
                if (passwordEdit.getText().toString().equals(""))
                {
                    passwordErrorImage.setVisibility(View.VISIBLE);
                    String passwordErrorStr = res.getString(res.getIdentifier(
                            "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null));
                    passwordErrorText.setText(passwordErrorStr);
                    passwordErrorText.setVisibility(View.VISIBLE);
                }
            }
            else if (passwordEdit.getText().toString().equals(""))
            {
                passwordErrorImage.setVisibility(View.VISIBLE);
                String passwordErrorStr = res.getString(res.getIdentifier(
                        "com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null));
                passwordErrorText.setText(passwordErrorStr);
                passwordErrorText.setVisibility(View.VISIBLE);
                passwordSubLayout.requestFocus();
                precheckOK = false;
            }
        }
        
        return precheckOK;
    }
    
    // login Lenovo account
    private static void loginLenovo(Context contTmp, final Dialog lenovoDialog,
            final Dialog progressDialog, final PsDeviceMacAddrInterface inter)
    {
        // Reads both fields on the calling thread, then logs in on a worker thread against
        // dialogRid. Each outcome dismisses the progress dialog. A failure keeps the login dialog
        // open and shows the error through showError, without calling lenovoCallback. A success
        // dismisses the dialog, caches the name, runs WeiboService.checkBind, broadcasts the login
        // and reports true with the st data.
        final Context fcontext = contTmp;
        
        final CEditText usernameEdit = (CEditText) lenovoDialog.findViewById(UsernameEditID);
        final CEditText passwordEdit = (CEditText) lenovoDialog.findViewById(PasswordEditID);
        
        // The view text is read here, before the thread starts. Both values are trimmed, so " pw "
        // is sent as "pw".
        final String username = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        
        new Thread()
        {
            @Override
            public void run()
            {
                //judge network 
                if (!CommUtils.checkNetwork(fcontext))
                {
                    // Without a network no login attempt is made, and showError receives
                    // "USS-0-1", which maps to the network error message.
                    Log.i(LENOVOTAG, "loginLenovo(): Network is null or unavailable");
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        Log.i(LENOVOTAG, "loginLenovo(): Dismiss progress dialog");
                    }
                    showError(fcontext, lenovoDialog, "USS-0-1");
                }
                else
                {
                    //login Lenovo account
                    String st = PsUserServerToolkitL.loginUserST(fcontext, dialogRid, username, password, inter);
                    
                    //judge login result: if success return stdata, error return error code
                    if (st.substring(0, 3).equalsIgnoreCase("USS"))
                    {
                        // Same USS prefix test as in loginUser. The full code, for example
                        // "USS-0101", goes to showError, which picks the message and the field.
                        Log.i(LENOVOTAG, "loginLenovo(): st error: " + st);
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                            Log.i(LENOVOTAG, "loginLenovo(): Dismiss progress dialog");
                        }
                        showError(fcontext, lenovoDialog, st);
                    }
                    else
                    {
                        // login OK
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                            Log.i(LENOVOTAG, "loginLenovo(): Dismiss progress dialog");
                        }
                        
                        // The login dialog is dismissed before the callback, and dismiss does not
                        // fire the cancel listener, so the caller receives only the true result.
                        if (lenovoDialog != null && lenovoDialog.isShowing())
                        {
                            lenovoDialog.dismiss();
                            Log.i(LENOVOTAG, "loginLenovo(): Dismiss lenovo dialog for success login");
                        }
                        
                        // save username to user data
                        setLenovoUserCache(fcontext, username);
                        
                        //login success means there was a valid Lenovo account
                        //check whether have bound with weibo
                        WeiboService.checkBind(fcontext);
                        
                        Intent intent = new Intent("android.intent.action.lenovouser.login");
                        fcontext.sendBroadcast(intent);
                        Log.i(LENOVOTAG, "send broadcast for login");
                        
                        // The callback runs on this worker thread after the login broadcast, so a
                        // listener that touches views must switch to the UI thread itself.
                        lenovoCallback.onFinished(true, st);
                    }
                }
                
            }
        }.start();
    }
    
    /**
     * Maps a login error code to a message and a target. Type 1 puts the message on the username
     * row, type 2 on the password row, and type 3 shows it under the password row as a general
     * message. Only the final view changes go through runOnUiThread, so this can be called from a
     * worker thread, but contTmp must be an Activity.
     */
    private static void showError(Context contTmp, final Dialog lenovoDialog, String errorCode)
    {
        Resources res = null;
        try
        {
            PackageManager pm = contTmp.getPackageManager();
            res = pm.getResourcesForApplication("com.lenovo.nebula.tvuserdb");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Default for codes not listed below is unknown_error with type 3. For example, "USS-0999"
        // passes the whole chain unmatched and shows unknown_error under the password row.
        String errorStr = "";
        errorStr = res.getString(res.getIdentifier(
                "com.lenovo.nebula.tvuserdb:string/lenovodialog_unknown_error", null, null));
        
        int errorType = 3;
        // Codes shown on the username row (0100, 0103, 0105, 0111, 0151) use type 1. Codes about
        // the password content (0101, 0170) use type 2. Realm, network and proxy codes (0121, 0-1,
        // 0403, 0407) use type 3.
        if (errorCode.equals("USS-0100"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_input_emailOrPhone", null,
                    null));
            errorType = 1;
        }
        else if (errorCode.equals("USS-0101"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_password_error", null, null));
            errorType = 2;
        }
        else if (errorCode.equals("USS-0103"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_not_exist", null, null));
            errorType = 1;
        }
        else if (errorCode.equals("USS-0105"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_not_activation",
                    null, null));
            errorType = 1;
        }
        else if (errorCode.equals("USS-0111"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_is_disable", null,
                    null));
            errorType = 1;
        }
        else if (errorCode.equals("USS-0121"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_invalid_realm", null, null));
            errorType = 3;
        }
        else if (errorCode.equals("USS-0151"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_is_lock", null, null));
            errorType = 1;
        }
        else if (errorCode.equals("USS-0170"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_input_4_20_char", null, null));
            errorType = 2;
        }
        else if (errorCode.equals("USS-0-1"))
        {
            // "USS-0-1" is also the code this class uses for no network and for a failed st fetch,
            // so both show the network error message.
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_network_error", null, null));
            errorType = 3;
        }
        else if (errorCode.equals("USS-0403"))
        {
            errorStr = res.getString(res.getIdentifier(
                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_proxy_deny", null, null));
            errorType = 3;
        }
        else if (errorCode.equals("USS-0407"))
        {
            errorStr = res
                    .getString(res
                            .getIdentifier(
                                    "com.lenovo.nebula.tvuserdb:string/lenovodialog_proxy_authentication_required",
                                    null, null));
            errorType = 3;
        }
        
        final ImageView usernameErrorImage = (ImageView) lenovoDialog.findViewById(UsernameErrorImageID);
        final ImageView passwordErrorImage = (ImageView) lenovoDialog.findViewById(PasswordErrorImageID);
        final TextView usernameErrorText = (TextView) lenovoDialog.findViewById(UsernameErrorTextID);
        final TextView passwordErrorText = (TextView) lenovoDialog.findViewById(PasswordErrorTextID);
        final CFrameLayout usernameSubLayout = (CFrameLayout) lenovoDialog
                .findViewById(UsernameLayoutID);
        final CFrameLayout passwordSubLayout = (CFrameLayout) lenovoDialog
                .findViewById(PasswordLayoutID);
        final CEditText passwordEdit = (CEditText) lenovoDialog.findViewById(PasswordEditID);
        
        // Final copies for the Runnable: the message and type are chosen on the calling thread and
        // only applied on the UI thread.
        final String ferrorStr = errorStr;
        final int ferrorType = errorType;
        
        Activity activity = (Activity) contTmp;
        // Views are changed only inside runOnUiThread, because loginLenovo calls this method from
        // its worker thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Type 1 flags the username, clears and unflags the password, and focuses the
                // username row, so the user retypes the password after correcting the name.
                if (ferrorType == 1)
                {
                    usernameErrorImage.setVisibility(View.VISIBLE);
                    usernameErrorText.setText(ferrorStr);
                    usernameErrorText.setVisibility(View.VISIBLE);
                    usernameSubLayout.requestFocus();
                    passwordErrorImage.setVisibility(View.INVISIBLE);
                    passwordErrorText.setVisibility(View.INVISIBLE);
                    passwordEdit.setText("");
                }
                else if (ferrorType == 2)
                {
                    // Type 2 unflags the username, flags and clears the password, and focuses the
                    // password row.
                    usernameErrorImage.setVisibility(View.INVISIBLE);
                    usernameErrorText.setVisibility(View.INVISIBLE);
                    passwordErrorImage.setVisibility(View.VISIBLE);
                    passwordErrorText.setText(ferrorStr);
                    passwordErrorText.setVisibility(View.VISIBLE);
                    passwordEdit.setText("");
                    passwordSubLayout.requestFocus();
                    
                }
                else if (ferrorType == 3)
                {
                    // Type 3 flags no field and clears or focuses nothing; the message reuses the
                    // password error text. Because the password image stays hidden, preCheck does
                    // not treat this as a field error on the next press of login.
                    usernameErrorImage.setVisibility(View.INVISIBLE);
                    usernameErrorText.setVisibility(View.INVISIBLE);
                    passwordErrorImage.setVisibility(View.INVISIBLE);
                    passwordErrorText.setText(ferrorStr);
                    passwordErrorText.setVisibility(View.VISIBLE);
                }
            }
        });
        
    }
    
    /**
     * return a string of event
     * @param event
     * @param username
     * @return
     */
    private static String getEventString(String event, String username) {
        // Builds a small JSON object by hand: event and username are inserted between quotes
        // exactly as given, and time is the current epoch time in whole seconds. Example: event
        // "login", username "u1" and a clock of 1500999 ms give
        // {"event":"login","properties":{"userid":"u1","time":1500}}.
        StringBuffer sbEvent = new StringBuffer(256);
        sbEvent.append("{\"event\":\"").append(event).append("\",");
        sbEvent.append("\"properties\":{");
        sbEvent.append("\"userid\":\"").append(username).append("\",");
        sbEvent.append("\"time\":").append(System.currentTimeMillis() / 1000).append("}}");
        
        return sbEvent.toString();
    }
    
    /**
     * Result callback for getStData and the login dialog. result is true only together with st
     * data. false comes with an error code such as "USS-0-1", or with "forgetPassword", "register"
     * or "cancel" from the dialog handlers.
     */
    public interface OnAuthenListener
    {
        /**
         * Depending on the path, this runs on the caller's thread or on a worker thread.
         */
        public void onFinished(boolean result, String data);
    }
}
