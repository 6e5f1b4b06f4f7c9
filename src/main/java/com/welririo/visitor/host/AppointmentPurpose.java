/*
 * Tapping the date or time field opens a picker that fills it with dd-MM-yyyy or HH:mm:ss text.
 * Submit checks connectivity, then validatePurpose either shows per-field errors or saves the
 * values to SharedPref and calls visitorForm. visitorForm reads those values back, POSTs them and
 * stores the returned appointment id. For a count of "1", generatePasscode then PUTs the visitor,
 * appointment and user ids and shows the passcode. The offline layout replaces the form whenever
 * no network is found.
 */
package com.welririo.visitor.host;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Second step of an appointment: purpose, date, time and number of visitors. It creates the
 * appointment, then either generates the passcode (one visitor) or opens AdditionalVisitorOne.
 */
public class AppointmentPurpose extends AppCompatActivity {
    TextInputEditText inputEditPurpose;
    TextView textPurposeDate,textPurposeTime,errorPurpose,errorDate,errorTime;
    Spinner spinnerVisitors;
    Button buttonPurposeSubmit,retry_connection_btn;
    ProgressBar purposeProgress;
    RelativeLayout internet_connection_layout,datalayout;
    String TAG="AppointmentPurpose";
    SharedPref sharedPref;
    SessionManager sessionManager;
    /**
     * Request fields, filled from SharedPref just before each request is queued and read by
     * getParams when Volley builds the body.
     */
    String visitorId,noOfVisitors,contactName,purpose,departmentId,appointmentDateTime,appointmentId;
    /**
     * Spinner choices; the selected text becomes the visitor count, and only "1" goes straight on
     * to generatePasscode.
     */
    String[] visitors={"1","2","3","4","5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_purpose);
        inputEditPurpose=findViewById(R.id.input_edit_purpose);
        textPurposeDate=findViewById(R.id.text_purpose_date);
        textPurposeTime=findViewById(R.id.text_purpose_time);
        errorPurpose=findViewById(R.id.error_purpose);
        errorDate=findViewById(R.id.error_date);
        errorTime=findViewById(R.id.error_time);
        spinnerVisitors=findViewById(R.id.spinner_visitors);
        purposeProgress=findViewById(R.id.purpose_progress);
        buttonPurposeSubmit=findViewById(R.id.button_purpose_submit);
        internet_connection_layout=findViewById(R.id.internet_connection_layout);
        retry_connection_btn=findViewById(R.id.retry_connection_btn);
        datalayout=findViewById(R.id.datalayout);

        // Error labels and the progress bar start hidden; validatePurpose and the requests show
        // them.
        errorPurpose.setVisibility(View.GONE);
        errorDate.setVisibility(View.GONE);
        errorTime.setVisibility(View.GONE);
        purposeProgress.setVisibility(View.GONE);
        sharedPref= new SharedPref();
        sessionManager=new SessionManager(AppointmentPurpose.this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, visitors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVisitors.setAdapter(adapter);

        textPurposeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(AppointmentPurpose.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar picked = Calendar.getInstance();
                                // The picker's month is zero-based like Calendar's, so the
                                // formatted text gets the right one-based month.
                                picked.set(year, monthOfYear, dayOfMonth);
                                // This text is what validatePurpose checks and saves; it stays
                                // empty until a date is picked.
                                textPurposeDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(picked.getTime()));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        textPurposeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(AppointmentPurpose.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                Calendar picked = Calendar.getInstance();
                                // Only the hour and minute come from the picker, and the seconds
                                // are zeroed, so 14:05 is shown as 14:05:00.
                                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                picked.set(Calendar.MINUTE, minute);
                                picked.set(Calendar.SECOND, 0);
                                textPurposeTime.setText(new SimpleDateFormat("HH:mm:ss").format(picked.getTime()));
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });

        buttonPurposeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // validatePurpose runs first and may start the request; the form layout is
                    // shown either way so its error labels are visible.
                    validatePurpose();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    // The keyboard is hidden before the offline layout replaces the form; with no
                    // focused view there is nothing to hide.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getWindow().getCurrentFocus();
                    if (focused != null) {
                        imm.hideSoftInputFromWindow(focused.getWindowToken(),0);
                    }
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
        // Retry only swaps the layouts back; the user presses submit again to send anything.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * True only for an active, connected network; any exception during the lookup is swallowed and
     * reported as offline.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }

