/*
 * Collects the name and mobile number of one additional visitor for an appointment whose IDs
 * earlier screens stored in SharedPref, and posts them to the add-visitors endpoint. Tapping
 * submit runs validateVisitorOne, which saves the trimmed inputs into fields and calls
 * addVisitorONE. Its success handler stores the response as the visitor-one ID, then either calls
 * generatePasscode or opens AdditionalVisitorTwo, depending on the visitor count read in onCreate.
 * The action-bar drop item takes a different path: visitorForm posts the appointment form with one
 * visitor and then calls generatePasscode, whose success dialog leads to HomeActivity. Every
 * request goes through the queue from SharedPref.requestQueue with the same two headers and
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdditionalVisitorOne extends AppCompatActivity {
    /**
     * Only some log calls use this tag; the others pass their own literal tags.
     */
    private static final String TAG = "VisitorDetailsOne";

    SharedPref sharedPref;
    TextInputLayout inputOneName,inputOneMobile;
    TextInputEditText editOneName,editOneMobile;
    TextView errorOneName,errorOneMobile;
    ProgressBar visitorOneProgress;
    Button visitorOneSubmit,retryConnectionButton;

    RelativeLayout internetConnectionLayout,datalayout;

    /**
     * visitorId and appointmentId are re-read from SharedPref just before each request.
     * visitorOneName and visitorOneMobile are set only by validateVisitorOne, after both checks
     * pass, and getParams reads them when Volley builds the request body.
     */
    String visitorId,visitorOneName,visitorOneMobile;
    /**
     * noOfVisitors is read once in onCreate and compared as text. A value of "2" makes this screen
     * the last one: the button says Submit and a successful add goes straight to generatePasscode.
     */
    String noOfVisitors,appointmentId,date;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_visitor_one);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home and is handled like the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        inputOneName=(TextInputLayout)findViewById(R.id.input_one_name);
        inputOneMobile=(TextInputLayout)findViewById(R.id.input_one_mobile);

        editOneName=(TextInputEditText)findViewById(R.id.edit_one_name);
        editOneMobile=(TextInputEditText)findViewById(R.id.edit_one_mobile);

        errorOneName=(TextView)findViewById(R.id.error_one_name);
        errorOneMobile=(TextView)findViewById(R.id.error_one_mobile);

        visitorOneProgress=(ProgressBar)findViewById(R.id.visitor_one_progress);
        visitorOneSubmit=(Button)findViewById(R.id.visitor_one_submit);

        sharedPref=new SharedPref();

        internetConnectionLayout=(RelativeLayout)findViewById(R.id.internet_connection_layout);
        retryConnectionButton=(Button)findViewById(R.id.retry_connection_btn);
        datalayout=(RelativeLayout)findViewById(R.id.datalayout);

        // Both error labels and the progress bar start hidden; the validation code and the request
        // callbacks show and hide them from here on.
        errorOneName.setVisibility(View.GONE);
        errorOneMobile.setVisibility(View.GONE);
        visitorOneProgress.setVisibility(View.GONE);

        // Today's date is formatted with the day first, then month, then four-digit year.
        // visitorForm declares its own local date, read from SharedPref, which hides this field
        // there.
        date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        sessionManager=new SessionManager(AdditionalVisitorOne.this);

        // getNumber returns a String, so the comparisons below use equals with the text "2" rather
        // than a number.
        noOfVisitors=sharedPref.getNumber(AdditionalVisitorOne.this);

        // Any value other than "2" gets the Next label, which matches the success branch in
        // addVisitorONE that opens AdditionalVisitorTwo.
        if (!noOfVisitors.equals("2")){
            visitorOneSubmit.setText("Next");
        }
        else {
            visitorOneSubmit.setText("Submit");
        }

        // Retry only re-checks connectivity and swaps which layout is visible; it sends no
        // request.
        retryConnectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkAvailable()){
                    internetConnectionLayout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                }
                else {
                    internetConnectionLayout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        // The click only validates; a request is sent from validateVisitorOne, and only when both
        // fields pass.
        visitorOneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateVisitorOne();
            }
        });



    }

    /**
     * Returns true only when an active network exists and reports itself connected. If the
     * connectivity lookup throws, the exception is caught and the method returns false.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                available= true;
            }
            else{
                available= false;
            }
        }
        catch (Exception e){
            return available;

        }

        return available;


    }

    public void validateVisitorOne(){

        // 1 while every required field is filled in
        int valid = 1;

        // The name check sets valid to either 1 or 0, and the mobile check can only lower it to 0.
        // After both checks, valid is therefore 1 only when both fields hold non-blank text.
        if(editOneName.getText().toString().trim().isEmpty()) {
            errorOneName.setVisibility(View.VISIBLE);
            valid = 0;
        }
        else {
            errorOneName.setVisibility(View.GONE);
            valid = 1;
        }

        // Emptiness is tested on the trimmed text, so a value made only of spaces is refused.
        if(editOneMobile.getText().toString().trim().isEmpty()) {
            // Each error label is toggled on its own, so both messages appear together when both
            // fields are blank.
            errorOneMobile.setVisibility(View.VISIBLE);
            valid = 0;
        }
        else {
            errorOneMobile.setVisibility(View.GONE);
        }

        if(valid!=0){
            // The values are stored trimmed, so getParams sends them without surrounding spaces;
            // for example " abc " is sent as "abc".
            visitorOneName=editOneName.getText().toString().trim();
            visitorOneMobile=editOneMobile.getText().toString().trim();


            addVisitorONE();
        }
    }

    /**
     * The progress bar is shown and submit is disabled so a second tap cannot queue another add
     * while this one is pending; both the success and the error listener enable the button again.
     */
    public void addVisitorONE(){
        visitorOneProgress.setVisibility(View.VISIBLE);
        visitorOneSubmit.setEnabled(false);

        // The IDs are read from SharedPref at send time, so they are whatever earlier screens
        // stored there.
        visitorId=sharedPref.getVisitorId(getApplicationContext());
        appointmentId=sharedPref.getAppointmentId(getApplicationContext());
        Log.e("AddVisitorOne ","URL: "+APIURLs.ADD_VISITORS );
        StringRequest stringRequest=new StringRequest(Request.Method.POST, APIURLs.ADD_VISITORS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e(TAG,"AddVisitorOne: "+response);
                visitorOneProgress.setVisibility(View.GONE);
                visitorOneSubmit.setEnabled(true);

                // The raw response body is stored as the visitor-one ID without any parsing.
                sharedPref.setVisitorOneID(getApplicationContext(),response);

                // Progress is already hidden and submit re-enabled before this branch.
                // generatePasscode shows progress again but does not disable the button.
                if(noOfVisitors.equals("2")){
                    generatePasscode();
                }
                else {
                    Intent intent=new Intent(AdditionalVisitorOne.this,AdditionalVisitorTwo.class);
                    startActivity(intent);
                }



            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                visitorOneProgress.setVisibility(View.GONE);
                visitorOneSubmit.setEnabled(true);

                // An empty errorMessage means no toast is shown. The ServerError branch leaves it
                // empty and reports the problem under the mobile field instead.
                String errorMessage="";
                if(error instanceof NetworkError){
                    errorMessage="Cannot connect to Internet...Please check your connection!";
                }
                else if(error instanceof ServerError){
                    errorMessage="";
                    errorOneMobile.setText("Mobile already used in this appointment");
                    errorOneMobile.setVisibility(View.VISIBLE);
                }
                else if(error instanceof AuthFailureError){
                    errorMessage="Cannot connect to Internet...Please check your connection!";
                }
                else if(error instanceof ParseError){
                    errorMessage="Parsing error! Please try again after some time!!";
                }
                else if(error instanceof NoConnectionError){
                    errorMessage="Cannot connect to Internet...Please check your connection!";
                }
                else if(error instanceof TimeoutError){
                    errorMessage="Connection TimeOut! Please check your internet connection.";
                }
                Log.e("ttttttt", "onErrorResponse: "+error.toString() );
                if(!errorMessage.isEmpty()){
                    Toast.makeText(AdditionalVisitorOne.this, errorMessage, Toast.LENGTH_SHORT).show();
                }

            }
        }){
            // Volley calls getParams when it encodes the form body, so it sends the field values
            // as they are at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("visitor_id",visitorId);
                params.put("mobile_number",visitorOneMobile);
                params.put("name",visitorOneName);
                params.put("visitor_appointment_id",appointmentId);
                Log.e(TAG,"AddVisitorOne params: "+params.toString());
                return params;
            }

            // All three requests in this class send the same headers; the Content-Type matches the
            // form encoding that Volley applies to getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("CLIENT_KEY","1234567890123456789012345678901234567890");
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

        };

        // The queue comes from SharedPref.requestQueue. Turning caching off means no cached
        // response is used, so each submit reaches the server.
        RequestQueue requestQueue= SharedPref.requestQueue(AdditionalVisitorOne.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends a PUT with the visitor, appointment and user IDs. It is called from addVisitorONE's
     * success handler when the count is "2", and from visitorForm's success handler.
     */
    public void generatePasscode(){
        visitorOneProgress.setVisibility(View.VISIBLE);
        Log.e(TAG,"URL: " +APIURLs.GENERATE_PASSCODE);


        // The user ID comes from the session's details map under the key "userid".
        HashMap<String,String> userDetails= sessionManager.getUserDetails();
        // The variable is final so the anonymous getParams below can capture it.
        final String userid      =   userDetails.get("userid");

        visitorId=sharedPref.getVisitorId(AdditionalVisitorOne.this);
        Log.d("appointmentVisitorId", visitorId);
        appointmentId=sharedPref.getAppointmentId(AdditionalVisitorOne.this);
        Log.d("appointmentVisitorId", appointmentId);

        StringRequest stringRequest=new StringRequest(Request.Method.PUT, APIURLs.GENERATE_PASSCODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                visitorOneProgress.setVisibility(View.GONE);
                Log.e(TAG,"generate passcode: received");
                // The response is stored as the passcode and then read back through getPasscode,
                // so the dialog shows whatever getPasscode returns.
                sharedPref.setPasscode(AdditionalVisitorOne.this,response);

                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(AdditionalVisitorOne.this, SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText("Appointment Created");
                sweetAlertDialog.setContentText("Congratulations visitor's appointment has been created successfully.\nVisitor's Passcode is sent as email and message"+"\n"+sharedPref.getPasscode(AdditionalVisitorOne.this));
                sweetAlertDialog.show();
                // With the dialog not cancelable, back presses and outside taps do not close it;
                // it is left through the confirm button.
                sweetAlertDialog.setCancelable(false);
                // The library's confirm button is looked up by id so it can be recoloured and
                // given a new click handler. That handler opens HomeActivity and finishes this
                // activity.
                Button button=(Button)sweetAlertDialog.findViewById(R.id.confirm_button);
                button.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorOne.this,R.color.colorPrimary));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(AdditionalVisitorOne.this,HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                visitorOneProgress.setVisibility(View.GONE);

                // The errors are mapped the same way as in addVisitorONE, except that a
                // ServerError here becomes a toast. This handler does not touch the submit button.
                String errorMessage="";
                if(error instanceof NetworkError){
                    errorMessage="Cannot connect to internet....Please check your internet connection";
                }
                else if(error instanceof ServerError){
                    errorMessage="The server could not be found. Please try again after some time!!";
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
                    Toast.makeText(AdditionalVisitorOne.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }){
            // getParams declares AuthFailureError to match the signature of the Volley Request
            // method it overrides.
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

        RequestQueue requestQueue= SharedPref.requestQueue(AdditionalVisitorOne.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back does not finish the activity by itself. Only the
        // dialog's confirm button leaves, by starting AppointmentPurpose and finishing this
        // activity.
        final SweetAlertDialog dialog=new SweetAlertDialog(AdditionalVisitorOne.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setContentText("Are you sure you want to drop the additional visitors?");
        dialog.show();
        Button button=(Button)dialog.findViewById(R.id.confirm_button);
        button.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorOne.this,R.color.colorPrimary));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(AdditionalVisitorOne.this,AppointmentPurpose.class);
                startActivity(intent);
                AdditionalVisitorOne.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dropadditionalvisitormenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()){
            // The home case calls onBackPressed and then falls through to return super's result.
            // The drop case returns true directly.
            case android.R.id.home: onBackPressed();
            break;
            case R.id.action_dropadditinalvisitor:
                // Confirming dismisses the dialog before visitorForm sends its request.
                final SweetAlertDialog dialog=new SweetAlertDialog(AdditionalVisitorOne.this, SweetAlertDialog.WARNING_TYPE);
                dialog.setContentText("Do you want to drop additional visitor and proceed?");
                dialog.show();
                Button button=(Button)dialog.findViewById(R.id.confirm_button);
                button.setBackgroundColor(ContextCompat.getColor(AdditionalVisitorOne.this,R.color.colorPrimary));


                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // visitorForm asks for the passcode once the server has taken the form.
                        visitorForm();
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the appointment form from values earlier screens stored in SharedPref and posts it.
     * No progress bar is shown here, and errors only produce a toast.
     */
    private void visitorForm() {
        // These locals hide the fields of the same names. Each is assigned once, which lets the
        // anonymous getParams capture them.
        String appointmentId,appointmentVisitorId,appointmentDepartmentId,appointmentDateTime;
        Log.e(TAG,"URL: " +APIURLs.Create_visitor_Form2);

        String appointmentPurpose=sharedPref.getPurpose(getApplicationContext());
        Log.d("purpose", sharedPref.getPurpose(getApplicationContext()));

        appointmentId=sharedPref.getAppointmentId(getApplicationContext());
        Log.d("appointmentId", sharedPref.getAppointmentId(getApplicationContext()));

        appointmentVisitorId=sharedPref.getVisitorId(getApplicationContext());

        appointmentDepartmentId=sharedPref.getDepartmentId(getApplicationContext());
        Log.d("appointmentDepartment", sharedPref.getDepartmentId(getApplicationContext()));

        String appointmentContactName=sharedPref.getContactName(getApplicationContext());

        // This local date hides the field set in onCreate, so the date sent is the one stored in
        // SharedPref, not today's.
        String date=sharedPref.getDate(getApplicationContext());
        Log.d("appointmentDate", sharedPref.getDate(getApplicationContext()));
        String time=sharedPref.getAppointmentTime(getApplicationContext());
        Log.d("appointmentTime",sharedPref.getAppointmentTime(getApplicationContext()));
        // The date and time are joined with one space; for example, a date "d" and a time "t" are
        // sent as "d t".
        appointmentDateTime=date+" "+time;
        Log.d("appointmentDate",appointmentDateTime);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, APIURLs.Create_visitor_Form2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e(TAG,"Create_visitor_form2: "+response);
                // The response body is only logged; the form's acceptance is taken from reaching
                // this listener.
                generatePasscode();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // These messages and their mapping are the same as in generatePasscode's error
                // handler.
                String errorMessage="";
                if(error instanceof NetworkError){
                    errorMessage="Cannot connect to internet....Please check your internet connection";
                }
                else if(error instanceof ServerError){
                    errorMessage="The server could not be found. Please try again after some time!!";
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
                    Toast.makeText(AdditionalVisitorOne.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("visitor_id",appointmentVisitorId);
                // no_of_visitor is always sent as "1", whatever value noOfVisitors read in
                // onCreate.
                params.put("no_of_visitor","1");
                params.put("contact_name",appointmentContactName);
                params.put("purpose_of_the_visit",appointmentPurpose);
                params.put("department",appointmentDepartmentId);
                params.put("visitor_appointment_id",appointmentId);
                params.put("appointment_date",appointmentDateTime);


                Log.d("purParams","Create_visitor_forms1 params:"+params.toString());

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

        RequestQueue requestQueue= SharedPref.requestQueue(AdditionalVisitorOne.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
