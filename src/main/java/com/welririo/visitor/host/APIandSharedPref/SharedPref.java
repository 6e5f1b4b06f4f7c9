/*
 * Keeps the app's session and hand-off values as strings in the default SharedPreferences, and
 * lends out a single Volley request queue stored on the Application object. Each setter opens an
 * editor, puts one string under a fixed key and commits it, so any getter called later, from any
 * screen, reads the new value back. Each getter reads the same key and, when the key is absent,
 * returns a fixed fallback: the key text itself for most keys, an empty string for a few. No call
 * order is enforced, and reading before the matching setter has run gives that fallback instead of
 * null.
 */
package com.welririo.visitor.host.APIandSharedPref;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Helper that keeps each value as a string in the app's default SharedPreferences file, one key
 * per setter/getter pair. Every method takes the Context to use, so nothing here but requestQueue
 * depends on this object being the running Application instance. Keys are case-sensitive and
 * differ only slightly in places ("selectedmsgimg" vs "selectedmsgimg64", "attachmentMsgimg64"
 * vs "attachmentmsgimg"), so renaming a key strands values already saved under the old one.
 */
public class SharedPref extends Application {

    /**
     * Stays null until the first requestQueue(Context) call creates it, then is reused for as long
     * as the process lives; nothing here stops or clears it.
     */
    private RequestQueue requestQueue;

    /**
     * The app's one Volley queue. Each queue runs its own cache and network threads until it is
     * stopped, so every request goes on this one instead of on a queue of its own.
     */
    public static RequestQueue requestQueue(Context context) {
        // getApplicationContext() returns the process's Application object, so the cast succeeds
        // only when this class is the one the app runs as; with any other Application type it
        // throws ClassCastException.
        SharedPref app = (SharedPref) context.getApplicationContext();
        // Lazy creation: the first caller pays for building the queue, and later callers from any
        // Activity get the same instance back.
        if (app.requestQueue == null) {
            // Passing the Application rather than the caller's context keeps the queue from
            // holding on to an Activity after it closes; Volley.newRequestQueue also starts the
            // queue's dispatcher threads before returning it.
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    /**
     * Same three steps as every setter below: get the default preferences, edit, commit. commit()
     * writes to storage on the calling thread and returns only afterwards, so a call on the UI
     * thread waits for the disk write. A null value removes the "name" key, and getName then
     * returns its fallback again.
     */
    public void setName(Context context, String value) {
        // getDefaultSharedPreferences hands back the one cached instance for the package's default
        // file, so a value set through one Activity's context is seen through any other context in
        // the same process.
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("name", value);
        edit.commit();
    }

    public String getName(Context context) {
        // Before setName runs, or after it is given null, this returns the text "name" itself, so
        // a stored value of "name" and a missing one read the same. Every getter whose fallback
        // equals its key behaves like this.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("name", "name");
    }

    public void setMobileNumber(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("mobilenumber", value);
        edit.commit();
    }

    public String getMobileNumber(Context context) {
        // getString throws ClassCastException if something else in the process has put a
        // non-string under "mobilenumber" in this same default file; every setter here stores
        // strings only.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mobilenumber", "mobilenumber");
    }

    public void setEmailID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("emailid", value);
        edit.commit();
    }

    public String getEmailID(Context context) {
        // The key is all lowercase, "emailid", while the method name is mixed case; only the key
        // string decides which stored entry is read.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("emailid", "emailid");
    }

    public void setUserID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("userid", value);
        edit.commit();
    }

    public String getUserID(Context context) {
        // Same fallback rule: an unset user id comes back as the text "userid", not as null or an
        // empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("userid", "userid");
    }

    public void setTagNumber(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("tagNumber", value);
        edit.commit();
    }

    public String getTagNumber(Context context) {
        // Falls back to an empty string instead of its key, so isEmpty() detects an unset tag
        // number here; appointmentStatus, notificationStatus, badge, VIremarks, VIImg, backpage
        // and PNID use the same empty fallback.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("tagNumber", "");
    }

    public void setAddress(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("address", value);
        edit.commit();
    }

    public String getAddress(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("address", "address");
    }

    public void setAppointmentStatus(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Any string is accepted; no set of allowed status values is checked before storing.
        edit.putString("appointmentStatus", value);
        edit.commit();
    }

    public String getAppointmentStatus(Context context) {
        // An explicitly stored empty string and a key that was never set read back identically.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmentStatus", "");
    }

    public void setNotificationStatus(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("notificationStatus", value);
        edit.commit();
    }