    /**
     * Checks all three fields without stopping at the first, so every missing one shows its error
     * at once. Only emptiness is checked, so a purpose made of spaces passes.
     */
    public void validatePurpose(){
        boolean allValid=true;
        if (inputEditPurpose.getText().toString().isEmpty()){
            errorPurpose.setVisibility(View.VISIBLE);
            allValid=false;
        }
        else {
            errorPurpose.setVisibility(View.GONE);
        }
        if (textPurposeDate.getText().toString().isEmpty()){
            errorDate.setVisibility(View.VISIBLE);
            allValid=false;
        }
        else {
            errorDate.setVisibility(View.GONE);
        }
        if (textPurposeTime.getText().toString().isEmpty()){
            errorTime.setVisibility(View.VISIBLE);
            allValid=false;
        }
        else {
            errorTime.setVisibility(View.GONE);
        }
        if (allValid){
            // The values go to SharedPref before visitorForm runs, because visitorForm reads them
            // back from there rather than from the views.
            sharedPref.setPurpose(this,inputEditPurpose.getText().toString());
            sharedPref.setDate(this,textPurposeDate.getText().toString());
            sharedPref.setAppointmentTime(this,textPurposeTime.getText().toString());
            // The adapter holds five items and a spinner selects its first item by default, so the
            // count is one of "1" to "5".
            sharedPref.setNumber(this,spinnerVisitors.getSelectedItem().toString());
            visitorForm();
        }
    }

