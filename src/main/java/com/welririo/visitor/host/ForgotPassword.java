/*
 * Runs a password-recovery screen: the user types an email, which is checked locally and, if a
 * network is up, sent as a GET query to the recovery endpoint through Volley. A success reply
 * opens a dialog whose confirm button goes to LoginActivity, and errors produce toasts. Two
 * layouts, the form scroll view and a no-connection panel, are switched by visibility so that only
 * one shows at a time. isNetworkAvailable gates both the submit and retry buttons, and trimMessage
 * pulls a server message out of an error body.
 */
package com.welririo.visitor.host;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    EditText emailtxt;
    Button btnsubmit;
    /**
     * Created once in onCreate and reused on each submit, so forgotpassword shows it and both
     * Volley callbacks dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Shown only when isNetworkAvailable returns false; datalayout is then hidden, and the two are
     * set in opposite states on every toggle.
     */
    RelativeLayout internet_connection_layout;
    Button retry_connection_btn;
    ScrollView datalayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        emailtxt=(EditText)findViewById(R.id.input_edit_email);
        btnsubmit=(Button) findViewById(R.id.btn_submit);
        progressDialog=new ProgressDialog(ForgotPassword.this);
        internet_connection_layout=(RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn=(Button) findViewById(R.id.retry_connection_btn);

        datalayout=(ScrollView)findViewById(R.id.datalayout);


        // Checks run in order: empty input, then pattern, then connectivity, so the request is
        // sent only once all three pass.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ถ้าไม่กรอก email หรือเว้นว่าง
                if(emailtxt.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Enter mail id",Toast.LENGTH_SHORT).show();
                    emailtxt.requestFocus();
                }
                //ถ้ารูปแบบอีเมลล์ไม่ถูกต้อง
                else if(!emailtxt.getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.+)+[a-zA-Z]+")){
                    Toast.makeText(getApplicationContext(),"Enter correct mail id",Toast.LENGTH_SHORT).show();
                    emailtxt.requestFocus();
                }
                //เอ้าไป Call forgotpassword
                else {
                    //check internet connection is available
                    if (isNetworkAvailable()) {
                        // The request is asynchronous, so the layouts below switch at once, before
                        // any reply arrives.
                        forgotpassword();

                        //Show  data layout
                        internet_connection_layout.setVisibility(View.GONE);
                        datalayout.setVisibility(View.VISIBLE);
                    } else {
                        //Hide keyboard during internet connection layout visible
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is closed so that it does not cover the no-connection panel
                        // that is shown next.
                        inputMethodManager.hideSoftInputFromWindow(ForgotPassword.this.getWindow().getCurrentFocus().getWindowToken(), 0);


                        //Show Internet connection layout
                        internet_connection_layout.setVisibility(View.VISIBLE);
                        datalayout.setVisibility(View.GONE);
                    }

                }

            }
        });

        //If internet connection is not available, then it will be shown retry button and if users press retry button and then it will be checked again

        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Retry only re-checks connectivity and switches layouts; it does not resend the
                // request, so the user must press submit again.
                if (isNetworkAvailable()) {

                    //Show  data layout
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    //Show Internet connection layout
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);

                }
            }
        });

    }

    //Check interent connection is available
    public boolean isNetworkAvailable() {
        boolean check = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this
                    .getApplicationContext()
                    .getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when no network is active, which is why null is
            // treated as offline; any exception in the lookup also yields false.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                check = true;
            else
                check = false;
        } catch (Exception e) {
            check = false;
        }
        return check;
    }

    private void forgotpassword() {
        progressDialog.setMessage("Submitting..."+"please wait");
        progressDialog.show();
        final String mail = emailtxt.getText().toString().trim();
        Log.e("forgotpassword email ",mail);

        // Uri.encode escapes the address for the query string; for example, '@' becomes %40.
        String url = APIURLs.RecoverPassword + "?email=" + Uri.encode(mail);
        Log.e("forgotpassword URL",url);

        // As a StringRequest, the body is not parsed on success, so any successful reply counts as
        // sent, whatever it contains.
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("forgotpassword success", response);
                        progressDialog.dismiss();
                        // A pointer to this dialog is kept so that the custom confirm handler
                        // below can dismiss it.
                        final SweetAlertDialog pDialog=new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog.setTitleText("Email sent");
                        pDialog.setContentText("Please check your email for verification");
                        pDialog.show();
                        // The lookup comes after show(), because the dialog builds its views when
                        // it is first shown.
                        Button confirm_button=(Button) pDialog.findViewById(R.id.confirm_button);
                        confirm_button.setBackgroundColor(ContextCompat.getColor(ForgotPassword.this, R.color.colorPrimary));
                        confirm_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pDialog.dismiss();
                                // finish() after starting the login screen removes this screen
                                // from the back stack.
                                Intent intent=new Intent(ForgotPassword.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // This generic toast appears for every error type; the branches below may
                        // add a second toast with the server's own message.
                        Toast.makeText(getApplicationContext(), "Invalid email, please check your email", Toast.LENGTH_SHORT).show();

                        // This is the HTTP response attached to the error, and its data bytes are
                        // read by the server and auth branches.
                        NetworkResponse err_response = error.networkResponse;

                        if (error instanceof NetworkError) {
                            Log.e("internet", "internet connect");
                        } else if (error instanceof ServerError) {
                            Log.e("json1","5678");
                            // The error body is expected to be a JSON array of objects with a
                            // "message" field; a null result becomes empty, and only a non-empty
                            // message is shown.
                            String er =   trimMessage(new String(err_response.data), "message");
                            Log.e("json1221", er+"");
                            if(er == null){
                                er = "";
                            }
                            if(!er.equals("")){
                                Toast.makeText(getApplicationContext(), er, Toast.LENGTH_SHORT).show();
                            }

                        } else if (error instanceof AuthFailureError) {
                            // Handled the same way as a server error: the message is extracted
                            // from the body and is toasted only if it is non-empty.
                            String er =   trimMessage(new String(err_response.data), "message");
                            Log.e("json1221", er+"");
                            if(er == null){
                                er = "";
                            }
                            if(!er.equals("")){
                                Toast.makeText(getApplicationContext(), er, Toast.LENGTH_SHORT).show();
                            }

                        } else if (error instanceof ParseError) {

                        } else if (error instanceof NoConnectionError) {

                        } else if (error instanceof TimeoutError) {

                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries a CLIENT_KEY header along with the query.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };

        RequestQueue requestQueue = SharedPref.requestQueue(getApplicationContext());
        // With caching off, a repeated submit for the same email goes to the server instead of
        // being answered from Volley's cache.
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }


    //Trim the json message: returns the "message" of the last element in the array
    public static String trimMessage(String json, String key){
        String trimmedString = null;

        try{
            // Input that is not a JSON array throws here and leads to the null return.
            JSONArray obj = new JSONArray(json);
            // Each element overwrites the result, so the last one wins: for
            // [{"message":"a"},{"message":"b"}] the result is "b". An empty array leaves null.
            for(int i=0;i<obj.length();i++) {
                JSONObject object = obj.getJSONObject(i);
                trimmedString = object.getString("message");
            }
        } catch(JSONException e){
            e.printStackTrace();
            // A parse failure, or an element with no "message" field, gives null, and callers turn
            // this into "" so that nothing extra is toasted.
            return null;
        }
        return trimmedString;
    }

}