    public String getNotificationStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("notificationStatus", "");
    }

    public void setSelectedMsgimg64(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Each commit rewrites the whole preferences file and the file is held in memory, so a
        // long string stored here is carried along with every later commit by any setter in this
        // class.
        edit.putString("selectedmsgimg64", value);
        edit.commit();
    }

    public String getSelectedMsgimg64(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("selectedmsgimg64", "selectedmsgimg64");
    }

    public void setAttachmentMsgimg64(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("attachmentMsgimg64", value);
        edit.commit();
    }

    public String getAttachmentMsgimg64(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("attachmentMsgimg64", "attachmentMsgimg64");
    }

    public String getSelectedMsgimg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("selectedmsgimg", "selectedmsgimg");
    }

    public void setSelectedMsgimg(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("selectedmsgimg", value);
        edit.commit();
    }

    public String getAttachmentMsgimg(Context context) {
        // Pairs only with setAttachmentMsgimg, which writes the same lowercase key; a value saved
        // through setAttachmentMsgimg64 is not seen here.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("attachmentmsgimg", "attachmentmsgimg");
    }

    public void setAttachmentMsgimg(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("attachmentmsgimg", value);
        edit.commit();
    }

    public void setPurpose(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("purpose", value);
        edit.commit();
    }

    public String getPurpose(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("purpose", "purpose");
    }

    public void setDate(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("date", value);
        edit.commit();
    }

    public String getDate(Context context) {
        // The date is kept as whatever text the caller passed: no parsing or format check happens
        // here, and before any set the literal text "date" comes back instead of a date.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("date", "date");
    }

    public void setNumber(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("number", value);
        edit.commit();
    }

    public String getNumber(Context context) {
        // The generic key "number" is a separate entry from "mobilenumber" and "promobile", so
        // setNumber changes neither of those.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("number", "number");
    }

    public void setNotes(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("notes", value);
        edit.commit();
    }

    public String getNotes(Context context) {
        // Text of any length is stored unchanged; a stored empty string stays empty and is not
        // replaced by the "notes" fallback.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("notes", "notes");
    }

    public void setVisitorId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorid", value);
        edit.commit();
    }

    public String getVisitorId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorid", "visitorid");
    }

    /**
     * "visitorOneID" through "visitorFourID" are four independent keys; setting one never clears
     * or shifts the others, so ids from an earlier visit stay until overwritten or set to null.
     */
    public void setVisitorOneID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorOneID", value);
        edit.commit();
    }

    public String getVisitorOneID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorOneID", "visitorOneID");
    }

    public void setVisitorTwoID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorTwoID", value);
        edit.commit();
    }

    public String getVisitorTwoID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorTwoID", "visitorTwoID");
    }

    public void setVisitorThreeID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorThreeID", value);
        edit.commit();
    }

    public String getVisitorThreeID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorThreeID", "visitorThreeID");
    }

    public void setVisitorFourID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorFourID", value);
        edit.commit();
    }

    public String getVisitorFourID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorFourID", "visitorFourID");
    }

    public void setAppointmentId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("appointmentid", value);
        edit.commit();
    }

    public String getAppointmentId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmentid", "appointmentid");
    }

    /**
     * "appointmentid", "visitorappointmentid", "visitorDetailsAppointmentId" and
     * "appointmentvisitorid" are four separate entries; an id saved through one of these setters
     * is not visible through the other three getters.
     */
    public void setVisitorAppointmentId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorappointmentid", value);
        edit.commit();
    }

    public String getVisitorAppointmentId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorappointmentid", "visitorappointmentid");
    }

    public void setVisitorDetailsAppointmentId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorDetailsAppointmentId", value);
        edit.commit();
    }

    public String getVisitorDetailsAppointmentId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorDetailsAppointmentId", "visitorDetailsAppointmentId");
    }

    public void setAppointmentVisitorId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("appointmentvisitorid", value);
        edit.commit();
    }

    public String getAppointmentVisitorId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmentvisitorid", "appointmentvisitorid");
    }

    public void setVisitorProfileId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorprofileid", value);
        edit.commit();
    }

    public String getVisitorProfileId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorprofileid", "visitorprofileid");
    }

    public void setVisitorProNAME(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // "visitorproname", "closedproname" and "proname" are separate keys, so each of
        // getVisitorProNAME, getClosedProNAME and getProName sees only what its own setter stored.
        edit.putString("visitorproname", value);
        edit.commit();
    }

    public String getVisitorProNAME(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorproname", "visitorproname");
    }

    public void setClosedProNAME(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("closedproname", value);
        edit.commit();
    }

    public String getClosedProNAME(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("closedproname", "closedproname");
    }

    public void setDepartmentId(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("departmentid", value);
        edit.commit();
    }

    public String getDepartmentId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("departmentid", "departmentid");
    }

    public void setContactName(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("contactname", value);
        edit.commit();
    }

    public String getContactName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("contactname", "contactname");
    }

    public void setPasscode(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("passcode", value);
        edit.commit();
    }

    public String getPasscode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("passcode", "passcode");
    }

    public void setAppointmentPasscode(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("appointmentpasscode", value);
        edit.commit();
    }

    public String getAppointmentPasscode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmentpasscode", "appointmentpasscode");
    }

    /**
     * Writes the same "appointmentpasscode" key as setAppointmentPasscode, so whichever of the two
     * setters ran last decides what both getAppointmentPasscode and getPostponePasscode return.
     */
    public void setPostponePasscode(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("appointmentpasscode", value);
        edit.commit();
    }

    public String getPostponePasscode(Context context) {
        // Identical read to getAppointmentPasscode, including the fallback text
        // "appointmentpasscode" when neither setter has run.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmentpasscode", "appointmentpasscode");
    }

    public String getProName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("proname", "proname");
    }

    public void setProName(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("proname", value);
        edit.commit();
    }

    public void setProEmail(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("proemail", value);
        edit.commit();
    }

    public String getProEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("proemail", "proemail");
    }

    public void setProMobile(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("promobile", value);
        edit.commit();
    }

    public String getProMobile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("promobile", "promobile");
    }

    /**
     * Read before the matching setter, returns "proimg"; getProimg64 reads the separate "proimg64"
     * entry.
     */
    public String getProimg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("proimg", "proimg");
    }

    public void setProimg(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("proimg", value);
        edit.commit();
    }

    public String getProimg64(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("proimg64", "proimg64");
    }

    public void setProimg64(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("proimg64", value);
        edit.commit();
    }

    public String getCity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("city", "city");
    }

    /**
     * City, state and country are stored under their own keys with no link between them; updating
     * one leaves the other two as they were.
     */
    public void setCity(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("city", value);
        edit.commit();
    }

    public String getCountry(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("country", "country");
    }

    public void setCountry(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("country", value);
        edit.commit();
    }

    public String getState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("state", "state");
    }

    public void setState(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("state", value);
        edit.commit();
    }

    public String getSelectedProfileimg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("selectedprofileimg", "selectedprofileimg");
    }

    /**
     * Independent of the proimg and proimg64 entries; nothing here copies a value from one of
     * these image keys to another.
     */
    public void setSelectedProfileimg(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("selectedprofileimg", value);
        edit.commit();
    }

    /**
     * The method says Passcode but the key is "visitorpass"; saved values live under that shorter
     * key.
     */
    public void setVisitorPasscode(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("visitorpass", value);
        edit.commit();
    }

    public String getVisitorPasscode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("visitorpass", "visitorpass");
    }

    public void setAppointmentTime(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("appointmenttime", value);
        edit.commit();
    }

    /**
     * Like the date, stored as raw text without any time format check.
     */
    public String getAppointmentTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmenttime", "appointmenttime");
    }

    /**
     * Stores under "appointmentpage", a key no other method here touches.
     */
    public void setPostponePage(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("appointmentpage", value);
        edit.commit();
    }

    public String getPostponePage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appointmentpage", "appointmentpage");
    }

    /**
     * The value written here is read back only by getToken_2, which uses the same "token" key.
     */
    public void setToken(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("token", value);
        edit.commit();
    }

    /**
     * Returns the text "token" when setToken has not run or was given null, so a non-empty result
     * does not by itself mean a token was stored.
     */
    public String getToken_2(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", "token");
    }

    /**
     * Lowercase "pnvisitorid" is a different entry from the uppercase "PNID" used by setPNID and
     * getPNID.
     */
    public void setPNVisitorID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("pnvisitorid", value);
        edit.commit();
    }

    public String getPNVisitorID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pnvisitorid", "pnvisitorid");
    }

    public void setBadge(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("badge", value);
        edit.commit();
    }

    /**
     * If a caller parses the result as a number, the empty-string fallback makes Integer.parseInt
     * throw NumberFormatException.
     */
    public String getBadge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("badge", "");
    }

    public void setVIRemarks(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("VIremarks", value);
        edit.commit();
    }

    public String getVIRemarks(Context context) {
        // Empty fallback, like getVIImg below, so unset remarks never read back as placeholder
        // text.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("VIremarks", "");
    }

    /**
     * Key case is exact: "VIImg" here and "VIremarks" above differ in casing from the method
     * names, and a lowercase lookup would miss them.
     */
    public void setVIImg(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("VIImg", value);
        edit.commit();
    }

    public String getVIImg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("VIImg", "");
    }

    public void setBackPage(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("backpage", value);
        edit.commit();
    }

    /**
     * Until setBackPage runs, or after it is given null, this returns "" rather than a key name.
     */
    public String getBackPage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("backpage", "");
    }

    public void setPNID(Context context, String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("PNID", value);
        edit.commit();
    }

    /**
     * Uppercase "PNID" with an empty fallback; unlike getPNVisitorID it never returns its own key
     * text.
     */
    public String getPNID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PNID", "");
    }
}