    private void visitorForm(){
        // The progress bar stays visible until one of the listeners hides it.
        purposeProgress.setVisibility(View.VISIBLE);
        Log.e(TAG,"URL: "+APIURLs.Create_visitor_Form2);
        visitorId=sharedPref.getVisitorId(this);
        noOfVisitors=sharedPref.getNumber(this);
        contactName=sharedPref.getContactName(this);
        purpose=sharedPref.getPurpose(this);
        departmentId=sharedPref.getDepartmentId(this);
        // Date and time are joined with a space, giving dd-MM-yyyy HH:mm:ss as the pickers produce
        // them.
        appointmentDateTime=sharedPref.getDate(this)+" "+sharedPref.getAppointmentTime(this);
        StringRequest visitorform = new StringRequest(Request.Method.POST, APIURLs.Create_visitor_Form2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        purposeProgress.setVisibility(View.GONE);
                        Log.e(TAG,"Create_visitor_form2: "+response);
                        // Strips one leading and one trailing double quote, so a JSON-quoted "57"
                        // is stored as 57; an unquoted body passes unchanged.
                        String unquotedId=response.replaceAll("^\"|\"$", "");
                        // generatePasscode reads the appointment id back from SharedPref, so it
                        // must be saved first.
                        sharedPref.setAppointmentId(AppointmentPurpose.this,unquotedId);
                        // noOfVisitors was read when the request was built, so a later spinner
                        // change does not affect this choice.
                        if (noOfVisitors.equals("1")) {
                            generatePasscode();
                        } else {
                            Intent in = new Intent(AppointmentPurpose.this, AdditionalVisitorOne.class);
                            // This activity is not finished, so it stays on the back stack.
                            startActivity(in);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                purposeProgress.setVisibility(View.GONE);
                String errorMessage = "";
                // The checks run top to bottom, and the first matching type decides the message.
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to internet....Please check your internet connection";
                } else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                    // For a ServerError, the server's own text, found by HomeActivity.trimMessage
                    // under the key "message", replaces the default when present.
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        String trimmedMessage = HomeActivity.trimMessage(new String(response.data), "message");
                        if (trimmedMessage != null) {
                            errorMessage = trimmedMessage;
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    errorMessage = "Cannot connect to internet....Please check your internet connection";
                } else if (error instanceof ParseError) {
                    errorMessage = "Cannot connect to internet....Please check your internet connection";
                } else if (error instanceof NoConnectionError) {
                    errorMessage = "Cannot connect to internet....Please check your internet connection";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection Timeout! Please check your internet connection";
                }
                Log.e("vform", "onErrorResponse: " + error.toString());
                // Error types not listed keep the empty message, and then no toast is shown.
                if (!errorMessage.isEmpty()) {
                    Toast.makeText(AppointmentPurpose.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields whose names differ from the local ones: departmentId goes
                // out as department and the joined date-time as appointment_date.
                Map<String, String> params = new HashMap<>();
                params.put("visitor_id", visitorId);
                params.put("no_of_visitor", noOfVisitors);
                params.put("contact_name", contactName);
                params.put("purpose_of_the_visit", purpose);
                params.put("department", departmentId);
                params.put("appointment_date", appointmentDateTime);
                Log.d("purParams","Create_visitor_forms2 params:"+params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request in these activities sends this same fixed CLIENT_KEY header.
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The queue comes from SharedPref.requestQueue; Volley sends the request once it is added.
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        // Responses are not kept in Volley's cache, so each submit reaches the server.
        visitorform.setShouldCache(false);
        requestQueue.add(visitorform);
    }

    /**
     * Reads the logged-in user's id from SessionManager and the visitor and appointment ids from
     * SharedPref, then PUTs all three.
     */
    public void generatePasscode(){
        purposeProgress.setVisibility(View.VISIBLE);
        Log.e(TAG,"URL: " +APIURLs.GENERATE_PASSCODE);
        HashMap<String,String> userDetails= sessionManager.getUserDetails();
        // userid is final so that the anonymous getParams can read it.
        final String userid = userDetails.get("userid");
        visitorId=sharedPref.getVisitorId(AppointmentPurpose.this);
        appointmentId=sharedPref.getAppointmentId(AppointmentPurpose.this);

        StringRequest stringRequest=new StringRequest(Request.Method.PUT, APIURLs.GENERATE_PASSCODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                purposeProgress.setVisibility(View.GONE);
                Log.e(TAG,"generate passcode: received");
                // The raw response body is saved as the passcode and read back for the dialog
                // text.
                sharedPref.setPasscode(AppointmentPurpose.this,response);

                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(AppointmentPurpose.this, SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText("Appointment Created");
                sweetAlertDialog.setContentText("Congratulations visitor's appointment has been created successfully.\nVisitor's Passcode is sent as email and message"+"\n"+sharedPref.getPasscode(AppointmentPurpose.this));
                sweetAlertDialog.show();
                // Not cancelable, so the only way out of the dialog is the confirm button.
                sweetAlertDialog.setCancelable(false);
                // The confirm button is looked up after show(), once the dialog's views exist, and
                // is given the app's primary colour.
                Button button=(Button)sweetAlertDialog.findViewById(R.id.confirm_button);
                button.setBackgroundColor(ContextCompat.getColor(AppointmentPurpose.this,R.color.colorPrimary));
                // This listener replaces the dialog's own confirm handling: it opens HomeActivity
                // and finishes this activity.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(AppointmentPurpose.this,HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                purposeProgress.setVisibility(View.GONE);
                String errorMessage="";
                if(error instanceof NetworkError){
                    errorMessage="Cannot connect to internet....Please check your internet connection";
                }
                else if(error instanceof ServerError){
                    // A ServerError keeps an empty message here, so no toast is shown for it.
                    errorMessage="";
                }
                else if(error instanceof AuthFailureError){
                    errorMessage="Cannot connect to internet....Please check your internet connection";
                }
                else if(error instanceof ParseError){
                    errorMessage="Cannot connect to internet....Please check your internet connection";
                }
                else if(error instanceof NoConnectionError){
                    errorMessage="Cannot connect to internet....Please check your internet connection";
                }
                else if(error instanceof TimeoutError){
                    errorMessage="Connection Timeout! Please check your internet connection";
                }
                Log.e("vform", "onErrorResponse: "+error.toString() );
                if(!errorMessage.isEmpty()){
                    Toast.makeText(AppointmentPurpose.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("visitor_id",visitorId);
                params.put("visitor_appointment_id",appointmentId);
                params.put("user_id",userid);
                Log.d(TAG,"generate_passcode params:"+params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("CLIENT_KEY","1234567890123456789012345678901234567890");
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // Uses the same queue source and no-cache setting as visitorForm.
        RequestQueue requestQueue= SharedPref.requestQueue(AppointmentPurpose.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
