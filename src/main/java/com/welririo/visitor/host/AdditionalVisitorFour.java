/*
 * Collects the name and mobile number of a fourth additional visitor, sends them to the server and
 * then asks the server for the appointment passcode. A submit tap runs validateVisitorFour, which
 * calls addVisitorFour only when both fields are filled; its success handler calls
 * generatePasscode, whose success dialog leads to the home screen. The drop menu item takes
 * another path: after a confirmation it posts the appointment form through visitorForm, and that
 * request's success also calls generatePasscode. Ids come from SharedPref and the user id from
 * SessionManager. All three requests go through the queue from SharedPref.requestQueue with
 * caching turned off.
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

/**
 * Screen for the fourth additional visitor. Its fields hold views bound in onCreate and the values
 * the anonymous Volley callbacks read when a request is sent.
 */
public class AdditionalVisitorFour extends AppCompatActivity {

    private static final String TAG = "VisitorDetailsFour";
    TextInputLayout inputFourName, inputFourMobile;
    TextInputEditText editFourName, editFourMobile;
    TextView errorFourName, errorFourMobile;
    ProgressBar visitorFourProgress;
    Button visitorFourSubmit;
    /**
     * visitorFourName and visitorFourMobile are set only after validation passes. visitorId and
     * appointmentId are shared by the add and passcode requests, whose getParams read them when
     * the body is built.
     */
    String visitorFourName, visitorFourMobile, noOfVisitors, date, visitorId, appointmentId;
    SharedPref sharedPref;
    SessionManager sessionManager;

