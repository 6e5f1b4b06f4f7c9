/*
 * Collects the name and mobile number of a third additional visitor. It posts them to the
 * add-visitors endpoint along with the visitor and appointment ids kept in shared preferences.
 * Depending on the visitor count read in onCreate, it then either opens the fourth visitor's
 * screen or finishes the appointment by requesting a passcode. A menu action lets the host stop at
 * three visitors: it posts the appointment form with a fixed count of three and, on success, runs
 * the same passcode request. All requests go through the queue returned by SharedPref with caching
 * off, and Volley delivers their callbacks on the main thread, so the handlers change views
 * directly.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdditionalVisitorThree extends AppCompatActivity {


    /**
     * View references are bound once in onCreate, and every later method uses them without a null
     * check, so they must keep matching ids in the layout.
     */
    TextInputLayout inputThreeName;
    TextInputLayout inputThreeMobile;
    TextInputEditText editThreeName;
    TextInputEditText editThreeMobile;
    TextView errorThreeName;
    TextView errorThreeMobile;
    ProgressBar visitorThreeProgress;
    Button visitorThreeSubmit;
    RelativeLayout internetConnectionLayout;
    RelativeLayout datalayout;
    Button retryConnectionButton;

    /**
     * validateVisitorThree fills these with trimmed input just before queueing the request.
     * getParams reads them only when Volley builds the body, so they must be set before
     * addVisitorThree runs.
     */
    String visitorThreeName;
    String visitorThreeMobile;
    /**
     * Set in onCreate to the current day as day-month-year with dashes, using the device's default
     * time zone.
     */
    String date;
    ArrayList<String> tagNumberList = new ArrayList<String>();

    SharedPref sharedPref;
    /**
     * The stored visitor count is read once in onCreate. Later changes to the stored value are not
     * seen by this screen until it is recreated.
     */
    String noOfVisitors;
    /**
     * Both ids are re-read from shared preferences right before each request, so the anonymous
     * getParams methods send the latest stored values.
     */
    String visitorId;
    String appointmentId;
    SessionManager sessionManager;

    /**
     * Shared log tag. Some calls below use their own literal tags instead.
     */
    private static final String TAG = "VisitorDetailsThree";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_visitor_three);
        // The Up arrow reaches onOptionsItemSelected as android.R.id.home, which routes it through
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputThreeName = (TextInputLayout) findViewById(R.id.input_three_name);
        inputThreeMobile = (TextInputLayout) findViewById(R.id.input_three_mobile);
        editThreeName = (TextInputEditText) findViewById(R.id.edit_three_name);
        editThreeMobile = (TextInputEditText) findViewById(R.id.edit_three_mobile);

        errorThreeName = (TextView) findViewById(R.id.error_three_name);
        errorThreeMobile = (TextView) findViewById(R.id.error_three_mobile);

        visitorThreeProgress = (ProgressBar) findViewById(R.id.visitor_three_progress);
        visitorThreeSubmit = (Button) findViewById(R.id.visitor_three_submit);

        sharedPref = new SharedPref();


        internetConnectionLayout = (RelativeLayout) findViewById(R.id.internet_connection_layout);

        retryConnectionButton = (Button) findViewById(R.id.retry_connection_btn);


        datalayout = (RelativeLayout) findViewById(R.id.datalayout);


        // Error labels start hidden. validateVisitorThree shows or hides each one on every submit
        // tap.
        errorThreeName.setVisibility(View.GONE);
        errorThreeMobile.setVisibility(View.GONE);


        // The spinner is visible only while a request is outstanding. Each request shows it, and
        // its listeners hide it again.
        visitorThreeProgress.setVisibility(View.GONE);

        // Pattern gives two-digit day and month and a four-digit year separated by dashes.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        date = df.format(new Date());
        noOfVisitors = sharedPref.getNumber(AdditionalVisitorThree.this);
        sessionManager = new SessionManager(AdditionalVisitorThree.this);




        // The stored visitor count is compared as a string. Only exactly "4" makes this the last
        // screen, so the button reads "Submit". Any other value reads "Next". The same test in the
        // success handler decides where to go next, so the two must stay in step.
        if (!noOfVisitors.equals("4"))
        {
            visitorThreeSubmit.setText("Next");
        }
        else
        {
            visitorThreeSubmit.setText("Submit");
        }

        // Retry only re-checks connectivity and swaps between the offline panel and the form. It
        // does not resend any request.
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

        // A tap only validates; the network call starts from validateVisitorThree once both fields
        // pass.
        visitorThreeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateVisitorThree();
            }
        });
    }

    /**
     * Asks ConnectivityManager for the active network and returns true only when one exists and
     * reports connected. Any exception leaves the result false, so a failure to query reads as
     * offline. A true result does not mean the server is reachable.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                isAvailable = true;
        } catch (Exception e) {
        }
        return isAvailable;
    }





    /**
     * Both fields are checked on every call rather than stopping at the first failure, so both
     * labels update from one tap. For example, a name of spaces with a filled mobile shows the
     * name error, hides the mobile error and sends nothing.
     */
    public void validateVisitorThree() {

        boolean valid = true;

        // Emptiness is checked on the trimmed text, as the values kept below are trimmed.
        if (editThreeName.getText().toString().trim().isEmpty()) {
            valid = false;
            errorThreeName.setVisibility(View.VISIBLE);
        } else {

            errorThreeName.setVisibility(View.GONE);
        }

        if (editThreeMobile.getText().toString().trim().isEmpty()) {
            valid = false;
            errorThreeMobile.setVisibility(View.VISIBLE);

        } else {
            errorThreeMobile.setVisibility(View.GONE);

        }

        // The request starts only when both checks passed; otherwise the visible labels are the
        // only feedback.
        if (valid) {

            visitorThreeName = editThreeName.getText().toString().trim();
            visitorThreeMobile = editThreeMobile.getText().toString().trim();

           // addVisitorThree disables the button until the request is answered.
           addVisitorThree();


        }
    }

    /**
     * Shows the spinner and disables the button so a second tap cannot queue a duplicate post.
     * Both the success and the error listener re-enable it.
     */
    public void addVisitorThree() {
        visitorThreeProgress.setVisibility(View.VISIBLE);
        visitorThreeSubmit.setEnabled(false);

        // Ids written by earlier screens are read at send time, not in onCreate.
        visitorId = sharedPref.getVisitorId(getApplicationContext());

        appointmentId = sharedPref.getAppointmentId(getApplicationContext());




        Log.e("AddVisitorThree ", "URL: " + APIURLs.ADD_VISITORS);

        // POST whose body is form-encoded from getParams. The reply body is handed to the listener
        // as a plain string without parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIURLs.ADD_VISITORS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, "AddVisitorThree: " + response);

                        // Progress and button are restored before branching, so the screen is
                        // usable again if the user comes back from the next screen.
                        visitorThreeProgress.setVisibility(View.GONE);
                        visitorThreeSubmit.setEnabled(true);


                        // The raw response body is stored through setVisitorOneID before the flow
                        // moves on.
                        sharedPref.setVisitorOneID(getApplicationContext(), response);


                        // A count of "4" ends the flow here with the passcode. Any other count
                        // continues to the fourth visitor's screen.
                        if (noOfVisitors.equals("4")) {
                          generatePasscode();
                        }
                        else
                        {
                            Intent i = new Intent(AdditionalVisitorThree.this, AdditionalVisitorFour.class);
                            startActivity(i);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        visitorThreeProgress.setVisibility(View.GONE);
                        visitorThreeSubmit.setEnabled(true);

                        // The message stays empty for ServerError, which shows text under the
                        // mobile field instead of a toast. Error types not listed also leave it
                        // empty, so only the log records them.
                        String message = "";
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError) {
                            // This overwrites the label's text, and later validation only toggles
                            // the label's visibility without resetting the text.
                            errorThreeMobile.setText("Mobile already used in this appointment");
                            errorThreeMobile.setVisibility(View.VISIBLE);
                        } else if (error instanceof AuthFailureError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ParseError) {
                            message = "Parsing error! Please try again after some time!!";
                        } else if (error instanceof NoConnectionError) {
                            message = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection TimeOut! Please check your internet connection.";
                        }
                        Log.e("ttttttt", "onErrorResponse: " + error.toString());
                        // A toast is shown only when one of the branches above set a message.
                        if (!message.isEmpty()) {

                            Toast.makeText(AdditionalVisitorThree.this, message, Toast.LENGTH_SHORT).show();
                        }



                    }
                }) {
            // Volley calls this when it encodes the body after queueing, so the values come from
            // the fields as they are at that moment. Four pairs are sent: visitor_id,
            // mobile_number, name and visitor_appointment_id.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("visitor_id", visitorId);
                params.put("mobile_number", visitorThreeMobile);
                params.put("name", visitorThreeName);
                params.put("visitor_appointment_id",appointmentId);


                Log.e(TAG, "AddVisitorTHREE params: " + params.toString());

                return params;
            }


            // Every request in this activity sends the same CLIENT_KEY value and declares a
            // form-encoded body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };

        // The shared queue from SharedPref runs the request. setShouldCache(false) keeps this
        // POST's reply out of Volley's response cache.
        RequestQueue requestQueue = SharedPref.requestQueue(AdditionalVisitorThree.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Reached from two paths: the add-visitor success when the count is "4", and visitorForm's
     * success after dropping the remaining visitors. It sends the session user id with the stored
     * visitor and appointment ids, saves the reply as the passcode and shows a success dialog that
     * leads to the home screen.
     */
    public void generatePasscode() {
        visitorThreeProgress.setVisibility(View.VISIBLE);
        Log.e(TAG, "URL: " + APIURLs.GENERATE_PASSCODE);

        // The user id is taken from the session map under the key "userid" and held in a final
        // local so the anonymous getParams below can read it.
        HashMap<String, String> user = sessionManager.getUserDetails();
        final String userid = user.get("userid");
        // These assignments update the fields that getParams sends for this request.
        visitorId = sharedPref.getVisitorId(AdditionalVisitorThree.this);
        Log.d("appointmentVisitorId", visitorId);

        appointmentId = sharedPref.getAppointmentId(AdditionalVisitorThree.this);
        Log.d("appointmentVisitorId", appointmentId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIURLs.GENERATE_PASSCODE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the spinner is reset here; this method never disables the submit
                        // button itself.
                        visitorThreeProgress.setVisibility(View.GONE);
                        Log.e(TAG, "generate passcode: " + response);


                        // The reply is saved first and then read back for the dialog text, so the
                        // dialog shows the stored passcode.
                        sharedPref.setPasscode(AdditionalVisitorThree.this, response);


                        SweetAlertDialog pDialog = new SweetAlertDialog(AdditionalVisitorThree.this, SweetAlertDialog.SUCCESS_TYPE);

                        pDialog.setTitleText("Appointment Created");
                        pDialog.setContentText("Congratulations visitor's appointment has been created successfully.\nVisitor's Passcode is sent as email and message\n" + sharedPref.getPasscode(AdditionalVisitorThree.this));
                        pDialog.show();
                        // Because the dialog cannot be cancelled, back or an outside touch cannot
                        // dismiss it; the confirm button is the only way out.
                        pDialog.setCancelable(false);

                        // The library's confirm button is looked up by its id so it can be
                        // recoloured and its click listener replaced, so the tap opens Home
                        // instead of only closing the dialog.
                        Button btn = (Button) pDialog.findViewById(R.id.confirm_button);
                        btn.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorThree.this, R.color.colorPrimary));

                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Intent intent = new Intent(AdditionalVisitorThree.this, HomeActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so back from
                                // Home does not return to the finished form.
                                finish();

                            }
                        });


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the spinner is reset; nothing is retried, and the user must trigger
                        // the flow again.
                        visitorThreeProgress.setVisibility(View.GONE);

                        // Error types not matched below leave the message empty, so only the log
                        // line records them.
                        String message = "";
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to internet....Please check your internet connection";
                        } else if (error instanceof ServerError) {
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
                        Log.e("vform", "onErrorResponse: " + error.toString());
                        if (!message.isEmpty()) {
                          Toast.makeText(AdditionalVisitorThree.this, message, Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {
            // Sends the visitorId and appointmentId fields assigned at the top of
            // generatePasscode, together with the captured user id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();


                params.put("visitor_id", visitorId);
                params.put("visitor_appointment_id", appointmentId);
                params.put("user_id", userid);


                Log.d(TAG, "generate_passcode params:" + params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
        };


        RequestQueue requestQueue = SharedPref.requestQueue(AdditionalVisitorThree.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
    /**
     * Adds the menu that holds the drop-remaining-visitors action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dropadditionalvisitormenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up runs the same confirmation dialog as the back button instead of leaving at once.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            // Asks for confirmation first; the confirm button dismisses the dialog and then
            // submits the appointment form with three visitors.
            case R.id.action_dropadditinalvisitor:
                final SweetAlertDialog pDialog = new SweetAlertDialog(AdditionalVisitorThree.this, SweetAlertDialog.WARNING_TYPE);

                pDialog.setContentText("Do you want to drop additional visitor and proceed?");
                pDialog.show();

                Button btn = (Button) pDialog.findViewById(R.id.confirm_button);
                btn.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorThree.this, R.color.colorPrimary));


                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pDialog.dismiss();

                        // Dropping the remaining visitors submits the appointment form with three
                        // visitors; visitorForm asks for the passcode once the server has taken it.
                        visitorForm();



                    }
                });
                // Returning true marks the drop action as handled, so the superclass does not
                // process it.
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The superclass method is never called, so back does not close the activity by itself. Only
     * the dialog's confirm button leaves, opening the purpose screen and finishing this one.
     */
    @Override
    public void onBackPressed() {
        // showing dialog

        final SweetAlertDialog pDialog = new SweetAlertDialog(AdditionalVisitorThree.this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setContentText("Are you sure you want to drop the additional visitors?");
        pDialog.show();

        Button btn = (Button) pDialog.findViewById(R.id.confirm_button);
        btn.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorThree.this, R.color.colorPrimary));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog.dismiss();
                Intent intent = new Intent(AdditionalVisitorThree.this, AppointmentPurpose.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Gathers the purpose, ids, department, contact name, date and time stored by earlier screens
     * into final locals for getParams. It posts the appointment form and, on success, chains into
     * generatePasscode. No spinner is shown and the button is not disabled while this request
     * runs.
     */
    private void visitorForm() {
        Log.e(TAG, "URL: " + APIURLs.Create_visitor_Form2);


        final String appointmentPurpose = sharedPref.getPurpose(getApplicationContext());
        Log.d("purpose", sharedPref.getPurpose(getApplicationContext()));
        final String appointmentId = sharedPref.getAppointmentId(getApplicationContext());
        Log.d("appointmentId", sharedPref.getAppointmentId(getApplicationContext()));
        final String appointmentVisitorId = sharedPref.getVisitorId(getApplicationContext());

        final String appointmentDepartmentId = sharedPref.getDepartmentId(getApplicationContext());
        Log.d("appointmentDepartment", sharedPref.getDepartmentId(getApplicationContext()));
        final String appointmentContactName = sharedPref.getContactName(getApplicationContext());
        final String appointmentDate = sharedPref.getDate(getApplicationContext());
        Log.d("appointmentDate", sharedPref.getDate(getApplicationContext()));
        final String appointmentTime = sharedPref.getAppointmentTime(getApplicationContext());
        Log.d("appointmentTime", sharedPref.getAppointmentTime(getApplicationContext()));
        // Date and time are joined with one space. A stored date d and time t give "d t", and a
        // null part appears as the text "null" because of string concatenation.
        final String appointmentDateTime = appointmentDate + " " + appointmentTime;
        Log.d("appointmentDate", appointmentDateTime);
        StringRequest form = new StringRequest(Request.Method.POST, APIURLs.Create_visitor_Form2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, "Create_visitor_form2: " + response);
                        // The form reply is only logged. Reaching this listener is what starts the
                        // passcode request.
                        generatePasscode();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // There is no spinner to hide on this path, so the error only produces a
                        // toast or a log line.
                        String message = "";
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to internet....Please check your internet connection";
                        } else if (error instanceof ServerError) {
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
                        Log.e("vform", "onErrorResponse: " + error.toString());
                        if (!message.isEmpty()) {
                            Toast.makeText(AdditionalVisitorThree.this, message, Toast.LENGTH_SHORT).show();
                        }


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("visitor_id", appointmentVisitorId);
                // The count is fixed at "3" because this path closes the appointment at the third
                // visitor, whatever noOfVisitors holds.
                params.put("no_of_visitor", "3");
                params.put("contact_name", appointmentContactName);
                params.put("purpose_of_the_visit", appointmentPurpose);
                params.put("department", appointmentDepartmentId);
                params.put("visitor_appointment_id", appointmentId);
                params.put("appointment_date", appointmentDateTime);

                Log.d("purParams", "Create_visitor_forms1 params:" + params.toString());

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");


                return headers;
            }
        };


        // Same queue and caching choice as the other two requests.
        RequestQueue requestQueue = SharedPref.requestQueue(AdditionalVisitorThree.this);
        form.setShouldCache(false);
        requestQueue.add(form);
    }



}
