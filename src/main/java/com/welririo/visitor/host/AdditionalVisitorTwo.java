/*
 * Collects a second visitor's name and mobile number, rejects blank fields, and posts them with
 * the stored visitor and appointment ids to the add-visitors endpoint. After a successful add, a
 * stored visitor count of "3" leads to the passcode request, and any other count opens the
 * third-visitor screen. The options menu can instead drop the additional visitors. That path posts
 * the appointment form and then requests the passcode; the passcode success dialog leads home.
 * Every request reads its ids from SharedPref, sends the same two headers, and goes through the
 * queue from SharedPref.requestQueue with caching off. Back asks for confirmation before returning
 * to the purpose screen.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welririo.visitor.host.APIandSharedPref.APIURLs;
import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Form views, values read from preferences and the trimmed name and mobile are kept as fields so
 * that the Volley callbacks and getParams overrides, which run after the methods that start them
 * return, can still read them.
 */
public class AdditionalVisitorTwo extends AppCompatActivity {
    private static final String TAG = "VisitorDetailsTwo";
    TextInputLayout inputTwoName;
    TextInputEditText editTwoName;
    TextView errorTwoName;
    TextInputLayout inputTwoMobile;
    TextInputEditText editTwoMobile;
    TextView errorTwoMobile;
    Button visitorTwoSubmit;
    RelativeLayout internetConnectionLayout, datalayout;
    Button retryConnectionButton;
    /**
     * noOfVisitors is read once in onCreate and compared as text against "3", both for the button
     * label and after a successful add; visitorId and appointmentId are overwritten from
     * SharedPref before each request that uses them.
     */
    String date, noOfVisitors, visitorId, appointmentId, visitorTwoName, visitorTwoMobile;
    SessionManager sessionManager;
    SharedPref sharedPref;
    ProgressBar visitorTwoProgress;

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network, or any exception thrown while asking the connectivity service, gives false.
     */
    public boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {
                connection = true;
            } else
                connection = false;

        } catch (Exception e) {
            connection = false;
        }
        return connection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_visitor_two);

        //BackArrow Code
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Hooks
        inputTwoName = findViewById(R.id.input_two_name);
        inputTwoMobile = findViewById(R.id.input_two_mobile);

        editTwoName = findViewById(R.id.edit_two_name);
        editTwoMobile = findViewById(R.id.edit_two_mobile);

        errorTwoName = findViewById(R.id.error_two_name);
        errorTwoMobile = findViewById(R.id.error_two_mobile);

        visitorTwoProgress = findViewById(R.id.visitor_two_progress);
        visitorTwoSubmit = findViewById(R.id.visitor_two_submit);

        // One SharedPref instance serves every read and write of stored values in this activity,
        // while the request queue comes from its static method.
        sharedPref = new SharedPref();

        internetConnectionLayout = findViewById(R.id.internet_connection_layout);
        retryConnectionButton = findViewById(R.id.retry_connection_btn);
        datalayout = findViewById(R.id.datalayout);

        errorTwoName.setVisibility(View.GONE);
        errorTwoMobile.setVisibility(View.GONE);
        visitorTwoProgress.setVisibility(View.GONE);

        // Stores today's date as two-digit day, two-digit month and four-digit year joined by
        // hyphens; visitorForm uses its own local date read from preferences, not this field.
        date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        // The count comes back as a String, so the check below compares text: only exactly "3"
        // labels the button Submit, and any other value, such as "2", labels it Next.
        noOfVisitors = sharedPref.getNumber(this);
        // The session manager is created here because generatePasscode, reachable from both the
        // submit and the drop paths, reads the user id from it.
        sessionManager = new SessionManager(this);

        if (!noOfVisitors.equals("3")) {
            visitorTwoSubmit.setText("Next");
        } else {
            visitorTwoSubmit.setText("Submit");
        }

        //When network is not available
        retryConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    internetConnectionLayout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internetConnectionLayout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        //Submit Button
        visitorTwoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateVisitorTwo();
            }
        });
    }

    //Validate Details
    public void validateVisitorTwo() {
        // Both fields are checked before deciding, so one tap updates both error labels; a value
        // of only spaces counts as empty because of trim. Only when both pass are the trimmed
        // values copied into fields and the request started.
        boolean status = true;

        if (editTwoName.getText().toString().trim().isEmpty()) {
            errorTwoName.setVisibility(View.VISIBLE);
            status = false;
        } else {
            errorTwoName.setVisibility(View.GONE);
        }

        if (editTwoMobile.getText().toString().trim().isEmpty()) {
            errorTwoMobile.setVisibility(View.VISIBLE);
            status = false;
        } else {
            errorTwoMobile.setVisibility(View.GONE);
        }

        if (status) {
            visitorTwoName = editTwoName.getText().toString().trim();
            visitorTwoMobile = editTwoMobile.getText().toString().trim();
            addVisitorTwo();

        }
    }

    //Add Visitor Two
    public void addVisitorTwo() {

        // The progress bar is shown and the button disabled before sending, so a second tap cannot
        // queue another add while this one is pending; both callbacks undo this.
        String url = APIURLs.ADD_VISITORS;
        visitorTwoProgress.setVisibility(View.VISIBLE);
        visitorTwoSubmit.setEnabled(false);

        // Ids are read at submit time rather than in onCreate, so the values stored most recently
        // are the ones sent.
        visitorId = sharedPref.getVisitorId(getApplicationContext());
        appointmentId = sharedPref.getAppointmentId(getApplicationContext());

        Log.e("AddVisitorTwo ", "URL: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "AddVisitorTwo: " + response);
                visitorTwoProgress.setVisibility(View.GONE);
                visitorTwoSubmit.setEnabled(true);
                // The raw response body is stored through setVisitorOneID without parsing. A count
                // of "3" then requests the passcode; any other count opens the third-visitor
                // screen and leaves this activity on the back stack.
                sharedPref.setVisitorOneID(getApplicationContext(), response);
                if (noOfVisitors.equals("3")) {
                    generatePasscode();
                } else {
                    Intent intent = new Intent(AdditionalVisitorTwo.this, AdditionalVisitorThree.class);
                    startActivity(intent);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                visitorTwoProgress.setVisibility(View.GONE);
                visitorTwoSubmit.setEnabled(true);

                // message stays empty for a ServerError, which is shown inline under the mobile
                // field instead, and for any error type not listed, so no toast appears in those
                // cases.
                String message = "";
                // Any NetworkError skips the inner checks and takes the outer else branch, which
                // sets the connection message.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof ServerError) {
                        // A server error on this request is reported as the mobile number already
                        // being used in this appointment; validateVisitorTwo hides this label
                        // again on the next tap with a non-empty mobile.
                        errorTwoMobile.setText("Mobile already used in this appointment");
                        errorTwoMobile.setVisibility(View.VISIBLE);
                    } else if (error instanceof AuthFailureError) {
                        message = "Cannot connect to Internet...Please check your connection!";
                    } else if (error instanceof ParseError) {
                        message = "Parsing error! Please try again after some time!!";
                    } else if (error instanceof NoConnectionError) {
                        message = "Cannot connect to Internet...Please check your connection!";
                    } else if (error instanceof TimeoutError) {
                        message = "Connection TimeOut! Please check your internet connection.";
                    }
                } else {
                    message = "Cannot connect to Internet...Please check your connection!";
                }

                Log.e("ttttttt", "onErrorResponse: " + error.toString());
                if (!message.isEmpty()) {
                    Toast.makeText(AdditionalVisitorTwo.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("visitor_id", visitorId);
                params.put("mobile_number", visitorTwoMobile);
                params.put("name", visitorTwoName);
                params.put("visitor_appointment_id", appointmentId);

                Log.e(TAG, "AddVisitorTWO params: " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        RequestQueue requestQueue = SharedPref.requestQueue(this);
        // Caching is turned off so each submit reaches the server rather than being answered from
        // Volley's cache.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    //generatepasscode
    public void generatePasscode() {
        // The progress bar shown here is hidden by both callbacks; the button's enabled state is
        // not touched, and addVisitorTwo has already re-enabled it before calling this.
        visitorTwoProgress.setVisibility(View.VISIBLE);
        String url = APIURLs.GENERATE_PASSCODE;
        Log.e(TAG, "URL: " + url);
        // The user id is read from the session map. If the key is missing, the parameter is null.
        String userid = sessionManager.getUserDetails().get("userid");
        // The ids are reloaded into the fields, so this request sends the current stored ids
        // whether it was reached from addVisitorTwo or from visitorForm.
        visitorId = sharedPref.getVisitorId(this);
        Log.d("appointmentVisitorId", visitorId);
        appointmentId = sharedPref.getAppointmentId(this);
        Log.d("appointmentVisitorId", appointmentId);

        // This request uses PUT, unlike the two POST requests in this class.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        visitorTwoProgress.setVisibility(View.GONE);
                        Log.e(TAG, "generate passcode: " + response);
                        // The response body is stored as the passcode and then read back from
                        // SharedPref to build the dialog text, so the dialog shows the stored
                        // value.
                        sharedPref.setPasscode(AdditionalVisitorTwo.this, response);
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(AdditionalVisitorTwo.this, SweetAlertDialog.SUCCESS_TYPE);
                        sweetAlertDialog.setTitleText("Appointment Created");
                        sweetAlertDialog.setContentText("Congratulations visitor's appointment has been created successfully.\nVisitor's Passcode is sent as email and message\n" + sharedPref.getPasscode(AdditionalVisitorTwo.this));
                        sweetAlertDialog.show();
                        // With cancelling turned off, back and outside touches do not close the
                        // dialog; the confirm button opens HomeActivity and finishes this screen.
                        sweetAlertDialog.setCancelable(false);
                        Button yesBtn = sweetAlertDialog.findViewById(R.id.confirm_button);
                        yesBtn.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorTwo.this, R.color.colorPrimary));
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(AdditionalVisitorTwo.this, HomeActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        });


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        visitorTwoProgress.setVisibility(View.GONE);

                        String message = "";
                        // Unlike addVisitorTwo, a ServerError here produces a toast; error types
                        // not listed leave message empty, so nothing is shown.
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof ServerError) {
                                message = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                message = "Cannot connect to internet....Please check your internet connection";
                            } else if (error instanceof ParseError) {
                                message = "Cannot connect to internet....Please check your internet connection";
                            } else if (error instanceof NoConnectionError) {
                                message = "Cannot connect to internet....Please check your internet connection";
                            } else if (error instanceof TimeoutError) {
                                message = "Connection Timeout! Please check your internet connection";
                            }
                        } else {
                            message = "Cannot connect to internet....Please check your internet connection";
                        }
                        Log.e("vform", "onErrorResponse: " + error.toString());
                        if (!message.isEmpty()) {
                            Toast.makeText(AdditionalVisitorTwo.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("visitor_id", visitorId);
                params.put("visitor_appointment_id", appointmentId);
                // The visitor and appointment ids come from the reload at the top of this method,
                // and user_id from the session map.
                params.put("user_id", userid);

                Log.d(TAG, "generate_passcode params:" + params.toString());

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        RequestQueue requestQueue = SharedPref.requestQueue(this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    //Custom Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dropadditionalvisitormenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The drop item shows a confirmation and returns true at once, so nothing is sent unless
        // the user confirms. The home arrow goes through onBackPressed to get the same
        // confirmation, then falls through to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_dropadditinalvisitor:
                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setContentText("Do you want to drop additional visitor and proceed?");
                sweetAlertDialog.show();
                Button yesBtn = sweetAlertDialog.findViewById(R.id.confirm_button);
                yesBtn.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorTwo.this, R.color.colorPrimary));
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sweetAlertDialog.dismiss();
                        // visitorForm asks for the passcode once the server has taken the form.
                        visitorForm();
                    }
                });
                return true;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly because super.onBackPressed is not called; only
        // confirming opens AppointmentPurpose and finishes this activity, and whatever was typed
        // here is not sent.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setContentText("Are you sure you want to drop the additional visitors?");
        sweetAlertDialog.show();
        Button yesBtn = sweetAlertDialog.findViewById(R.id.confirm_button);
        yesBtn.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorTwo.this, R.color.colorPrimary));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sweetAlertDialog.dismiss();
                Intent intent = new Intent(AdditionalVisitorTwo.this, AppointmentPurpose.class);
                startActivity(intent);
                finish();
            }
        });
    }

    //Visitor Form
    private void visitorForm() {

        // Builds the appointment form entirely from values read from SharedPref; nothing typed on
        // this screen is part of it.
        String url = APIURLs.Create_visitor_Form2;
        Log.e(TAG, "URL: " + url);
        String purposes = sharedPref.getPurpose(getApplicationContext());
        Log.d("purpose", sharedPref.getPurpose(getApplicationContext()));
        String appid = sharedPref.getAppointmentId(getApplicationContext());
        Log.d("appointmentId", sharedPref.getAppointmentId(getApplicationContext()));
        String vid = sharedPref.getVisitorId(getApplicationContext());
        String dpid = sharedPref.getDepartmentId(getApplicationContext());
        Log.d("appointmentDepartment", sharedPref.getDepartmentId(getApplicationContext()));
        String con = sharedPref.getContactName(getApplicationContext());
        String date = sharedPref.getDate(getApplicationContext());
        Log.d("appointmentDate", sharedPref.getDate(getApplicationContext()));
        String time = sharedPref.getAppointmentTime(getApplicationContext());
        Log.d("appointmentTime", sharedPref.getAppointmentTime(getApplicationContext()));

        // Date and time are joined with one space, so a stored time of 10:30 appears after the
        // stored date and a single space.
        final String appdatetime = date + " " + time;
        Log.d("appointmentDate", appdatetime);

        // No progress bar is shown and the button is not disabled for this request, so neither
        // callback has view state to restore.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Moving to the next step is handled by the passcode request.
                        Log.e(TAG, "Create_visitor_form2: " + response);
                        generatePasscode();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error-to-message mapping is the same as in generatePasscode,
                        // including the toast for a ServerError.
                        String message = "";
                        if (!(error instanceof NetworkError)) {
                            if (error instanceof ServerError) {
                                message = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                message = "Cannot connect to internet....Please check your internet connection";
                            } else if (error instanceof ParseError) {
                                message = "Cannot connect to internet....Please check your internet connection";
                            } else if (error instanceof NoConnectionError) {
                                message = "Cannot connect to internet....Please check your internet connection";
                            } else if (error instanceof TimeoutError) {
                                message = "Connection Timeout! Please check your internet connection";
                            }
                        } else {
                            message = "Cannot connect to internet....Please check your internet connection";
                        }
                        Log.e("vform", "onErrorResponse: " + error.toString());
                        if (!message.isEmpty()) {
                            Toast.makeText(AdditionalVisitorTwo.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("visitor_id", vid);
                // The visitor count is sent as the fixed text "2", whatever noOfVisitors holds.
                params.put("no_of_visitor", "2");
                params.put("contact_name", con);
                params.put("purpose_of_the_visit", purposes);
                params.put("department", dpid);
                params.put("visitor_appointment_id", appid);
                params.put("appointment_date", appdatetime);

                Log.d("purParams", "Create_visitor_forms1 params:" + params.toString());

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // As with the other requests, caching is turned off before the request is added to the
        // queue.
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
