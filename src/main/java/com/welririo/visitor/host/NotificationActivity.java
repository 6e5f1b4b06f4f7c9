/*
 * Loads one visitor appointment using a visitor id and passcode read from SharedPref, fills the
 * detail views from the JSON answer, and sends the host's chosen status change to the server as a
 * PUT. onCreate reads the opening route, the ids and the stored status, and draws that status
 * first. It then calls getVisitorInfo when a network is up, or shows the retry layout otherwise.
 * getVisitorInfo sets visitorAppointmentId and redraws the status from the server's value; each
 * action button passes that id to updateStatus, whose success stores and shows the new status.
 * Both requests share showError for failures, and both show the progress bar when sent and hide it
 * in either callback.
 */
package com.welririo.visitor.host;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welririo.visitor.host.APIandSharedPref.APIURLs;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one appointment, opened from a list ("Activity") or from a notification ("Notification"),
 * and lets the host accept, deny, postpone or complete it depending on its status. Everything it
 * needs comes from SharedPref; the intents that open it carry no extras.
 */
public class NotificationActivity extends AppCompatActivity {

    ImageView detailImage;
    /**
     * Filled only from getVisitorInfo's answer; detailStatus is set only through showStatus, which
     * sets its text, background and colour together.
     */
    TextView detailName, detailMobile, detailEmail, detailPasscode, detailAddress, detailNumber,
            detailDepartment, detailContact, detailPurpose, detailDate, detailStatus;
    /**
     * Their visibility belongs to showStatus, which hides all four and then reveals only those the
     * status allows.
     */
    Button buttonAccept, buttonDeny, buttonPostpone, buttonComplete;
    ProgressBar notificationProgress;
    /**
     * These two are switched as a pair, so after each network check exactly one of them is
     * visible.
     */
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;
    SharedPref sharedPref;
    /**
     * Only the exact string "Notification" in postponePage selects the push-notification visitor
     * id and the home routing on Back; any other value takes the list path.
     */
    String postponePage, visitorId, passcode;
    /**
     * Taken from the loaded appointment, so it stays null until the load has answered.
     */
    String visitorAppointmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);
        notificationProgress = (ProgressBar) findViewById(R.id.notification_progress);

        detailImage = (ImageView) findViewById(R.id.detail_image);
        detailName = (TextView) findViewById(R.id.detail_name);
        detailMobile = (TextView) findViewById(R.id.detail_mobile);
        detailEmail = (TextView) findViewById(R.id.detail_email);
        detailPasscode = (TextView) findViewById(R.id.detail_passcode);
        detailAddress = (TextView) findViewById(R.id.detail_address);
        detailNumber = (TextView) findViewById(R.id.detail_number);
        detailDepartment = (TextView) findViewById(R.id.detail_department);
        detailContact = (TextView) findViewById(R.id.detail_contact);
        detailPurpose = (TextView) findViewById(R.id.detail_purpose);
        detailDate = (TextView) findViewById(R.id.detail_date);
        detailStatus = (TextView) findViewById(R.id.detail_status);
        buttonAccept = (Button) findViewById(R.id.button_accept);
        buttonDeny = (Button) findViewById(R.id.button_deny);
        buttonPostpone = (Button) findViewById(R.id.button_postpone);
        buttonComplete = (Button) findViewById(R.id.button_complete);

        sharedPref = new SharedPref();
        // Read once, so Back follows the way this screen was opened.
        postponePage = sharedPref.getPostponePage(this);
        // The visitor id comes from a different stored key for each route, while the passcode
        // always comes from the same key.
        if (postponePage.equals("Notification")) {
            visitorId = sharedPref.getPNVisitorID(this);
        } else {
            visitorId = sharedPref.getAppointmentVisitorId(this);
        }
        passcode = sharedPref.getAppointmentPasscode(this);

        // Kept hidden until a request is sent; each request shows it and both of that request's
        // callbacks hide it.
        notificationProgress.setVisibility(View.GONE);
        // The stored status decides the label and the buttons until the loaded one replaces it.
        showStatus(sharedPref.getAppointmentStatus(this));

        // Only the load depends on this check; the four action listeners below are attached
        // whether or not a network was found.
        if (isNetworkAvailable()) {
            getVisitorInfo();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
        } else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }

        // Retry repeats the same check as onCreate, and each tap that finds a network sends a new
        // load request.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    getVisitorInfo();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        // The map is built at tap time, so it takes whatever visitorAppointmentId holds at that
        // moment.
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visitor_appointment_id", visitorAppointmentId);
                // "Accept" is both the value sent and the status stored on success, which
                // showStatus shows as Confirmed with only Complete available.
                params.put("status", "Accept");
                updateStatus(APIURLs.STATUS_ACCEPT, params, "Accept");
            }
        });

        buttonDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visitor_appointment_id", visitorAppointmentId);
                params.put("status", "Denied");
                // "Denied" matches its own branch in showStatus, which leaves no action buttons
                // visible after a successful deny.
                updateStatus(APIURLs.STATUS_DENY, params, "Denied");
            }
        });

        buttonPostpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(NotificationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker gives a zero-based month, the same base Calendar.set
                                // expects, so March arrives as 2 and is formatted as 03.
                                c.set(year, monthOfYear, dayOfMonth);
                                // Zero-padded, e.g. 05-03-2024, the form the postponed lists use.
                                String postponeDate = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("visitor_appointment_id", visitorAppointmentId);
                                params.put("status", "Postponed");
                                // Only the postpone action sends a date; the other three actions
                                // send just the id, plus a status for Accept and Deny.
                                params.put("postpone_date", postponeDate);
                                updateStatus(APIURLs.STATUS_POSTPONE, params, "Postponed");
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        buttonComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visitor_appointment_id", visitorAppointmentId);
                // No status field is sent; the URL alone selects the action, and the "Completed"
                // stored on success leaves no buttons visible.
                updateStatus(APIURLs.COMPLETE_APPOINTMENT, params, "Completed");
            }
        });
    }

    /**
     * Sets the label in the words and colours of AppointmentsAdapter and shows the actions the
     * status allows: Accept, Deny and Postpone for an open appointment, Complete for an accepted
     * one, none for the rest.
     */
    void showStatus(String status) {
        // Hiding all four first means a change of status never leaves the previous status's
        // buttons on screen.
        buttonAccept.setVisibility(View.GONE);
        buttonDeny.setVisibility(View.GONE);
        buttonPostpone.setVisibility(View.GONE);
        buttonComplete.setVisibility(View.GONE);
        // Matching is exact and case-sensitive, so any value not listed here, such as "accept",
        // falls to the final Open branch with three buttons.
        if (status.equals("Accept")) {
            detailStatus.setText("Confirmed");
            detailStatus.setBackgroundResource(R.drawable.status_confirmed);
            detailStatus.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            buttonComplete.setVisibility(View.VISIBLE);
        } else if (status.equals("Denied")) {
            detailStatus.setText("Denied");
            detailStatus.setBackgroundResource(R.drawable.status_deny);
            detailStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        } else if (status.equals("Postponed")) {
            detailStatus.setText("Postponed");
            detailStatus.setBackgroundResource(R.drawable.status_postponed);
            detailStatus.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
        } else if (status.equals("Closed")) {
            detailStatus.setText("Closed");
            detailStatus.setBackgroundResource(R.drawable.status_closed);
            detailStatus.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
        } else if (status.equals("Completed")) {
            detailStatus.setText("Completed");
            detailStatus.setBackgroundResource(R.drawable.status_completed);
            detailStatus.setTextColor(getResources().getColor(R.color.dark_green));
        } else {
            detailStatus.setText("Open");
            detailStatus.setBackgroundResource(R.drawable.status_open);
            detailStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            buttonAccept.setVisibility(View.VISIBLE);
            buttonDeny.setVisibility(View.VISIBLE);
            buttonPostpone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; any exception
     * during the lookup is logged and gives false.
     */
    public boolean isNetworkAvailable() {
        boolean status = false;
        try {
            ConnectivityManager cn = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nf = cn.getActiveNetworkInfo();
            status = nf != null && nf.isConnected();
        } catch (Exception e) {
            Log.e("NetExc:", "" + e.getMessage());
        }
        return status;
    }

    /**
     * From a list it just closes; from a notification it goes home and stores "Activity", so the
     * next launch through SplashScreen is a normal one.
     */
    @Override
    public void onBackPressed() {
        if (postponePage.equals("Notification")) {
            // Reset before leaving, so that later openings from a list are not routed home.
            sharedPref.setPostponePage(this, "Activity");
            startActivity(new Intent(this, HomeActivity.class));
            // finish removes this screen from the back stack, so Back from home does not return
            // here.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow follows the same routing as Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a GET with visitor_id and passcode added to the URL as plain text, without URL
     * encoding.
     */
    private void getVisitorInfo() {
        notificationProgress.setVisibility(View.VISIBLE);
        // For example, visitor id 12 and passcode A7 give VISITOR_INFORMATION followed by
        // ?visitor_id=12&passcode=A7.
        String url = APIURLs.VISITOR_INFORMATION + "?visitor_id=" + visitorId + "&passcode=" + passcode;
        // The passcode is kept out of the log.
        Log.e("getVisitorInfoURL", APIURLs.VISITOR_INFORMATION + "?visitor_id=" + visitorId);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("getVisitorInfo res", response);
                        // Hidden before parsing, so a parse failure does not leave the bar
                        // showing.
                        notificationProgress.setVisibility(View.GONE);
                        try {
                            // As in VisitorProfile, the last object of the array is what stays.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // getString throws when a key is absent, and the catch below only
                                // prints it, so the views keep whatever was set before the missing
                                // field.
                                detailName.setText(jsonObject.getString("visitor_name"));
                                detailMobile.setText(jsonObject.getString("mobile_number"));
                                String email = jsonObject.getString("email");
                                // With org.json a JSON null reads back as the text "null", so only
                                // an empty string gets the dash.
                                if (email.isEmpty()) {
                                    detailEmail.setText("-");
                                } else {
                                    detailEmail.setText(email);
                                }
                                detailPasscode.setText(jsonObject.getString("passcode"));
                                detailAddress.setText(jsonObject.getString("address"));
                                detailNumber.setText(jsonObject.getString("no_of_visitor"));
                                detailDepartment.setText(jsonObject.getString("department_name"));
                                detailContact.setText(jsonObject.getString("contact_person_name"));
                                detailPurpose.setText(jsonObject.getString("purpose_of_the_visit"));
                                detailDate.setText(jsonObject.getString("appointment_date"));

                                // Same image rules as VisitorProfile.
                                String vimg = jsonObject.getString("visitor_image");
                                if (vimg.isEmpty() || vimg.equals("null") || !vimg.contains("upload_files")) {
                                    detailImage.setImageResource(R.drawable.ic_username);
                                } else if (vimg.contains("storage")) {
                                    // Here the value is read as a local file path; decodeFile
                                    // returns null for an unreadable file, and setting a null
                                    // bitmap leaves the view empty.
                                    Bitmap myBitmap = BitmapFactory.decodeFile(vimg);
                                    detailImage.setImageBitmap(myBitmap);
                                } else {
                                    // Picasso fetches the image in the background and sets it on
                                    // the view when it arrives.
                                    Picasso.with(NotificationActivity.this).load(vimg).into(detailImage);
                                }

                                // The today rows carry no appointment id, so the actions always use
                                // the one this answer carries.
                                visitorAppointmentId = jsonObject.getString("visitor_appointment_id");
                                // The server's status now drives the label and buttons, but it is
                                // not written back to SharedPref here.
                                showStatus(jsonObject.getString("appointment_status"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notificationProgress.setVisibility(View.GONE);
                        showError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };

        RequestQueue queue = SharedPref.requestQueue(getApplicationContext());
        // Caching is off, so each load goes to the server instead of reusing an earlier answer.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Sends one action as a form-encoded PUT. On success the new status is stored and shown, and
     * the badge is refreshed; the answer body is only logged.
     */
    private void updateStatus(String url, final Map<String, String> params, final String newStatus) {
        notificationProgress.setVisibility(View.VISIBLE);
        Log.e("updateStatus", "URL: " + url + " params: " + params.toString());
        StringRequest request = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("updateStatus res", response);
                        notificationProgress.setVisibility(View.GONE);
                        // Stored in SharedPref, so a later opening of this screen starts from the
                        // new status before its load answers.
                        sharedPref.setAppointmentStatus(getApplicationContext(), newStatus);
                        showStatus(newStatus);
                        HomeActivity.setBadge(getApplicationContext());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notificationProgress.setVisibility(View.GONE);
                        showError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                // Declares the same form encoding the body is built with from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        RequestQueue queue = SharedPref.requestQueue(getApplicationContext());
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * The toasts of VisitorProfile (a NoConnectionError is a NetworkError, so it takes the first
     * branch). Server and auth errors show the "message" of the JSON-array body, which relies on
     * Volley attaching the network response to those errors.
     */
    private void showError(VolleyError error) {
        // Read before the type checks, but only the server and auth branches use it.
        NetworkResponse response = error.networkResponse;
        if (error instanceof com.android.volley.NetworkError) {
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), VisitorProfile.trimMessage(new String(response.data), "message"), Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), VisitorProfile.trimMessage(new String(response.data), "message"), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
        } else if (error instanceof com.android.volley.TimeoutError) {
            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        // Every error is logged, including types that match no branch and therefore show no toast.
        Log.e("NotificationActivity", "onErrorResponse: " + error.toString());
    }
}
