/*
 * Shows the appointments of the current day for the user id stored through SharedPref. On creation
 * it records today's date and the current time, and, if a network is connected, sends one GET
 * through the queue from SharedPref, filtered by that user id, a fixed status of 1 and the date
 * joined to the time; otherwise it shows a connection layout whose retry button repeats the same
 * check and fetch. Each answer is parsed into maps kept in todayAppointments and handed to a new
 * TodayAdapter, while a failed request or an unreadable answer switches to the empty layout. The
 * menu item opens CreateAppointment and closes this screen.
 */
package com.welririo.visitor.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.adapter.TodayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayAppointments extends AppCompatActivity {
    RecyclerView recyclerToday;
    TextView appointmentDate;
    /**
     * date and localTime are set once in onCreate and never recomputed, so every fetch, retries
     * included, asks for the moment the screen was opened.
     */
    String date, localTime, userId;

    /**
     * Reused across fetches; each answer clears it before adding its rows, so a retry, or a fetch
     * that overlaps another, replaces rows instead of appending duplicates.
     */
    List<HashMap<String,String>> todayAppointments = new ArrayList<>();
    TodayAdapter todayAdapter;
    ProgressBar todayProgress;
    RelativeLayout layoutTodayEmpty;
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;
    String TAG = "TodayAppointments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_appointments);
        recyclerToday = (RecyclerView)findViewById(R.id.recycler_today);
        appointmentDate = (TextView)findViewById(R.id.appointment_date);
        layoutTodayEmpty = (RelativeLayout)findViewById(R.id.layout_today_empty);
        todayProgress =(ProgressBar)findViewById(R.id.today_progress);
        // Whatever SharedPref returns here is what every fetch sends as user_id.
        userId = new SharedPref().getContactName(this);
        // Start with the list shown and the empty layout and spinner hidden; the first answer or
        // error decides which view stays.
        recyclerToday.setVisibility(View.VISIBLE);
        layoutTodayEmpty.setVisibility(View.GONE);
        todayProgress.setVisibility(View.GONE);

        // Uses the device's default locale and time zone: two-digit day, two-digit month and
        // four-digit year joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        date = dateFormat.format(new Date()); // Find todays date
        appointmentDate.setText(date);

        final Date currentTime = Calendar.getInstance().getTime();
        // A 24-hour clock, so 2:07:09 in the afternoon becomes "14:07:09".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        localTime = sdf.format(currentTime);
        Log.e("Time:", " "+ localTime);

        internet_connection_layout = (RelativeLayout)findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button)findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout)findViewById(R.id.datalayout);


        // The fetch is only queued here; Volley delivers its answer later on the main thread, so
        // showing the data layout after the call still happens before any result is drawn.
        if (isNetworkAvailable()) {
            showTodayAppointments();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
        } else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
        // Repeats the onCreate branch, reusing the date and time already stored.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    showTodayAppointments();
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
 * Returns true only when an active network exists and reports itself connected; any exception,
 * such as a missing permission, is logged and counted as offline. It checks for a link, not
 * whether the server answers.
 */
