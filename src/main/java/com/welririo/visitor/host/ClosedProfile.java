/*
 * Shows the stored details of one visitor whose appointment is closed, fetched from the server by
 * visitor id. onCreate binds the views and checks connectivity; when online it calls
 * getVisitorInfo, which queues a GET on the shared Volley queue. The success listener parses a
 * JSON array, fills the text views and the image, and saves the visitor's remarks and attachment
 * in SharedPref for later reads. The error listener turns Volley error types into toasts, using
 * trimMessage to pull a server-supplied message from error bodies. The visitor id and the name in
 * the title come from SharedPref, so both must be stored before this activity starts.
 */
package com.welririo.visitor.host;

import android.content.Context;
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

/**
 * The view fields are bound once in onCreate and later written only from the Volley response
 * callback, so a response arriving after the retry button is pressed again simply overwrites the
 * same views.
 */
public class ClosedProfile extends AppCompatActivity {

    ImageView closedProfileImage;
    TextView closedProfileName, closedProfileEmail, closedProfileMobile, closedProfileAddress, closedProfileNumber, closedProfileDepartment, closedProfileContact,
            closedProfilePurpose, closedProfileMaterial, closedProfileDate, closedProfileTagno;

    SharedPref sharedPref;
    String url;
    RelativeLayout datalayout, internet_connection_layout;
    Button retry_connection_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_profile);

        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        closedProfileImage = (ImageView)findViewById(R.id.closed_profile_image);
        closedProfileName = (TextView)findViewById(R.id.closed_profile_name);
        closedProfileEmail = (TextView)findViewById(R.id.closed_profile_email);
        closedProfileMobile = (TextView)findViewById(R.id.closed_profile_mobile);
        closedProfileAddress = (TextView)findViewById(R.id.closed_profile_address);
        closedProfileNumber = (TextView)findViewById(R.id.closed_profile_number);
        closedProfileDepartment = (TextView)findViewById(R.id.closed_profile_department);
        closedProfileContact = (TextView)findViewById(R.id.closed_profile_contact);
        closedProfilePurpose = (TextView)findViewById(R.id.closed_profile_purpose);
        closedProfileMaterial = (TextView)findViewById(R.id.closed_profile_material);
        closedProfileDate = (TextView)findViewById(R.id.closed_profile_date);
        datalayout = (RelativeLayout)findViewById(R.id.datalayout);
        closedProfileTagno = (TextView)findViewById(R.id.closed_profile_tagno);

        // SharedPref keeps no context of its own; each getter and setter below is handed one
        // explicitly.
        sharedPref = new SharedPref();

        // Data is only requested when a connection is reported; otherwise the retry layout is
        // shown instead of the details, and its retry button makes the same check again.
        if (isNetworkAvailable()){
            getVisitorInfo();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
        }
        else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
        // If the device is still offline when pressed, the click does nothing and the retry layout
        // stays visible; each successful press sends a fresh request.
        retry_connection_btn.setOnClickListener(v -> {
            if (isNetworkAvailable()){
                getVisitorInfo();
                internet_connection_layout.setVisibility(View.GONE);
                datalayout.setVisibility(View.VISIBLE);
            }
        });

        // The title is set whether or not a connection exists, from the stored name followed by
        // "'s details", so it shows even while the retry layout is visible.
        setTitle(sharedPref.getClosedProNAME(this) + "'s details");
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no
     * network getActiveNetworkInfo gives null, so the result is false, and any exception is logged
     * and also yields false.
     */
    public boolean isNetworkAvailable() {

        boolean networkAvailable = false;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            //if network is available
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                networkAvailable = true;
            }
        } catch (Exception e) {
            Log.e("NetExc:", e.getMessage());
        }

        return networkAvailable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's up arrow behaves like the back button, and returning true marks the
            // menu event as handled.
            case android.R.id.home:

                super.onBackPressed();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    private void getVisitorInfo(){

        // The id read from SharedPref is appended as is to the query string, so the request can
        // only be as correct as the value stored there.
        String VisitorId = sharedPref.getAppointmentVisitorId(this);

        String url = APIURLs.GetVisitorInfo + "?visitor_id=" + VisitorId ;

        Log.e("getVisitorInfoURL", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("getVisitorInfo res",response);

                try {

                    // The body must be a JSON array. Every object in it writes to the same views,
                    // so with several entries the last one is what remains on screen. An empty
                    // array leaves the views untouched and writes nothing to SharedPref. A missing
                    // key throws, jumps to the catch below, and leaves the fields set before it
                    // showing their new values.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject obj = jsonArray.getJSONObject(i);

                        String getName = obj.getString("visitor_name");
                        if(getName != null){

                            closedProfileName.setText(getName);

                        } else {

                            closedProfileName.setText("");
                        }

                        String getMobile = obj.getString("mobile_number");
                        if(getMobile != null){

                            closedProfileMobile.setText(getMobile);

                        } else {

                            closedProfileMobile.setText("");
                        }

                        String getEmail = obj.getString("email");
                        // An empty email is shown as "-" so the row is not left blank.
                        if(getEmail.isEmpty()){

                            closedProfileEmail.setText("-");

                        } else {

                            closedProfileEmail.setText(getEmail);
                        }

                        String getAddress = obj.getString("address");
                        if(getAddress != null){

                            closedProfileAddress.setText(getAddress);

                        } else {

                            closedProfileAddress.setText("");
                        }

                        String getNumberofvisitor = obj.getString("no_of_visitor");
                        if(getNumberofvisitor != null){

                            closedProfileNumber.setText(getNumberofvisitor);

                        } else {

                            closedProfileNumber.setText("");
                        }

                        String getDepartment = obj.getString("department_name");
                        if(getDepartment != null){

                            closedProfileDepartment.setText(getDepartment);

                        } else {

                            closedProfileDepartment.setText("");
                        }

                        String getContactPerson = obj.getString("contact_person_name");
                        if(getContactPerson != null){

                            closedProfileContact.setText(getContactPerson);

                        } else {

                            closedProfileContact.setText("");
                        }

                        String getPurpose = obj.getString("purpose_of_the_visit");
                        if(getPurpose != null){

                            closedProfilePurpose.setText(getPurpose);

                        } else {

                            closedProfilePurpose.setText("");
                        }

                        String getMaterial = obj.getString("material");
                        // Both the literal text "null" and an empty string are shown as "-"; any
                        // other value is displayed unchanged.
                        if(getMaterial.equals("null")){

                            closedProfileMaterial.setText("-");

                        } else if (getMaterial.equals("")){

                            closedProfileMaterial.setText("-");

                        } else{

                            closedProfileMaterial.setText(getMaterial);
                        }

                        String getDate = obj.getString("appointment_date");
                        if(getDate != null){

                            closedProfileDate.setText(getDate);

                        } else {

                            closedProfileDate.setText("");
                        }

                        String getTagno = obj.getString("tagno");
                        if(getTagno != null){

                            closedProfileTagno.setText(getTagno);

                        } else {

                            closedProfileTagno.setText("");
                        }

                        String photo = obj.getString("visitor_image");
                        // The placeholder icon is used when the value is empty, is the text
                        // "null", or lacks "upload_files". For example, a value containing
                        // "upload_files" and "storage" is decoded as a local file, while one
                        // containing "upload_files" but not "storage" is handed to Picasso.
                        if(photo.isEmpty()){

                            closedProfileImage.setImageResource(R.drawable.ic_username);

                        } else if (photo.equals("null")){

                            closedProfileImage.setImageResource(R.drawable.ic_username);

                        }  else if(!photo.contains("upload_files")){

                            closedProfileImage.setImageResource(R.drawable.ic_username);

                        } else {

                            // Local file paths are decoded directly, anything else is loaded remotely
                            if (photo.contains("storage")){

                                String path = obj.getString("visitor_image");
                                // BitmapFactory.decodeFile returns null when the path cannot be
                                // decoded, and passing that null to setImageBitmap leaves the view
                                // with no image.
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                closedProfileImage.setImageBitmap(bitmap);

                            } else {

                                String path = obj.getString("visitor_image");
                                // Picasso loads the image asynchronously, so the view fills in
                                // after this callback returns.
                                Picasso.with(ClosedProfile.this).load(path).into(closedProfileImage);
                            }
                        }

                        // Get remarks and attachment from visitor
                        String remarksOfVisitor = obj.getString("remarks");
                        String imageOfVisitor = obj.getString("attachment");

                        // Both an empty remark and the text "null" are stored as an empty string,
                        // so later readers of VIRemarks only ever see real remarks or "".
                        if(remarksOfVisitor.equals("")){

                            sharedPref.setVIRemarks(getApplicationContext(), "");

                        } else {

                            if(remarksOfVisitor.equals("null")){

                                sharedPref.setVIRemarks(getApplicationContext(), "");

                            } else {

                                sharedPref.setVIRemarks(getApplicationContext(), remarksOfVisitor);
                            }
                        }

                        // Unlike the remarks, the attachment is stored exactly as received, with
                        // no check for an empty or "null" value.
                        sharedPref.setVIImg(getApplicationContext(), imageOfVisitor);

                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // Any failure while reading the array, including a body that is not a JSON
                    // array or a missing key, ends here with a toast.
                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // networkResponse can be absent when no HTTP response arrived, and it is read only
                // in the server and auth branches below.
                NetworkResponse response = error.networkResponse;

                // Branches are tested in order and the first match wins. An error type that
                // matches none of them produces no toast, only the log line at the end.
                if (error instanceof NetworkError) {
                    Log.e("internet", "internet connect");
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Log.e("json1", "5678");
                    // The error body is expected to be a JSON array of objects with a "message"
                    // key; if it is not, trimMessage returns null and the toast shows the generic
                    // server message.
                    String trimmedMessage = trimMessage(new String(response.data),"message");
                    Log.e("json1221", ""+ trimmedMessage);
                    if(trimmedMessage == null){
                        trimmedMessage = "The server could not be found. Please try again after some time!!";
                    }
                    Toast.makeText(getApplicationContext(), trimmedMessage, Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    // Auth failures follow the same path as server errors: use the server's
                    // message if one can be extracted, otherwise show the generic text.
                    String trimmedMessage = trimMessage(new String(response.data),"message");
                    Log.e("json1221", ""+ trimmedMessage);
                    if(trimmedMessage == null){
                        trimmedMessage = "The server could not be found. Please try again after some time!!";
                    }
                    Toast.makeText(getApplicationContext(), trimmedMessage, Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }

                Log.e("Category", "onErrorResponse: "+error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<>();
                // Volley calls getHeaders when it performs the request, so this header goes with
                // every send of the GET, including retries.
                headers.put("CLIENT_KEY", "CLIENT_KEY_PLACEHOLDER");
                return headers;
            }
        };
        // The queue comes from SharedPref.requestQueue, so this request joins the app's shared
        // queue.
        RequestQueue requestQueue =  SharedPref.requestQueue(getApplicationContext());
        // With caching off, each open or retry asks the server again instead of reusing an earlier
        // response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the text as a JSON array and reads "message" from each object in order, so
     * [{"message":"A"},{"message":"B"}] gives "B" and "[]" gives null. Body text that is not an
     * array, an element that is not an object, or an object with no "message" all throw
     * JSONException, and the method returns null.
     */
    public static String trimMessage(String json, String key){
        String trimmedString = null;

        try{
            JSONArray jArr=new JSONArray(json);
            JSONObject jobj = null;

            // The last "message" in the array wins
            for (int i=0; i<jArr.length(); i++) {
                jobj = jArr.getJSONObject(i);
                trimmedString = jobj.getString("message");
            }

        }catch(JSONException e){
            e.printStackTrace();
            // Returning null here, instead of any message read before the failure, lets callers
            // substitute their generic text.
            return null;
        }

        return trimmedString;
    }
}
