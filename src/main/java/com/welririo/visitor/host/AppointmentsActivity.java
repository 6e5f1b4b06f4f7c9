/*
 * Shows the host's appointments for one day, fetched from the server as JSON and listed in a
 * RecyclerView. onCreate binds the views and writes today's date into the date text in dd-MM-yyyy
 * form. It then calls checkIsNET, which either fetches through showAppointments or replaces the
 * data layout with the connection layout. The retry button repeats that check. Tapping the date
 * opens a picker whose choice replaces the shared date field and fetches again. showAppointments
 * queues a Volley GET whose callbacks hide the progress bar and show either a rebuilt list or the
 * no-appointments layout.
 */
package com.welririo.visitor.host;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import com.welririo.visitor.host.adapter.AppointmentsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentsActivity extends AppCompatActivity {
    TextView textDate;
    /**
     * Holds the string sent as appointment_date. It is set from textDate in onCreate and after
     * each picker choice, and read by showAppointments when it builds the URL.
     */
    String date;
    String TAG = "CreateAppointment";
    /**
     * One map per appointment, each with ten string keys. The same list object is cleared and
     * refilled on each successful response and handed to a new adapter.
     */
    List<HashMap<String, String>> appointments = new ArrayList<HashMap<String, String>>();
    RecyclerView recyclerAppointments;
    RelativeLayout layoutNoAppointments;
    ProgressBar appointmentsProgress;
    AppointmentsAdapter appointmentsAdapter;
    /**
     * Read once in onCreate from SharedPref.getContactName and sent as user_id on every fetch.
     */
    String userId;
    SharedPref sharedPref;
    /**
     * After each connectivity check one of these two layouts is visible and the other is gone.
     */
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments);
        textDate = (TextView) findViewById(R.id.text_date);
        recyclerAppointments = (RecyclerView) findViewById(R.id.recycler_appointments);
        layoutNoAppointments = (RelativeLayout) findViewById(R.id.layout_no_appointments);
        appointmentsProgress = (ProgressBar) findViewById(R.id.appointments_progress);
        sharedPref = new SharedPref();
        userId = sharedPref.getContactName(AppointmentsActivity.this);
        recyclerAppointments.setVisibility(View.VISIBLE);
        layoutNoAppointments.setVisibility(View.GONE);
        appointmentsProgress.setVisibility(View.GONE);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);
        // Uses the device's default locale and time zone. The text is read back into date so the
        // first fetch sends the same string the screen shows.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = simpleDateFormat.format(new Date());
        textDate.setText(currentDate);
        date = textDate.getText().toString();
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the picker opens, so a date is only chosen and
                // fetched while a network is up. Offline, a tap only shows the connection layout.
                if (isNetworkAvailable()) {
                    // The picker always opens at today's date, not at the date last chosen.
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    // date picker dialog
                    DatePickerDialog datePickerDialog = new DatePickerDialog(AppointmentsActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // set day of month , month and year value in the date text
                                    textDate.setText(dayOfMonth + "-"
                                            + (monthOfYear + 1) + "-" + year);
                                    // Picker months count from zero, hence the +1, and no zero
                                    // padding is added. Day 5 with monthOfYear 2 gives text
                                    // starting 5-3-, where onCreate would have written 05-03-.
                                    // That text becomes date before the fetch.
                                    date = textDate.getText().toString();
                                    showAppointments();
                                    // The request runs asynchronously and its callbacks arrive on
                                    // the main thread only after this handler returns, so this
                                    // layout swap always happens before the list is filled.
                                    internet_connection_layout.setVisibility(View.GONE);
                                    datalayout.setVisibility(View.VISIBLE);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
        // Called only after all views, userId and date are set, because showAppointments reads
        // each of them.
        checkIsNET();
        // Retry repeats the same check and, when online, fetches again for the current date.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsNET();
            }
        });
    }

    /**
     * Online, it fetches and shows datalayout. Offline, it shows the connection layout and sends
     * nothing.
     */
    private void checkIsNET() {
        if (isNetworkAvailable()) {
            showAppointments();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
        } else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true only when an active network exists and reports connected. A null manager or any
     * exception gives false. This checks the link state, not whether the server can be reached, so
     * a fetch can still end in onErrorResponse.
     */
    public boolean isNetworkAvailable() {
        boolean isNetAvail = false;
        try{
            ConnectivityManager conManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = conManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isNetAvail = true;
            }
        }
        catch (Exception e){
            // treat any failure as no network
        }
        return isNetAvail;
    }

    public void showAppointments() {
        // Shown here and hidden in both callbacks, so every finished request clears it, whether it
        // succeeded or failed.
        appointmentsProgress.setVisibility(View.VISIBLE);
        // Logs the raw values, while the URL actually sent encodes them.
        Log.e(TAG, "URL: " + APIURLs.SHOW_APPOINTMENTS+"?user_id="+userId+"&appointment_date="+date);
        // The values are URL-encoded. The server receives the date in whichever form it was last
        // set, dd-MM-yyyy or the unpadded picker form.
        String url=APIURLs.SHOW_APPOINTMENTS+"?user_id="+Uri.encode(userId)+"&appointment_date="+Uri.encode(date);
        // Volley delivers these callbacks on the main thread, so they change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                appointmentsProgress.setVisibility(View.GONE);
                Log.e("showApp", "show_appointments: " + s);
                try {
                    // The body must be a JSON array of objects, and each object needs all ten keys
                    // read below. A missing key throws, so parsing stops, the adapter is not
                    // rebuilt and the no-appointments layout is shown. An empty array still shows
                    // the empty list rather than that layout.
                    JSONArray jsonArray = new JSONArray(s);
                    // Cleared when the answer arrives, not when the request is sent, so rows from
                    // an earlier date or an overlapping request are not mixed with this result.
                    appointments.clear();
                    // Each object becomes one map under the same key names, and the array's order
                    // becomes the list order.
                    for (int i = 0; i < jsonArray.length(); i++){
                        HashMap<String,String> values = new HashMap<String,String>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        values.put("visitor_id",jsonObject.getString("visitor_id"));
                        values.put("visitor_name",jsonObject.getString("visitor_name"));
                        values.put("mobile_number",jsonObject.getString("mobile_number"));
                        values.put("email",jsonObject.getString("email"));
                        values.put("purpose_of_the_visit",jsonObject.getString("purpose_of_the_visit"));
                        values.put("passcode",jsonObject.getString("passcode"));
                        values.put("visitor_image",jsonObject.getString("visitor_image"));
                        values.put("appointment_date",jsonObject.getString("appointment_date"));
                        values.put("appointment_status",jsonObject.getString("appointment_status"));
                        values.put("visitor_appointment_id",jsonObject.getString("visitor_appointment_id"));
                        appointments.add(values);
                    }
                    // Visibility is reset here because an earlier failure may have hidden the
                    // list.
                    recyclerAppointments.setVisibility(View.VISIBLE);
                    layoutNoAppointments.setVisibility(View.GONE);
                    // Every successful response builds a new adapter and a new layout manager
                    // instead of updating the existing adapter.
                    appointmentsAdapter = new AppointmentsAdapter(AppointmentsActivity.this, appointments);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(AppointmentsActivity.this);
                    recyclerAppointments.setLayoutManager(layoutManager);
                    recyclerAppointments.setItemAnimator(new DefaultItemAnimator());
                    recyclerAppointments.setAdapter(appointmentsAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure hides the list and shows the no-appointments layout
                    // without a toast. This includes a body that is not a JSON array.
                    recyclerAppointments.setVisibility(View.GONE);
                    layoutNoAppointments.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error hides the list and shows the no-appointments layout, whatever
                // its type.
                appointmentsProgress.setVisibility(View.GONE);
                recyclerAppointments.setVisibility(View.GONE);
                layoutNoAppointments.setVisibility(View.VISIBLE);
                String message = "";
                // Only the first matching type sets the message. A ServerError, or a type not
                // listed, leaves it empty, so no toast appears and the error is only logged.
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof ServerError) {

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
                if (!message.isEmpty()) {
                    Toast.makeText(AppointmentsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Overridden so that every request built here carries the CLIENT_KEY header and this
            // Content-Type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding String request to request queue
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        // With caching off, a repeated date is fetched from the server again instead of being
        // answered from Volley's cache.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Returning true makes the inflated createmenu items appear.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.createmenu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Starts HomeActivity explicitly and finishes this screen, so it is removed from the task
        // instead of only being popped.
        startActivity(new Intent(AppointmentsActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The create item replaces this screen with CreateAppointment, and returning true marks
        // the item handled. Any other item goes to the default handling.
        if (id == R.id.action_createapp) {
            startActivity(new Intent(AppointmentsActivity.this, CreateAppointment.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