    ArrayList<String> tagNumberList = new ArrayList<>();
    /**
     * These two layouts are swapped only by the retry button: the connection message is shown or
     * the form is shown, never both.
     */
    RelativeLayout internetConnectionLayout;
    RelativeLayout datalayout;
    Button retryConnectionButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_visitor_four);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputFourName = (TextInputLayout) findViewById(R.id.input_four_name);
        inputFourMobile = (TextInputLayout) findViewById(R.id.input_four_mobile);

        editFourName = (TextInputEditText) findViewById(R.id.edit_four_name);
        editFourMobile = (TextInputEditText) findViewById(R.id.edit_four_mobile);


        errorFourName = (TextView) findViewById(R.id.error_four_name);
        errorFourMobile = (TextView) findViewById(R.id.error_four_mobile);

        visitorFourProgress = (ProgressBar) findViewById(R.id.visitor_four_progress);
        visitorFourSubmit = (Button) findViewById(R.id.visitor_four_submit);

        // Created before the stored visitor count is read, because SharedPref supplies that value.
        sharedPref = new SharedPref();

        internetConnectionLayout = findViewById(R.id.internet_connection_layout);
        retryConnectionButton = findViewById(R.id.retry_connection_btn);
        datalayout = findViewById(R.id.datalayout);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        date = sdf.format(new Date());


        // Error labels and the spinner start hidden. They appear only after a failed validation or
        // while a request is running.
        errorFourName.setVisibility(View.GONE);
        errorFourMobile.setVisibility(View.GONE);
        visitorFourProgress.setVisibility(View.GONE);

        noOfVisitors = sharedPref.getNumber(AdditionalVisitorFour.this);
        sessionManager = new SessionManager(this);

        // The stored count is compared as text, so only exactly "5" gives "Submit" and any other
        // value gives "Next". Both labels run the same validation and add request on click.
        if(!noOfVisitors.equals("5"))
        {
            visitorFourSubmit.setText("Next");
        }
        else
        {
            visitorFourSubmit.setText("Submit");
        }


        // Retry only re-checks connectivity and swaps the two layouts. It does not resend any
        // request.
        retryConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {
                    internetConnectionLayout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internetConnectionLayout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        visitorFourSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check visitor four validation
                validateVisitorFour();
            }
        });
    }

    /**
     * Returns true only when there is an active network that reports itself connected. Any
     * exception while reading the service gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager
                    conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each field is checked on its trimmed text, so a value of only spaces is refused. The saved
     * values are trimmed too.
     */
    public void validateVisitorFour() {
        boolean valid = true;

        //Name
        if (editFourName.getText().toString().trim().isEmpty()) {
            errorFourName.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            errorFourName.setVisibility(View.GONE);
            valid = true;
        }
        //Mobile
        if (editFourMobile.getText().toString().trim().isEmpty()) {
            errorFourMobile.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            errorFourMobile.setVisibility(View.GONE);
        }

        // The name check sets valid and the mobile check can only clear it, so both fields must be
        // non-empty. Example: name "A" and mobile " " trim to "A" and "", so valid ends false and
        // no request is sent.
        if (valid) {
            //get all data from the fields
            visitorFourName = editFourName.getText().toString().trim();
            visitorFourMobile = editFourMobile.getText().toString().trim();

            addVisitorFour();
        }
    }

    public void addVisitorFour() {
        // Submit is disabled so a second tap cannot queue a duplicate add while this one is
        // pending. Both the success and error handlers turn it back on.
        visitorFourProgress.setVisibility(View.VISIBLE);
        visitorFourSubmit.setEnabled(false);

        // Ids are read here, before queuing, so the getParams below sends the values stored at
        // this moment.
        visitorId = sharedPref.getVisitorId(getApplicationContext());
        appointmentId = sharedPref.getAppointmentId(getApplicationContext());
        Log.e("AddVisitorFour ","URL: " +APIURLs.ADD_VISITORS);
        StringRequest req = new StringRequest(Request.Method.POST, APIURLs.ADD_VISITORS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, "AddVisitorFour: " + response);

                        visitorFourProgress.setVisibility(View.GONE);
                        visitorFourSubmit.setEnabled(true);

                        // The whole response body is stored through setVisitorOneID before the
                        // passcode request starts.
                        sharedPref.setVisitorOneID(getApplicationContext(), response);

                        generatePasscode();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                visitorFourProgress.setVisibility(View.GONE);
                visitorFourSubmit.setEnabled(true);
                // An empty message means no toast. A ServerError leaves it empty and reports the
                // problem under the mobile field instead.
                String message = "";
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof ServerError) {
                    // This replaces the label's text. A later valid submit hides the label but
                    // does not restore the earlier text.
                    errorFourMobile.setText("Mobile already used in this appointment");
                    errorFourMobile.setVisibility(View.VISIBLE);
                } else if (volleyError instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (volleyError instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("ttttttt","onErrorResponse: " + volleyError.toString());
                if(!message.isEmpty()) {
                    Toast.makeText(AdditionalVisitorFour.this, message, Toast.LENGTH_SHORT).show();
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visitor_id", visitorId);
                params.put("mobile_number", visitorFourMobile);
                params.put("name", visitorFourName);
                params.put("visitor_appointment_id", appointmentId);

                Log.e(TAG, "AddVisitorFOUR params: " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_KEY","1234567890123456789012345678901234567890");
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };

        RequestQueue rq = SharedPref.requestQueue(this);
        // Caching is turned off so each send reaches the server rather than being answered from a
        // cached response.
        req.setShouldCache(false);
        rq.add(req);
    }

    /**
     * Called after a successful add or after the drop-visitor form. It re-reads the ids so both
     * paths send what is currently stored.
     */
    public void generatePasscode() {
        // The spinner is shown, but submit is not disabled here. On the add path it was already
        // re-enabled before this call.
        visitorFourProgress.setVisibility(View.VISIBLE);

        Log.e(TAG, "URL: " + APIURLs.GENERATE_PASSCODE);

        // The user id is read once and made final so the anonymous getParams can use it.
        final String userid = sessionManager.getUserDetails().get("userid");
        visitorId = sharedPref.getVisitorId(AdditionalVisitorFour.this);
        Log.d("appointmentVisitorId", visitorId);
        appointmentId = sharedPref.getAppointmentId(AdditionalVisitorFour.this);
        Log.d("appointmentVisitorId", appointmentId);

        StringRequest req = new StringRequest(Request.Method.PUT, APIURLs.GENERATE_PASSCODE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        visitorFourProgress.setVisibility(View.GONE);
                        Log.e(TAG, "generate passcode: received");

                        // The response is stored first and then read back for the dialog text, so
                        // the message shows exactly what was saved as the passcode.
                        sharedPref.setPasscode(AdditionalVisitorFour.this, response);
                        //popup to go to home page
                        final SweetAlertDialog alertDialog = new SweetAlertDialog(AdditionalVisitorFour.this, SweetAlertDialog.SUCCESS_TYPE);
                        alertDialog.setTitleText("Appointment Created");
                        alertDialog.setContentText("Congratulations visitor's appointment has been created successfully.\nVisitor's Passcode is sent as email and message\n" + sharedPref.getPasscode(AdditionalVisitorFour.this));
                        alertDialog.show();
                        // With cancel turned off, the only way out of this dialog is the OK button
                        // below.
                        alertDialog.setCancelable(false);
                        // The button is looked up after show(), once the dialog's layout exists,
                        // and is recoloured to the app's primary colour.
                        Button okButton = (Button) alertDialog.findViewById(R.id.confirm_button);
                        okButton.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorFour.this, R.color.colorPrimary));
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // finish() removes this screen, so going back from the home screen
                                // does not return to this form.
                                Intent intent = new Intent(AdditionalVisitorFour.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                visitorFourProgress.setVisibility(View.GONE);
                // On failure the user stays on this screen with no automatic retry. Another submit
                // or drop action starts the flow again.
                String message = "";
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (volleyError instanceof AuthFailureError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof ParseError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof NoConnectionError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof TimeoutError) {
                    message = "Connection Timeout! Please check your internet connection";
                }

                Log.e("vform", "onErrorResponse: " + volleyError.toString());
                if(!message.isEmpty()) {
                    Toast.makeText(AdditionalVisitorFour.this, message, Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visitor_id", visitorId);
                params.put("visitor_appointment_id", appointmentId);
                params.put("user_id", userid);

                Log.d(TAG, "generate_passcode params:"+params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        RequestQueue rq = SharedPref.requestQueue(this);
        req.setShouldCache(false);
        rq.add(req);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dropadditionalvisitormenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home case breaks and then falls to the superclass result. The drop case returns
        // true, which marks the item as handled.
        switch (id)
        {
            case android.R.id.home:
                // The up arrow reuses the back-press confirmation instead of closing the screen
                // directly.
                onBackPressed();
                break;
            case R.id.action_dropadditinalvisitor:
                // Only the OK button gets a listener. It dismisses the dialog before the form
                // request starts.
                final SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

                alertDialog.setContentText("Do you want to drop additional visitor and proceed?");
                alertDialog.show();
                Button okButton = (Button) alertDialog.findViewById(R.id.confirm_button);
                okButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // visitorForm asks for the passcode once the server has taken the form.
                        visitorForm();
                    }
                });
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        final SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

        alertDialog.setContentText("Are you sure you want to drop the additional visitors?");
        alertDialog.show();
        Button okButton = (Button) alertDialog.findViewById(R.id.confirm_button);
        okButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(AdditionalVisitorFour.this, AppointmentPurpose.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void visitorForm() {
        Log.e(TAG, "URL: " + APIURLs.Create_visitor_Form2);

        // Every value is copied into a final local because the anonymous request class reads it
        // later. The local appointmentId hides the field of the same name.
        final String purpose = sharedPref.getPurpose(getApplicationContext());
        Log.d("purpose", sharedPref.getPurpose(getApplicationContext()));
        final String appointmentId = sharedPref.getAppointmentId(getApplicationContext());
        Log.d("appointmentId", sharedPref.getAppointmentId(getApplicationContext()));
        final String appointmentVisitorId = sharedPref.getVisitorId(getApplicationContext());
        final String appointmentDepartment = sharedPref.getDepartmentId(getApplicationContext());
        Log.d("appointmentDepartment", sharedPref.getDepartmentId(getApplicationContext()));
        final String appointmentContactName = sharedPref.getContactName(getApplicationContext());

        final String appointmentDate = sharedPref.getDate(getApplicationContext());
        Log.d("appointmentDate", sharedPref.getDate(getApplicationContext()));

        final String appointmentTime = sharedPref.getAppointmentTime(getApplicationContext());
        Log.d("appointmentTime", sharedPref.getAppointmentTime(getApplicationContext()));

        // The stored date and time are joined with one space and sent together as
        // appointment_date.
        final String appointmentDateTime = appointmentDate + " " + appointmentTime;
        Log.d("appointmentDate", appointmentDateTime);


        StringRequest req = new StringRequest(Request.Method.POST, APIURLs.Create_visitor_Form2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Nothing is stored; the passcode request moves the flow on.
                        Log.e(TAG, "Create_visitor_form2: " + response);
                        generatePasscode();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No spinner was shown for this request, so this handler only builds the toast
                // message.
                String message = "";
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (volleyError instanceof AuthFailureError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof ParseError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof NoConnectionError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof TimeoutError) {
                    message = "Connection Timeout! Please check your internet connection";
                }

                Log.e("vform", "onErrorResponse: " + volleyError.toString());
                if(!message.isEmpty()) {
                    Toast.makeText(AdditionalVisitorFour.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("visitor_id", appointmentVisitorId);
                // The visitor count sent here is always "4". It is not taken from noOfVisitors.
                params.put("no_of_visitor", "4");
                params.put("contact_name", appointmentContactName);
                params.put("purpose_of_the_visit", purpose);
                params.put("department", appointmentDepartment);
                params.put("visitor_appointment_id", appointmentId);
                params.put("appointment_date", appointmentDateTime);
                Log.d("purParams", "Create_visitor_forms1 params:"+params.toString());

                return params;

            }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
            params.put("Content-Type", "application/x-www-form-urlencoded");

            return params;
        }
    }

    ;

    // The request is built above and queued only here, so none of its callbacks can run before
    // this point.
    RequestQueue rq = SharedPref.requestQueue(this);
        req.setShouldCache(false);
        rq.add(req);

}


}
