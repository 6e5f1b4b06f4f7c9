/*
 * Shows one visitor's appointment details fetched from a server. onCreate binds the views and
 * reads the visitor id and passcode from SharedPref. If a network is up, it calls getVisitorInfo,
 * which queues a GET on a Volley RequestQueue; the response listener parses a JSON array and fills
 * every TextView and the image. The same listener saves the remarks and attachment to SharedPref
 * and relabels the button that opens VisitorInformation. isNetworkAvailable gates the first fetch,
 * the retry button and that button, and error responses become Toasts, with trimMessage pulling a
 * server message out of error bodies.
 */
package com.welririo.visitor.host;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorProfile extends AppCompatActivity {

    ImageView profileImage;
    /**
     * Each of these is overwritten from the matching JSON key in getVisitorInfo's response
     * listener; until a response arrives they show whatever the layout defines.
     */
    TextView profileName, profilePasscode, profileNumber, profileMobile, profileEmail, profileDepartment,
            profileContact, profilePurpose, profileMaterial, profileDate, profileAddress;
    /**
     * Read once in onCreate and sent as the passcode query parameter; a later change to the stored
     * value is not picked up by this activity.
     */
    String visitorPasscode;
    SharedPref sharedPref;
    Button buttonAddInfo;
    /**
     * Hidden when the appointment status is exactly "Closed", so the whole passcode row disappears
     * rather than showing a stale value.
     */
    LinearLayout layoutProfilePasscode;
    /**
     * Toggled as a pair after every network check: one of the offline panel and the data panel is
     * made visible and the other gone.
     */
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_visitor_profile);
        buttonAddInfo = (Button) findViewById(R.id.button_add_info);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);

        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileName = (TextView) findViewById(R.id.profile_name);
        profileEmail = (TextView) findViewById(R.id.profile_email);
        profileMobile = (TextView) findViewById(R.id.profile_mobile);
        layoutProfilePasscode = (LinearLayout) findViewById(R.id.layout_profile_passcode);
        profilePasscode = (TextView) findViewById(R.id.profile_passcode);
        profileAddress = (TextView) findViewById(R.id.profile_address);
        profileNumber = (TextView) findViewById(R.id.profile_number);
        profileDepartment = (TextView) findViewById(R.id.profile_department);
        profileContact = (TextView) findViewById(R.id.profile_contact);
        profilePurpose = (TextView) findViewById(R.id.profile_purpose);
        profileMaterial = (TextView) findViewById(R.id.profile_material);
        profileDate = (TextView) findViewById(R.id.profile_date);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);
        // Created before the network branch because getVisitorInfo reads the visitor profile id
        // from it.
        sharedPref = new SharedPref();
        visitorPasscode = sharedPref.getVisitorPasscode(this);

        // The request is only sent when a network is active at creation. Otherwise the offline
        // layout stays visible until its retry button finds a network and sends it.
        if (isNetworkAvailable()) {

            getVisitorInfo();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);

        } else {

            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
        // A tap while still offline changes nothing; each tap while online sends a fresh request,
        // so repeated taps queue repeated requests.
        retry_connection_btn.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                getVisitorInfo();
                internet_connection_layout.setVisibility(View.GONE);
                datalayout.setVisibility(View.VISIBLE);
            }
        });

        // This label comes from values saved by an earlier response; getVisitorInfo sets it again
        // once fresh remarks and attachment arrive. For example, stored remarks "" and attachment
        // "x" give "Edit Information".
        if (sharedPref.getVIRemarks(this).equals("") && sharedPref.getVIImg(this).equals("")) {
            buttonAddInfo.setText("Add Information");
        } else {
            buttonAddInfo.setText("Edit Information");
        }
        setTitle(sharedPref.getVisitorProNAME(this) + "'s details");
        buttonAddInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VisitorInformation is opened only when online; offline, the tap just switches to
                // the offline panel.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(VisitorProfile.this, VisitorInformation.class);
                    startActivity(intent);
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
     * Returns true only when an active network exists and reports itself connected; because status
     * starts false, an exception during the lookup is logged and also yields false.
     */
    public boolean isNetworkAvailable() {
        boolean status = false;
        try {
            ConnectivityManager cn = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nf = cn.getActiveNetworkInfo();
            if (nf != null && nf.isConnected()) {
                status = true;
            } else {
                status = false;
            }
        } catch (Exception e) {
            Log.e("NetExc:", e.getMessage());
        }
        return status;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home arrow behaves like the back button and is consumed here; other
            // items fall through to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request URL from the stored profile id and the passcode, attaches the response
     * and error listeners and the CLIENT_KEY header, and queues it; the views are only filled when
     * the response listener runs.
     */
    private void getVisitorInfo() {

        String visitorProfileId = sharedPref.getVisitorProfileId(this);
        // For example, id "12" and passcode "ab" give GetVisitorInfo +
        // "?visitor_id=12&passcode=ab".
        String url = APIURLs.GetVisitorInfo + "?visitor_id=" + visitorProfileId + "&passcode=" + visitorPasscode;
        // The logged URL leaves out the passcode parameter.
        Log.e("getVisitorInfoURL", APIURLs.GetVisitorInfo + "?visitor_id=" + visitorProfileId);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("getVisitorInfo res", response);
                        JSONArray jsonArray = null;
                        try {
                            // The body must be a JSON array; anything else throws into the catch
                            // below and shows the parsing Toast. Every element overwrites the same
                            // views, so with several elements the last one is what stays on
                            // screen; an empty array leaves the views untouched but still relabels
                            // the button.
                            jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // getString throws when a key is missing, which ends the loop at
                                // that field; fields set before it keep their new values and the
                                // parsing Toast is shown.
                                String name = jsonObject.getString("visitor_name");

                                if (name != null) {
                                    profileName.setText(name);
                                } else {
                                    profileName.setText("");
                                }

                                // mobile
                                String mobile = jsonObject.getString("mobile_number");

                                if (mobile != null) {
                                    profileMobile.setText(mobile);
                                } else {
                                    profileMobile.setText("");
                                }

                                // email
                                String email = jsonObject.getString("email");
                                // An empty email is displayed as "-" rather than left blank.
                                if (email.isEmpty()) {
                                    profileEmail.setText("-");
                                } else {
                                    profileEmail.setText(email);
                                }

                                // passcode
                                String passcode = jsonObject.getString("passcode");
                                String appointment_status = jsonObject.getString("appointment_status");
                                // Any status other than exactly "Closed", compared
                                // case-sensitively, shows the passcode.
                                if (!appointment_status.equals("Closed")) {

                                    if (passcode != null) {
                                        profilePasscode.setText(passcode);
                                    } else {
                                        profilePasscode.setText("");
                                    }

                                } else {
                                    layoutProfilePasscode.setVisibility(View.GONE);
                                }

                                // address
                                String address = jsonObject.getString("address");
                                if (address != null) {
                                    profileAddress.setText(address);
                                } else {
                                    profileAddress.setText("");
                                }

                                // no of visitors

                                String number_of_visitor = jsonObject.getString("no_of_visitor");
                                if (number_of_visitor != null) {
                                    profileNumber.setText(number_of_visitor);
                                } else {
                                    profileNumber.setText("");
                                }

                                // department

                                String department = jsonObject.getString("department_name");
                                if (department != null) {
                                    profileDepartment.setText(department);
                                } else {
                                    profileDepartment.setText("");
                                }

                                // contact person

                                String contact_person = jsonObject.getString("contact_person_name");
                                if (contact_person != null) {
                                    profileContact.setText(contact_person);
                                } else {
                                    profileContact.setText("");
                                }

                                // purpose

                                String purpose = jsonObject.getString("purpose_of_the_visit");
                                if (purpose != null) {
                                    profilePurpose.setText(purpose);
                                } else {
                                    profilePurpose.setText("");
                                }

                                String material = jsonObject.getString("material");

                                // material

                                if (material.equals("null")) {
                                    profileMaterial.setText("-");
                                } else if (material.equals("")) {
                                    profileMaterial.setText("-");
                                } else {
                                    profileMaterial.setText(material);
                                }

                                // date

                                String date = jsonObject.getString("appointment_date");
                                if (date != null) {
                                    profileDate.setText(date);
                                } else {
                                    profileDate.setText("");
                                }


                                // image
                                String vimg = jsonObject.getString("visitor_image");

                                // Checked in order: empty, "null", or lacking "upload_files" shows
                                // the placeholder icon; a value containing "storage" is decoded as
                                // a local file path; anything else is loaded by Picasso. For
                                // example, "storage/upload_files/a.jpg" goes to BitmapFactory and
                                // "upload_files/a.jpg" to Picasso.
                                if (vimg.isEmpty()) {
                                    profileImage.setImageResource(R.drawable.ic_username);
                                } else {

                                    if (vimg.equals("null")) {
                                        profileImage.setImageResource(R.drawable.ic_username);
                                    } else {

                                        if (!vimg.contains("upload_files"))
                                            profileImage.setImageResource(R.drawable.ic_username);
                                        else {

                                            if (vimg.contains("storage")) {
                                                // decodeFile returns null when the path cannot be
                                                // decoded, which leaves the image view empty rather
                                                // than showing the placeholder.
                                                Bitmap myBitmap = BitmapFactory.decodeFile(jsonObject.getString("visitor_image"));
                                                profileImage.setImageBitmap(myBitmap);
                                            } else {
                                                Picasso.with(VisitorProfile.this)
                                                        .load(jsonObject.getString("visitor_image"))
                                                        .into(profileImage);
                                            }
                                        }

                                    }


                                }

                                // Remarks of "" or "null" are both stored as empty, others as
                                // given; these writes happen per element, so the last element's
                                // values are what the button label and VisitorInformation later
                                // read.
                                String vi_remarks = jsonObject.getString("remarks");
                                String vi_image = jsonObject.isNull("attachment") ? "" : jsonObject.getString("attachment");

                                if (!vi_remarks.equals("")) {
                                    if (!vi_remarks.equals("null"))
                                        sharedPref.setVIRemarks(getApplicationContext(), vi_remarks);
                                    else
                                        sharedPref.setVIRemarks(getApplicationContext(), "");
                                } else {
                                    sharedPref.setVIRemarks(getApplicationContext(), "");
                                }
                                // A JSON null attachment is stored as empty, so the button reads
                                // as for no attachment.
                                sharedPref.setVIImg(getApplicationContext(), vi_image);


                            }
                            // Relabels from the values just stored, so the button matches the data
                            // now on screen.
                            if (sharedPref.getVIRemarks(VisitorProfile.this).equals("") && sharedPref.getVIImg(VisitorProfile.this).equals("")) {
                                buttonAddInfo.setText("Add Information");

                            } else {
                                buttonAddInfo.setText("Edit Information");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The response body is only read in the ServerError and AuthFailureError
                        // branches, to show the server's message.
                        NetworkResponse response = error.networkResponse;
                        // The type checks run in order and the first match picks the Toast; error
                        // types not listed get no Toast, only the log line below.
                        if (error instanceof NetworkError) {
                            Log.e("internet", "internet connect");

                            Context context = getApplicationContext();
                            Toast.makeText(context, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Log.e("json1", "5678");
                            // The body is decoded with the platform default charset and handed to
                            // trimMessage, whose result becomes the Toast text.
                            String trimMessage = trimMessage(new String(response.data), "message");
                            Log.e("json1221", "" + trimMessage);
                            Toast.makeText(getApplicationContext(), trimMessage, Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            String trimMessage = trimMessage(new String(response.data), "message");
                            Log.e("json1221", "" + trimMessage);
                            Toast.makeText(getApplicationContext(), trimMessage, Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Context context = getApplicationContext();
                            Toast.makeText(context, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        }
                        Log.e("Category", "onErrorResponse: " + error.toString());

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };

        // Caching is switched off so every visit fetches current data.
        RequestQueue queue = SharedPref.requestQueue(getApplicationContext());
        request.setShouldCache(false);
        queue.add(request);


    }
    /**
     * Parses json as an array and returns the "message" value of its last element, since each pass
     * overwrites the previous one. For example, [{"message":"a"},{"message":"b"}] gives "b"; an
     * empty array gives null, and text that is not an array or an element without "message" also
     * returns null.
     */
    public static String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONArray jArray=new JSONArray(json);
                for(int i =0;i< jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                 trimmedString = object.getString("message");
                }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }


}
