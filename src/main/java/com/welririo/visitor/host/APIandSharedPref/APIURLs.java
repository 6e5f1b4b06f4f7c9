/*
 * Holds the REST endpoint addresses the app calls, each a public static String made by appending a
 * resource path to baseURL. The concatenations run in declaration order during class
 * initialisation, after baseURL is set, so each field keeps whichever server address baseURL held
 * at that moment. Callers read the fields directly, and nothing here sends a request.
 */
package com.welririo.visitor.host.APIandSharedPref;

public class APIURLs {

    /**
     * Every URL below is built from this value once, when the class is initialised. Reassigning
     * baseURL later does not change them. The system property visitor.baseURL, when set, points
     * the app at another server (the stand-in in stubs/ for runs and tests on this machine).
     */
    public static String baseURL = System.getProperty("visitor.baseURL", "https://visitor-host.example/beta/visitorapp/rest/v1/");

    /**
     * With the default baseURL, this field becomes the default address followed directly by
     * Auth/loginUsers with no separator added, so baseURL must end in a slash for every path below
     * to come out right.
     */
    public static String loginURL = baseURL + "Auth/loginUsers";
    public static String Create_visitor_Form1 = baseURL + "Visitor_management/create_visitor";

    /**
     * The trailing question mark means any text appended to this value is read as a query string.
     */
    public static String Create_visitor_Form2 = baseURL + "Visitor_management/visitor_details?";
    public static String Create_visitor_Form3 = baseURL + "Visitor_management/visitorsnapshot";
    public static String GENERATE_PASSCODE = baseURL + "Visitor_management/passcodeGenerate";

    public static String SHOW_APPOINTMENTS = baseURL + "Visitor_management/appointment_filter";
    public static String SHOW_TOMORROW = baseURL + "Visitor_management/yesterday_postponed_list";
    public static String SHOW_WEEK = baseURL + "Visitor_management/nextweek_postponed_list";
    public static String SHOW_MONTH = baseURL + "Visitor_management/nextmonth_postponed_list";
    public static String GETVisitorDetails = baseURL + "Visitor_management/orderby_list";
    /**
     * STATUS_ACCEPT, STATUS_DENY and STATUS_POSTPONE all hold the same address, so the URL by
     * itself does not tell the three actions apart.
     */
    public static String STATUS_ACCEPT = baseURL + "Visitor_management/statusUpdate";
    public static String STATUS_DENY = baseURL + "Visitor_management/statusUpdate";
    public static String STATUS_POSTPONE = baseURL + "Visitor_management/statusUpdate";

    public static String EDIT_PROFILE = baseURL + "Users/updateUser";
    /**
     * Ends at the Users/ segment with a slash, so a caller must append the rest of the path before
     * this is a complete endpoint.
     */
    public static String GET_PROFILE = baseURL + "Users/";
    public static String COUNTRY_URL = baseURL + "Country/getCountries";
    public static String CITY_URL = baseURL + "City/getCities";
    public static String STATE_URL = baseURL + "States/getStates";

    public static String UPLOAD_ATTACHMENT = baseURL + "Visitor_management/visitor_upload_attachment";
    public static String RecoverPassword = baseURL + "Auth/recover_password";
    public static String UpdateDeviceID = baseURL + "Auth/updateDevicecode";

    public static String notificationCountURL = baseURL + "Push_notification/notification_count";
    public static String GetNotificationsList = baseURL + "Push_notification/get_notification";
    public static String ChangeNotificationStatus = baseURL + "Push_notification/change_notification_ststus";
    public static String GetVisitorInfo = baseURL + "Visitor_management/visitorDetails";

    /**
     * Same address as GetVisitorInfo above, built from the same path.
     */
    public static String VISITOR_INFORMATION = baseURL + "Visitor_management/visitorDetails";
    public static String loadVisitors = baseURL + "Visitor_management/visitorDetailsmobileBased";
    public static String ADD_VISITORS = baseURL + "Visitor_management/additional_user";
    public static String TODAY_APPOINTMENT = baseURL + "Visitor_management/today_appointment";
    public static String COMPLETE_APPOINTMENT = baseURL + "Visitor_management/change_complete_status";
}
