/*
 * Signs a user in and sets up the session that the rest of the app reads. onCreate sends an
 * existing session straight to HomeActivity before any view is bound. Otherwise the login button
 * checks that both fields are non-blank and that a network is up, and login POSTs the credentials.
 * A successful JSON reply fills SessionManager and several SharedPref values, registers the stored
 * push token through sendRegistrationToServer and replaces this screen with HomeActivity. Failures
 * become a toast chosen by Volley error type.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form. A session that is already logged in goes straight on to HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText inputUsername, inputPassword;
    Button btnLogin, retry_connection_btn;
    TextView forgotPassword;
    ProgressBar loginProgress;
    RelativeLayout internet_connection_layout, datalayout;
    SessionManager sessionManager;
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Checked before setContentView; the return skips inflating and binding views the finished
        // activity would never show.
        if (sessionManager.isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        sharedPref = new SharedPref();
        inputUsername = (EditText) findViewById(R.id.input_username);
        inputPassword = (EditText) findViewById(R.id.input_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        forgotPassword = (TextView) findViewById(R.id.forgot_password);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);

        loginProgress.setVisibility(View.GONE);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank checks trim, so whitespace alone counts as empty. The username is
                // checked first, and only one toast shows per press.
                if (inputUsername.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter user name", Toast.LENGTH_SHORT).show();
                    inputUsername.requestFocus();
                } else if (inputPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter password", Toast.LENGTH_SHORT).show();
                    inputPassword.requestFocus();
                } else {
                    if (isNetworkAvailable()) {
                        // login only queues the request; the form layout is restored at once, and
                        // the reply arrives later on the listeners.
                        login();
                        internet_connection_layout.setVisibility(View.GONE);
                        datalayout.setVisibility(View.VISIBLE);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focused = getWindow().getCurrentFocus();
                        if (focused != null) {
                            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                        }
                        internet_connection_layout.setVisibility(View.VISIBLE);
                        datalayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen stays on the back stack under ForgotPassword.
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });

        // Retry only switches layouts; the user presses login again to send the request.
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

    public boolean isNetworkAvailable() {
        boolean check = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                check = true;
            }
        } catch (Exception e) {
            check = false;
        }
        return check;
    }

    private void login() {
        loginProgress.setVisibility(View.VISIBLE);
        // The username is sent trimmed; the password is sent exactly as typed, even though the
        // blank check trimmed it.
        final String username = inputUsername.getText().toString().trim();
        final String password = inputPassword.getText().toString();
        Log.e("login URL", APIURLs.loginURL);

        StringRequest loginRequest = new StringRequest(Request.Method.POST, APIURLs.loginURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loginProgress.setVisibility(View.GONE);
                        try {
                            // Any missing key makes getString throw JSONException, which is only
                            // printed, so the user stays on this screen with no message.
                            JSONObject user = new JSONObject(response);
                            String userid = user.getString("user_id");
                            // isNull is true for both a missing and a JSON null img, and either is
                            // stored as an empty string.
                            String img = user.isNull("img") ? "" : user.getString("img");
                            // createLoginSession must run before sendRegistrationToServer, which
                            // reads the user id back from the session.
                            sessionManager.createLoginSession(userid, user.getString("username"),
                                    user.getString("first_name"), user.getString("email"),
                                    user.getString("phone_number"), user.getString("role_name"),
                                    user.getString("company_id"), user.getString("auth"), img,
                                    user.getString("last_name"), user.getString("address"));
                            // The user id is what SharedPref keeps as the contact name;
                            // AppointmentPurpose sends it as contact_name.
                            sharedPref.setContactName(LoginActivity.this, userid);
                            // AppointmentPurpose later sends this id as the department field.
                            sharedPref.setDepartmentId(LoginActivity.this, user.getString("department_id"));
                            sharedPref.setProName(LoginActivity.this, user.getString("first_name"));
                            sharedPref.setProimg(LoginActivity.this, img);
                            sendRegistrationToServer(sharedPref.getToken_2(LoginActivity.this), LoginActivity.this);
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            // finish removes the login screen, so Back from HomeActivity does not
                            // return to it.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loginProgress.setVisibility(View.GONE);
                        String errorMessage = "";
                        // networkResponse is null when no HTTP reply was received.
                        NetworkResponse err_response = error.networkResponse;
                        if (error instanceof NetworkError) {
                            errorMessage = "Cannot connect to Internet...Please check your connection!";
                        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
                            // A wrong password (401) and other refusals carry the server's message.
                            if (err_response != null) {
                                // trimMessage can return null; the next check treats null like an
                                // empty message.
                                errorMessage = HomeActivity.trimMessage(new String(err_response.data), "message");
                            }
                            if (errorMessage == null || errorMessage.equals("")) {
                                errorMessage = "The server could not be found. Please try again after some time!!";
                            }
                        } else if (error instanceof ParseError) {
                            errorMessage = "Parsing error! Please try again after some time!!";
                        } else if (error instanceof TimeoutError) {
                            errorMessage = "Connection TimeOut! Please check your internet connection.";
                        }
                        Log.e("login", "onErrorResponse: " + error.toString());
                        // Types not matched above keep the empty message and show no toast.
                        if (!errorMessage.isEmpty()) {
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                // Only CLIENT_KEY is set; the body's form content type is StringRequest's default.
                return headers;
            }
        };

        // The application context keeps the queue from holding on to this activity.
        RequestQueue requestQueue = SharedPref.requestQueue(getApplicationContext());
        loginRequest.setShouldCache(false);
        requestQueue.add(loginRequest);
    }

    /**
     * Posts the push token for the logged-in user. An empty token unregisters the device; the user
     * id is read now, so the request still names the user when the session is cleared right after.
     */
    public static void sendRegistrationToServer(final String token, Context context) {
        // A new SessionManager over the given context, so any caller with a context can use this
        // method, not only this activity.
        SessionManager sessionManager = new SessionManager(context);
        final String userid = sessionManager.getUserDetails().get("userid");
        Log.e("sendRegistration URL", APIURLs.UpdateDeviceID);

        // The result is only logged; failures are neither retried nor shown to the user.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIURLs.UpdateDeviceID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("sendRegistration", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("sendRegistration", "onErrorResponse: " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userid);
                // device_code carries the token exactly as it was passed in.
                params.put("device_code", token);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };

        RequestQueue requestQueue = SharedPref.requestQueue(context.getApplicationContext());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
