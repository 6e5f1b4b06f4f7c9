/*
 * Keeps the signed-in user's session in a private SharedPreferences file and sends the user to
 * LoginActivity when there is none. createLoginSession writes a logged-in flag plus the profile
 * strings, getUserDetails reads them back, and isLoggedIn checks the flag that checkLogin relies
 * on. logoutUser wipes the whole file and opens the login screen. Every instance opens the same
 * file by name, so state written through one instance can be read through any other.
 */
package com.welririo.visitor.host.APIandSharedPref;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welririo.visitor.host.LoginActivity;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "gateeagle";
    private static final String IS_LOGIN = "IsLoggedIn";
public static final String KEY_AUTH="auth";
    public static final String KEY_NAME = "name";
    public static final String KEY_LASTName = "lastname";
    public static final String KEY_fistname = "firstname";
    public static final String KEY_MAIL = "email";
    public static final String KEY_companyid = "companyid";
    public static final String KEY_username="username";
public static final String KEY_rolename="rolename";
    public static final String KEY_UID="userid";
    public static final String KEY_PIC="img";
    public static final String KEY_phonenumber="phone_number";
    public static final String KEY_Address = "address";

    /**
     * Exceptions raised while opening the preferences file are printed, not rethrown to the
     * caller.
     */
    public SessionManager(Context context) {
        try
        {
            this._context = context;
            pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Open the login screen when no session is stored
     * */
    public void checkLogin(){
        if(!this.isLoggedIn()){
            Intent i = new Intent(_context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the login screen start even when the stored context is
            // not an Activity, and CLEAR_TOP removes activities above an existing LoginActivity in
            // the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }

    }
    public void createLoginSession(String userid,String username,
 String firstname,String email,String phone_number,String rolename,String companyid,
  String auth, String img,String lastname,String address){
        // The flag is written in the same editor batch as the profile values, so the single commit
        // below stores them all together.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_UID, userid);
        editor.putString(KEY_username, username);
        editor.putString(KEY_fistname, firstname);
        editor.putString(KEY_MAIL, email);
        editor.putString(KEY_phonenumber, phone_number);
        editor.putString(KEY_rolename, rolename);
        editor.putString(KEY_companyid, companyid);
        editor.putString(KEY_AUTH, auth);
        editor.putString(KEY_PIC, img);
        editor.putString(KEY_LASTName, lastname);
        editor.putString(KEY_Address, address);
        // commit writes synchronously, so a call to isLoggedIn or getUserDetails right after this
        // sees the new values.
        editor.commit();
    }
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // Every key is put into the map even when nothing is stored for it, in which case its
        // value is null.
        user.put(KEY_UID, pref.getString(KEY_UID, null));
        user.put(KEY_username, pref.getString(KEY_username, null));
        user.put(KEY_fistname,pref.getString(KEY_fistname,null));
        user.put(KEY_MAIL,pref.getString(KEY_MAIL,null));
        user.put(KEY_phonenumber,pref.getString(KEY_phonenumber,null));
        user.put(KEY_rolename,pref.getString(KEY_rolename,null));
        user.put(KEY_companyid,pref.getString(KEY_companyid,null));
        user.put(KEY_AUTH,pref.getString(KEY_AUTH,null));
        user.put(KEY_PIC,pref.getString(KEY_PIC,null));
        user.put(KEY_LASTName,pref.getString(KEY_LASTName,null));
        user.put(KEY_Address,pref.getString(KEY_Address,null));
        return user;

    }


    public void logoutUser(){

        // clear removes every key in the file, the login flag included, so isLoggedIn returns
        // false afterwards.
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        _context.startActivity(i);
    }
    public boolean isLoggedIn(){

        // Defaults to false, so a fresh install or a cleared file counts as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }



}
