/*
 * Shows the logged-in host's profile and saves edits to it. onCreate binds the views, reads the
 * user id from the session and, when a network is up, fetches the profile with getProfile;
 * offline, it shows the no-connection panel in place of the form. Save and Retry each check the
 * network again first, so no request is queued while offline. Both requests go through the shared
 * Volley queue with caching off, and both failures end in showError, which turns the Volley error
 * type into a toast. The progress bar is shown before each request and hidden in each of its
 * listeners.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in host's profile: loads it from Users/getUserById and saves first name, last name,
 * phone number and address through Users/updateUser. A successful save stores the new first name
 * with setProName, which HomeActivity shows in the drawer on its next resume.
 */
public class Profile extends AppCompatActivity {
    TextInputEditText inputEditFirstName, inputEditLastName, inputEditPhone, inputEditAddress;
    TextView profileEmail, profileDepartment, errorFirstName;
    ImageView profileImage;
    Button buttonSave, retry_connection_btn;
    ProgressBar profileProgress;
    RelativeLayout internet_connection_layout, datalayout;
    String TAG = "Profile";
    SharedPref sharedPref;
    /**
     * Read once from the session in onCreate; used in the GET query string and as the user_id form
     * field of the update, so both requests refer to the same account.
     */
    String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        inputEditFirstName = findViewById(R.id.profile_first_name);
        inputEditLastName = findViewById(R.id.profile_last_name);
        inputEditPhone = findViewById(R.id.profile_phone);
        inputEditAddress = findViewById(R.id.profile_address);
        profileEmail = findViewById(R.id.profile_email);
        profileDepartment = findViewById(R.id.profile_department);
        errorFirstName = findViewById(R.id.error_first_name);
        profileImage = findViewById(R.id.profile_image);
        buttonSave = findViewById(R.id.button_save_profile);
        profileProgress = findViewById(R.id.profile_progress);
        internet_connection_layout = findViewById(R.id.internet_connection_layout);
        retry_connection_btn = findViewById(R.id.retry_connection_btn);
        datalayout = findViewById(R.id.datalayout);

        // Both start hidden: the error label appears only after Save with an empty first name, the
        // progress bar only while a request is in flight.
        errorFirstName.setVisibility(View.GONE);
        profileProgress.setVisibility(View.GONE);
        sharedPref = new SharedPref();
        userid = new SessionManager(this).getUserDetails().get("userid");