public boolean isNetworkAvailable() {
    boolean outcome = false;
    try {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The annotation only silences the lint check; getActiveNetworkInfo still needs
        // ACCESS_NETWORK_STATE at run time, and without it the catch below returns false.
        @SuppressLint("MissingPermission")
        NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
        if (nwInfo != null && nwInfo.isConnected()) {
            outcome = true;
        }
    } catch (Exception e) {
        Log.e("NetError: ", "" + e.getMessage());
    }
    return outcome;
}


 /**
  * Shows the spinner and queues one request; both callbacks hide the spinner again. Each call
  * queues a new request without cancelling any earlier one.
  */
 public void showTodayAppointments(){
        todayProgress.setVisibility(View.VISIBLE);
     // Each value is URL-encoded, so the space and colons of the date and time reach the server
     // as sent.
     String show_appointments_url = APIURLs.TODAY_APPOINTMENT +"?user_id="+Uri.encode(userId)+"&status=1&appointment_date="+Uri.encode(date+" " +localTime);
     Log.e(TAG, "URL: "+show_appointments_url);
     StringRequest stringRequest = new StringRequest(Request.Method.GET, show_appointments_url,
             new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                     // Hidden before parsing so the spinner also goes away when parsing throws.
                     todayProgress.setVisibility(View.GONE);
                     Log.e("showApp", "show_appointments: "+response);

                     try {
                         // A response that is not a JSON array, or a row missing any of these
                         // keys, throws; the catch below then shows the empty layout.
                         JSONArray list = new JSONArray(response);
                         // Cleared when the answer arrives, not when the request is sent, so two
                         // overlapping fetches do not both add their rows.
                         todayAppointments.clear();
                         for (int i=0;i<list.length();i++) {
                             HashMap<String, String> daysMap = new HashMap<>();
                             JSONObject dayjonarray = list.getJSONObject(i);
                             daysMap.put("visitor_id",dayjonarray.getString("visitor_id"));
                             daysMap.put("visitor_name",dayjonarray.getString("visitor_name"));
                             daysMap.put("mobile_number",dayjonarray.getString("mobile_number"));
                             daysMap.put("email",dayjonarray.getString("email"));
                             daysMap.put("purpose_of_the_visit",dayjonarray.getString("purpose_of_the_visit"));
                             daysMap.put("passcode",dayjonarray.getString("passcode"));
                             daysMap.put("visitor_image",dayjonarray.getString("visitor_image"));
                             daysMap.put("appointment_date",dayjonarray.getString("appointment_date"));
                             daysMap.put("appointment_status",dayjonarray.getString("appointment_status"));

                             todayAppointments.add(daysMap);
                         }
                         // An empty array still shows the list, with no rows, not the empty
                         // layout; that layout appears only on a request error or an unreadable
                         // answer.
                         recyclerToday.setVisibility(View.VISIBLE);
                         layoutTodayEmpty.setVisibility(View.GONE);

                         // A new adapter and layout manager are built for each answer rather than
                         // refreshing the previous adapter.
                         todayAdapter = new TodayAdapter(TodayAppointments.this,todayAppointments);
                         LinearLayoutManager mLayoutManager = new LinearLayoutManager(TodayAppointments.this);
                         recyclerToday.setLayoutManager(mLayoutManager);
                         recyclerToday.setItemAnimator(new DefaultItemAnimator());
                         recyclerToday.setAdapter(todayAdapter);

                     }catch (Exception e){
                         e.printStackTrace();
                         // Any exception while parsing or binding lands here, including a row
                         // whose value cannot be read as a string.
                         recyclerToday.setVisibility(View.GONE);
                         layoutTodayEmpty.setVisibility(View.VISIBLE);
                     }

                 }
             }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError volleyError) {
             todayProgress.setVisibility(View.GONE);
             // Any failed request leaves the list hidden and the empty layout shown; only the
             // toast varies with the error type.
             recyclerToday.setVisibility(View.GONE);
             layoutTodayEmpty.setVisibility(View.VISIBLE);
             String message = "";
             // The first matching instanceof wins. A ServerError, or any type not listed, leaves
             // the message empty, so that failure shows no toast.
             if (volleyError instanceof NetworkError) {
                 message = "Cannot connect to internet....Please check your internet connection";
             } else if (volleyError instanceof ServerError) {
                 message = "";
             } else if (volleyError instanceof AuthFailureError) {
                 message = "Cannot connect to internet....Please check your internet connection";
             } else if (volleyError instanceof ParseError) {
                 message = "Cannot connect to internet....Please check your internet connection";
             } else if (volleyError instanceof NoConnectionError) {
                 message = "Cannot connect to internet....Please check your internet connection";
             } else if (volleyError instanceof TimeoutError) {
                 message = "Connection Timeout! Please check your internet connection";
             }
             Log.e("showAppointments", "onErrorResponse: " + volleyError.toString());
             // The empty-message check is what suppresses the toast for server errors.
             if (!message.isEmpty()) {
                 Toast.makeText(TodayAppointments.this, message, Toast.LENGTH_SHORT).show();
             }
         }
     })
     {
         @Override
         public Map<String, String> getHeaders() throws AuthFailureError {
             HashMap<String, String> headers = new HashMap<String, String>();
             headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
             headers.put("Content-Type", "application/x-www-form-urlencoded");
             return headers;
         }
     };
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        // With caching off, Volley neither stores nor serves a cached answer, so each retry
        // reaches the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

     }

    /**
     * Returning true makes the inflated menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.createmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_createapp:
                // finish() removes this screen from the back stack, so backing out of
                // CreateAppointment does not return here.
                startActivity(new Intent(TodayAppointments.this, CreateAppointment.class));
                finish();
                return true;
            default:
                // Items not handled here fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
