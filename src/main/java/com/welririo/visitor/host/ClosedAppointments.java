/*
 * Fetches the host's appointments for one day from the same endpoint as AppointmentsActivity, with
 * status=10 added to the query, and lists them through ClosedAppointmentsAdapter. onCreate fills
 * the date text with today in dd-MM-yyyy form and runs checkIsNET, which fetches when online and
 * otherwise shows the connection layout. The retry button runs the same check. A tap on the date
 * opens a picker that overwrites the shared date field and refetches. showAppointments queues one
 * Volley GET, and its callbacks either rebind the list or show the empty layout. Back and the
 * create item both finish this screen.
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
import com.welririo.visitor.host.adapter.ClosedAppointmentsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClosedAppointments extends AppCompatActivity {
    TextView textClosedDate;
    /**
     * The appointment_date value. onCreate sets it and each picker choice replaces it, and
     * showAppointments reads it when building the URL.
     */
    String date;
    String TAG = "CreateAppointment";
    /**
     * Holds one ten-key map per row. The same list is cleared and refilled on each successful
     * response and given to a fresh adapter.
     */
    List<HashMap<String, String>> closedAppointments = new ArrayList<HashMap<String, String>>();
    RecyclerView recyclerAppointments;
    RelativeLayout layoutNoAppointments;
    ProgressBar appointmentsProgress;
    ClosedAppointmentsAdapter appointmentsAdapter;
    /**
     * Read once in onCreate through SharedPref.getContactName and sent as user_id with each fetch.
     */
    String userId;
    SharedPref sharedPref;
    /**
     * Each connectivity check leaves one of these two layouts visible and hides the other.
     */
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_appointments);
        textClosedDate = (TextView) findViewById(R.id.text_closed_date);
        recyclerAppointments = (RecyclerView) findViewById(R.id.recycler_closed);
        layoutNoAppointments = (RelativeLayout) findViewById(R.id.layout_no_closed);
        appointmentsProgress = (ProgressBar) findViewById(R.id.closed_progress);
        sharedPref = new SharedPref();
        userId = sharedPref.getContactName(ClosedAppointments.this);
        recyclerAppointments.setVisibility(View.VISIBLE);
        layoutNoAppointments.setVisibility(View.GONE);
        appointmentsProgress.setVisibility(View.GONE);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);
        // Formats in the default locale and time zone. The text is copied back into date so the
        // first request sends exactly what is displayed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = simpleDateFormat.format(new Date());
        textClosedDate.setText(currentDate);
        date = textClosedDate.getText().toString();
        textClosedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker only opens when a network is up. Without one, the tap just swaps in
                // the connection layout.
                if (isNetworkAvailable()) {
                    // The picker always starts at today, not at the date currently shown.
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // current year
                    int mMonth = c.get(Calendar.MONTH); // current month
                    int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                    // date picker dialog
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ClosedAppointments.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // set day of month , month and year value in the date text
                                    textClosedDate.setText(dayOfMonth + "-"
                                            + (monthOfYear + 1) + "-" + year);
                                    // Months from the picker start at zero, hence +1, and nothing
                                    // is zero-padded. Day 5 with monthOfYear 2 yields text
                                    // beginning 5-3-, unlike the 05-03- that onCreate writes. That
                                    // string becomes date before the refetch.
                                    date = textClosedDate.getText().toString();
                                    showAppointments();
                                    // The fetch is asynchronous and its callbacks are posted to
                                    // the main thread, so these visibility changes always land
                                    // before any response is handled.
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
        // Must come after the views, userId and date are assigned, since showAppointments uses all
        // of them.
        checkIsNET();
        // Retry reruns the check and, when a network is up, refetches the current date.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsNET();
            }
        });
    }

    /**
     * Fetches and shows datalayout when online. When offline, it shows only the connection layout
     * and makes no request.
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
     * True only for a non-null active network that reports connected. Any exception, including a
     * null manager, gives false. A true result says nothing about the server, so onErrorResponse
     * can still run.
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

        // Both callbacks hide this again, so the bar disappears once each request ends.
        appointmentsProgress.setVisibility(View.VISIBLE);
        // Same endpoint and encoding as the open list, plus status=10. The log below therefore
        // shows the encoded URL as sent.
        String url=APIURLs.SHOW_APPOINTMENTS+"?user_id="+Uri.encode(userId)+"&appointment_date="+Uri.encode(date)+"&status=10";
        Log.e(TAG, "URL: " + url);
        // Volley runs both listeners on the main thread, which lets them touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                appointmentsProgress.setVisibility(View.GONE);
                Log.e("showApp", "show_appointments: " + s);
                try {
                    // Expects a JSON array in which every object carries all ten keys. One missing
                    // key throws, so parsing stops, the list is not rebound and the
                    // no-appointments layout is shown. An empty array shows an empty list, not
                    // that layout.
                    JSONArray jsonArray = new JSONArray(s);
                    // Cleared when the answer arrives, so closed rows from an earlier date or an
                    // overlapping request are not merged with the new ones.
                    closedAppointments.clear();
                    // The JSON keys are copied under identical names, keeping the array order as
                    // the display order.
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
                        closedAppointments.add(values);
                    }
                    // Restores the list in case an earlier failure hid it.
                    recyclerAppointments.setVisibility(View.VISIBLE);
                    layoutNoAppointments.setVisibility(View.GONE);
                    // A new adapter and layout manager are attached after each successful parse
                    // instead of notifying the old adapter.
                    appointmentsAdapter = new ClosedAppointmentsAdapter(ClosedAppointments.this, closedAppointments);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ClosedAppointments.this);
                    recyclerAppointments.setLayoutManager(layoutManager);
                    recyclerAppointments.setItemAnimator(new DefaultItemAnimator());
                    recyclerAppointments.setAdapter(appointmentsAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed body or a missing key ends here: the list is hidden and the
                    // no-appointments layout shown, with no toast.
                    recyclerAppointments.setVisibility(View.GONE);
                    layoutNoAppointments.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every error type gets the same layout change before the message is chosen.
                appointmentsProgress.setVisibility(View.GONE);
                recyclerAppointments.setVisibility(View.GONE);
                layoutNoAppointments.setVisibility(View.VISIBLE);
                String message = "";
                // The first matching branch wins. A ServerError or an unlisted type keeps the
                // message empty, so no toast is shown and only the log records it.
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
                    Toast.makeText(ClosedAppointments.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Adds the CLIENT_KEY header and this Content-Type to every request made here.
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
        // Without the cache, asking again for the same date always goes to the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Returns true so the createmenu items are shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.createmenu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back opens HomeActivity directly and finishes this screen, removing it from the task.
        startActivity(new Intent(ClosedAppointments.this, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The create item swaps this screen for CreateAppointment and reports the item handled.
        // Other items fall through to the default handling.
        if (id == R.id.action_createapp) {
            startActivity(new Intent(ClosedAppointments.this, CreateAppointment.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