        // The form and the no-connection panel are switched as a pair so only one shows; offline,
        // nothing is fetched until Retry finds a network.
        if (isNetworkAvailable()) {
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
            getProfile();
        } else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // Only the first name is required; last name, phone and address may be sent
                    // empty. The text is not trimmed, so a first name of only spaces passes this
                    // check.
                    if (inputEditFirstName.getText().toString().isEmpty()) {
                        errorFirstName.setVisibility(View.VISIBLE);
                    } else {
                        errorFirstName.setVisibility(View.GONE);
                        updateProfile();
                    }
                } else {
                    // The form is swapped for the no-connection panel; Retry brings it back and
                    // reloads the profile, which overwrites any edits not yet saved.
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                    getProfile();
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * True only when an active network reports connected; no active network, or any exception
     * while asking, counts as offline. It says nothing about whether the backend answers, so
     * requests can still fail and reach showError.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }

    private void getProfile() {
        profileProgress.setVisibility(View.VISIBLE);
        // The id goes into the query string as it is, e.g. userid "7" gives GET_PROFILE followed
        // by "getUserById?id=7".
        String PROFILE_URL = APIURLs.GET_PROFILE + "getUserById?id=" + userid;
        Log.e(TAG, PROFILE_URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, PROFILE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        profileProgress.setVisibility(View.GONE);
                        Log.e(TAG, response);
                        try {
                            // Each field is read with getString, which throws JSONException for an
                            // absent key; the catch then stops the filling, so the fields after
                            // the missing key keep their previous text.
                            JSONObject obj = new JSONObject(response);
                            inputEditFirstName.setText(obj.getString("first_name"));
                            inputEditLastName.setText(obj.getString("last_name"));
                            profileEmail.setText(obj.getString("email"));
                            inputEditPhone.setText(obj.getString("phone_number"));
                            inputEditAddress.setText(obj.getString("address"));
                            profileDepartment.setText(obj.getString("department_name"));
                            // The same rule as HomeActivity.refreshNavigationMenu.
                            String img = obj.getString("img");
                            // The source is chosen by the value's content: empty gives the bundled
                            // logo; a value containing "storage" is decoded as a local file; one
                            // containing "imagehost" is loaded by Picasso as a full address;
                            // anything else is taken as a file name and appended to the image
                            // host's base address.
                            if (img.isEmpty()) {
                                profileImage.setImageResource(R.drawable.welririo_logo_circle);
                            } else if (img.contains("storage")) {
                                // decodeFile returns null when the file cannot be read or decoded,
                                // which leaves the image view empty.
                                Bitmap b = BitmapFactory.decodeFile(img);
                                profileImage.setImageBitmap(b);
                            } else if (img.contains("imagehost")) {
                                Picasso.with(Profile.this).load(img).into(profileImage);
                            } else {
                                Picasso.with(Profile.this).load("https://imagehost.example/beta/visitor/" + img).into(profileImage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden before showError so the spinner stops even for error types that produce
                // no toast.
                profileProgress.setVisibility(View.GONE);
                showError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Each backend request carries this fixed client key header; updateProfile sends
                // the same one.
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };
        RequestQueue requestQueue = SharedPref.requestQueue(getApplicationContext());
        // Caching is off so each opening of the screen reads the current profile from the server
        // instead of a stored response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    private void updateProfile() {
        profileProgress.setVisibility(View.VISIBLE);
        // Read when Save is pressed and captured as finals, so getParams and the success listener
        // use these values even if the fields change while the request is pending.
        final String firstName = inputEditFirstName.getText().toString();
        final String lastName = inputEditLastName.getText().toString();
        final String phone = inputEditPhone.getText().toString();
        final String address = inputEditAddress.getText().toString();
        Log.e(TAG, "URL: " + APIURLs.EDIT_PROFILE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIURLs.EDIT_PROFILE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        profileProgress.setVisibility(View.GONE);
                        Log.e(TAG, "updateUser: " + response);
                        // Only the first name is kept locally. It is stored after the server
                        // answers, so a failed save leaves the stored name unchanged; the response
                        // body is only logged, and any successful HTTP answer counts as saved.
                        sharedPref.setProName(Profile.this, firstName);
                        Toast.makeText(Profile.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                profileProgress.setVisibility(View.GONE);
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body: user_id plus the four edited values, with
                // an empty string for any field left blank.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userid);
                params.put("first_name", firstName);
                params.put("last_name", lastName);
                params.put("phone_number", phone);
                params.put("address", address);
                Log.d(TAG, "updateUser params:" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    // NoConnectionError is a NetworkError, so the first branch covers it.
    private void showError(VolleyError error) {
        // Starts empty, so an error of a type not matched below is only logged and shows no toast.
        String errorMessage = "";
        NetworkResponse response = error.networkResponse;
        if (error instanceof NetworkError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            errorMessage = "The server could not be found. Please try again after some time!!";
            // For a server error, the body's "message" field, taken out by
            // HomeActivity.trimMessage, replaces the generic text; a missing body or a null result
            // keeps the generic text.
            if (response != null && response.data != null) {
                String trimmedMessage = HomeActivity.trimMessage(new String(response.data), "message");
                if (trimmedMessage != null) {
                    errorMessage = trimmedMessage;
                }
            }
        } else if (error instanceof AuthFailureError) {
            errorMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            errorMessage = "Parsing error! Please try again after some time!!";
        } else if (error instanceof TimeoutError) {
            errorMessage = "Connection TimeOut! Please check your internet connection.";
        }
        Log.e(TAG, "onErrorResponse: " + error.toString());
        if (!errorMessage.isEmpty()) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
