/*
 * Collects a visitor's name, mobile number, email and address, saves them through SharedPref and
 * posts them to the create-visitor endpoint, then opens AppointmentPurpose. Typing at least ten
 * characters into the mobile field starts a GET lookup (loadDetails) that stores any matching
 * visitor in SharedPref and copies it into the form. The Next button checks connectivity, then
 * validateAppointment saves the fields to SharedPref before visitorForm reads them back and sends
 * the POST. SharedPref is the shared state between these steps, and a visitor id left there by the
 * lookup is sent along with the POST. Back and the cancel menu item both return to HomeActivity.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.welririo.visitor.host.APIandSharedPref.SharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateAppointment extends AppCompatActivity {
    TextInputEditText inputEditName,inputEditMobile,inputEditEmail,inputEditAddress;
    Button buttonCreateNext,retry_connection_btn;
    ProgressBar createProgress;
    /**
     * Inline error labels are hidden in onCreate and shown or hidden again by validateAppointment
     * on each Next press.
     */
    TextView errorName,errorMobile,errorEmail,errorAddress;
    RelativeLayout internet_connection_layout,datalayout;
    TextInputLayout inputLayoutName,inputLayoutMobile,inputLayoutEmail,inputLayoutAddress;
    String TAG="CreateAppointment";
    SharedPref sharedPref;
    /**
     * Snapshots filled in by visitorForm, so that getParams, which Volley calls later on its own
     * schedule, sends the values read when the request was built.
     */
    String createName,createMobile,createEmail,createAddress;
    final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_appointment);
        inputLayoutName=findViewById(R.id.input_layout_name);
        inputLayoutMobile=findViewById(R.id.input_layout_mobile);
        inputLayoutEmail=findViewById(R.id.input_layout_email);
        inputLayoutAddress=findViewById(R.id.input_layout_address);
        inputEditName=findViewById(R.id.input_edit_name);
        inputEditMobile=findViewById(R.id.input_edit_mobile);
        inputEditEmail=findViewById(R.id.input_edit_email);
        inputEditAddress=findViewById(R.id.input_edit_adddress);
        createProgress=findViewById(R.id.create_progress);
        errorName=findViewById(R.id.error_name);
        errorMobile=findViewById(R.id.error_mobile);
        errorEmail=findViewById(R.id.error_email);
        errorAddress=findViewById(R.id.error_address);
        buttonCreateNext=findViewById(R.id.button_create_next);
        internet_connection_layout=findViewById(R.id.internet_connection_layout);
        retry_connection_btn=findViewById(R.id.retry_connection_btn);
        datalayout=findViewById(R.id.datalayout);

        errorName.setVisibility(View.GONE);
        errorMobile.setVisibility(View.GONE);
        errorEmail.setVisibility(View.GONE);
        errorAddress.setVisibility(View.GONE);
        createProgress.setVisibility(View.GONE);
        sharedPref= new SharedPref();
        // From here on each edit of the mobile field can start a server lookup, so prefilling
        // happens while the user types rather than on submit.
        inputEditMobile.addTextChangedListener(mTextWatcher);

        buttonCreateNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and submission run only while a network is connected; otherwise the
                // form is swapped for the offline panel and nothing is saved or sent.
                if (isNetworkAvailable()) {
                    validateAppointment();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard can only be hidden through a window token from a focused view,
                    // so with no focus the hide step is skipped.
                    View focused = getWindow().getCurrentFocus();
                    if (focused != null) {
                        imm.hideSoftInputFromWindow(focused.getWindowToken(),0);
                    }
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only switches panels back when a connection exists; it does not submit, so
                // the user must press Next again.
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
     * Requests visitor details for the mobile number the watcher has just stored in SharedPref, so
     * that value must be set before this call. For example, 9876543210 builds the URL
     * loadVisitors?mobile_no=9876543210.
     */
    private void loadDetails() {
        try {
            String getDetails_url;
            getDetails_url = APIURLs.loadVisitors + "?mobile_no=" + sharedPref.getMobileNumber(getApplicationContext());
            Log.e(TAG,getDetails_url);
            StringRequest requestContactPersonList = new StringRequest(Request.Method.GET, getDetails_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, response);
                            JSONArray obj;
                            try {
                                obj = new JSONArray(response);
                                Log.e(TAG, String.valueOf(obj.length()));
                                // Each array element writes the same SharedPref keys and form
                                // fields, so if several visitors come back the last one wins, and
                                // an empty array leaves the form unchanged.
                                for (int i = 0; i < obj.length(); i++) {
                                    JSONObject c = obj.getJSONObject(i);
                                    sharedPref.setName(getApplicationContext(),c.getString("visitor_name"));
                                    sharedPref.setVisitorId(getApplicationContext(),c.getString("visitor_id"));
                                    sharedPref.setAddress(getApplicationContext(),c.getString("address"));
                                    sharedPref.setEmailID(getApplicationContext(),c.getString("email"));
                                    inputEditName.setText(""+ sharedPref.getName(getApplicationContext()));
                                    inputEditAddress.setText(""+sharedPref.getAddress(getApplicationContext()));
                                    inputEditEmail.setText(""+sharedPref.getEmailID(getApplicationContext()));
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any failure clears the stored name, email, address and visitor id.
                            // Otherwise details and an id from an earlier number would stay in
                            // SharedPref, and visitorForm would send that visitor_id with the new
                            // number.
                            String errorMessage = "";
                            sharedPref.setName(getApplicationContext(),"");
                            sharedPref.setEmailID(getApplicationContext(),"");
                            sharedPref.setAddress(getApplicationContext(),"");
                            sharedPref.setVisitorId(getApplicationContext(),"");
                            inputEditName.setText(""+sharedPref.getName(getApplicationContext()));
                            inputEditAddress.setText(""+sharedPref.getAddress(getApplicationContext()));
                            inputEditEmail.setText(""+sharedPref.getEmailID(getApplicationContext()));
                            // The first matching error type decides the message, so the order of
                            // these instanceof checks sets which text a subclass gets.
                            if (error instanceof NetworkError) {
                                errorMessage = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMessage = "The server could not be found. Please try again after some time!!";
                                Log.e("stackcheck1111", "3" + error.toString());
                                NetworkResponse response = error.networkResponse;
                                if (response != null) {
                                    Log.d("qqqqqqqqqqq", String.valueOf(response.statusCode));
                                    // Within a server error, a 404 status means the lookup found
                                    // no visitor for this number.
                                    if (response.statusCode == 404) {
                                        errorMessage = "No person found";
                                        Log.d("qqqqqq", " " + response.data);
                                    }
                                }
                            } else if (error instanceof AuthFailureError) {
                                errorMessage = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMessage = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMessage = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMessage = "Connection TimeOut! Please check your internet connection.";
                            }
                            Log.e("eeeee", "onErrorResponse: " + error.toString());
                            if (!errorMessage.isEmpty()) {
                            }
                        }

                    }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                    return headers;
                }
            };
            // Caching is turned off so that retyping the same number asks the server again rather
            // than reusing an earlier answer for the same URL.
            RequestQueue requestQueue = SharedPref.requestQueue(getApplicationContext());
            requestContactPersonList.setShouldCache(false);
            requestQueue.add(requestContactPersonList);
        } catch (Exception ex) {
            Log.d(TAG, "Exception in loadcontactpers():\n" + ex.getMessage());
        }
    }

    /**
     * Reports true only when there is an active network that says it is connected. A missing
     * network, or any exception while asking, yields false.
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
     * Name, mobile and address are required, and email is not checked. Mobile needs at least ten
     * characters with no upper limit: "12345" shows "Invalid mobile number", while an 11-digit
     * entry passes. An empty mobile shows the label with whatever text it already holds.
     */
    public void validateAppointment(){
        boolean allValid=true;
        if (inputEditName.getText().toString().isEmpty()){
            errorName.setVisibility(View.VISIBLE);
            allValid=false;
        }
        else {
            errorName.setVisibility(View.GONE);
        }
        if(inputEditMobile.getText().toString().isEmpty()){
            errorMobile.setVisibility(View.VISIBLE);
            allValid=false;
        }
        else if(inputEditMobile.getText().toString().length()>=10) {
            errorMobile.setVisibility(View.GONE);
        }
        else {
            errorMobile.setVisibility(View.VISIBLE);
            errorMobile.setText("Invalid mobile number");
            allValid=false;
        }
        if (inputEditAddress.getText().toString().isEmpty()){
            errorAddress.setVisibility(View.VISIBLE);
            allValid=false;
        }
        else {
            errorAddress.setVisibility(View.GONE);
        }
        // The values must reach SharedPref before visitorForm runs, because it reads them back
        // from there rather than from the fields.
        if (allValid){
            sharedPref.setName(this,inputEditName.getText().toString());
            Log.d("appName",sharedPref.getName(this));
            sharedPref.setMobileNumber(this,inputEditMobile.getText().toString());
            sharedPref.setEmailID(this,inputEditEmail.getText().toString());
            sharedPref.setName(this,inputEditName.getText().toString());
            sharedPref.setAddress(this,inputEditAddress.getText().toString());
            visitorForm();
        }
    }

    // Looks up an existing visitor once a full mobile number has been typed
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // Runs on every edit. Once the text is ten or more characters long, each further keystroke
        // starts another lookup: the 10th digit sends one request and an 11th sends a second. Text
        // made only of spaces is ignored by the trimmed check.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!inputEditMobile.getText().toString().trim().equals("")) {
                if (inputEditMobile.getText().toString().length() >= 10) {
                    sharedPref.setMobileNumber(getApplicationContext(), inputEditMobile.getText().toString().trim());
                    loadDetails();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Shows the spinner and posts the visitor as form fields. On success it saves the returned id
     * and moves to AppointmentPurpose; on failure it shows a toast.
     */
    private void visitorForm(){
        createProgress.setVisibility(View.VISIBLE);
        Log.e(TAG,"URL: "+APIURLs.Create_visitor_Form1);
        createName=sharedPref.getName(this);
        Log.d("getName",sharedPref.getName(this));
        createMobile=sharedPref.getMobileNumber(this);
        createEmail=sharedPref.getEmailID(this);
        createAddress=sharedPref.getAddress(this);
        StringRequest visitorform = new StringRequest(Request.Method.POST, APIURLs.Create_visitor_Form1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        createProgress.setVisibility(View.GONE);
                        // The id arrives as a bare string that may be quoted, so one leading and
                        // one trailing double quote are removed: "\"42\"" becomes 42. The result
                        // is stored as the visitor id for the next screens.
                        String unquotedId=response.replaceAll("^\"|\"$", "");
                        sharedPref.setVisitorId(CreateAppointment.this,unquotedId);
                        Log.e(TAG,"Create_visitor_form1: "+response);
                        Intent in = new Intent(CreateAppointment.this, AppointmentPurpose.class);
                        startActivity(in);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                createProgress.setVisibility(View.GONE);
                String errorMessage = "";
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to internet....Please check your internet connection";
                } else if (error instanceof ServerError) {
                    // Any server error is reported as a duplicate mobile number, whatever status
                    // code came back.
                    errorMessage = "Mobile number already exists!";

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
                // Only the error types mapped above produce a toast; any other VolleyError is
                // logged only.
                if (!errorMessage.isEmpty()) {
                    Toast.makeText(CreateAppointment.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("visitor_name", createName);
                params.put("mobile_number", createMobile);
                if (createEmail.isEmpty()) {
                    params.put("email", "");
                } else {
                    params.put("email", createEmail);
                }
                params.put("address", createAddress);
                if(!sharedPref.getVisitorId(getApplicationContext()).equals("")){
                    params.put("visitor_id", sharedPref.getVisitorId(getApplicationContext()));
                }
                Log.d("appParam","Create_visitor_forms1 params:"+params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                // Declares the body as URL-encoded form data, matching the key/value pairs that
                // getParams supplies.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        visitorform.setShouldCache(false);
        requestQueue.add(visitorform);

    }

    @Override
    public void onBackPressed() {
        Intent in=new Intent(CreateAppointment.this,HomeActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancelmenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cancelapp) {
            final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this,
                    SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setContentText("Do you want to cancel this appointment?");
            sweetAlertDialog.show();
            // The confirm button is looked up after show(), once the dialog has built its views.
            // Setting a listener here replaces the dialog's own confirm handling, so the dismiss
            // must be done explicitly.
            Button btn = (Button) sweetAlertDialog.findViewById(R.id.confirm_button);
            btn.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sweetAlertDialog.dismiss();
                    // Saved appointment values are reset through HomeActivity before going back,
                    // so a later appointment does not start with this visitor's data.
                    HomeActivity.resetValues(getApplicationContext());
                    Intent in= new Intent(CreateAppointment.this, HomeActivity.class);
                    startActivity(in);
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
