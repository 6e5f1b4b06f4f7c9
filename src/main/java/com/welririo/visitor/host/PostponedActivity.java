/*
 * Shows the signed-in user's postponed visitors for one of three date ranges, picked with three
 * buttons. onCreate reads the user id from SessionManager, works out the date labels, attaches an
 * adapter to the shared postpones list and loads the tomorrow range. Each button recolours the
 * three buttons and sets the label. If a network is up it then calls showTomorrow, showWeek or
 * showMonth; if not, it swaps the data layout for the no-connection layout. Each of those methods
 * sends an uncached GET through the queue from SharedPref, and its response handler refills
 * postpones, rebuilds the adapter and shows either the list or the no-postponed layout.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.adapter.PostponeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostponedActivity extends AppCompatActivity {

    /**
     * The selected range's button gets the first colour used below and the other two get the
     * second, so exactly one button is highlighted after any tap.
     */
    Button buttonTomorrow, buttonWeekly, buttonMonthly;
    TextView textDuration;
    RelativeLayout layoutNoPostponed,datalayout;
    ProgressBar postponeProgress;
    RecyclerView recyclerPostpone;
    PostponeAdapter postponeAdapter;
    /**
     * tomorrow, week and month are single dd-MM-yyyy dates; weekly and monthly are "today to end"
     * labels for textDuration; struserid is sent as the user_id query value on every fetch.
     */
    String tomorrow, week, month, weekly, monthly, struserid;
    /**
     * Today's date, used only as the start of the weekly and monthly labels.
     */
    String currentDate;
    /**
     * This list is shared by every fetch and handed to each new adapter. Each answer clears it
     * before adding its rows, so answers to overlapping fetches do not mix.
     */
    List<HashMap<String, String>> postpones = new ArrayList<>();
    /**
     * Tag for the request URL logs only; the response and error logs use their own tags.
     */
    String TAG = "PostponedActivity";
    /**
     * Shown in place of datalayout whenever a network check fails; retry_btn reloads the tomorrow
     * range from there.
     */
    RelativeLayout internet_connection_layout;
    Button retry_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postponed);

        layoutNoPostponed = findViewById(R.id.layout_no_postpone);
        buttonTomorrow = findViewById(R.id.button_tomorrow);
        textDuration = findViewById(R.id.text_duration);
        buttonWeekly = findViewById(R.id.button_weekly);
        buttonMonthly = findViewById(R.id.button_monthly);
        recyclerPostpone = findViewById(R.id.recycler_postpone);
        postponeProgress = findViewById(R.id.postpone_progress);

        SessionManager sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session's "userid" value feeds all three fetch URLs, so it must be present before
        // any request is built.
        struserid = user.get("userid");
        Log.d("posVis", struserid);

        // Kept hidden until a fetch starts; each fetch shows it and its response or error hides it
        // again.
        postponeProgress.setVisibility(View.GONE);

        Calendar c = Calendar.getInstance();
        // One formatter gives all five dates the same day-month-year text in the device's default
        // time zone.
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy");
        currentDate = formattedDate.format(new Date());
        // The same Calendar is moved forward step by step: +1 day gives tomorrow, another +7 days
        // gives week, then +1 month on top of that gives month. If today is the 5th, tomorrow is
        // the 6th, week is the 13th and month is the 13th of the next month, so weekly reads "5th
        // to 13th".
        c.add(Calendar.DATE, 1);
        Date mFinalTime = c.getTime();
        tomorrow = formattedDate.format(mFinalTime);
        // The label starts on tomorrow to match the range onCreate loads first.
        textDuration.setText(tomorrow);
        c.add(Calendar.DATE, 7);
        mFinalTime = c.getTime();
        week = formattedDate.format(mFinalTime);
        weekly = currentDate + " to " + week;
        c.add(Calendar.MONTH, 1);
        mFinalTime = c.getTime();
        month = formattedDate.format(mFinalTime);
        monthly = currentDate + " to " + month;

        // Before the first response the list is visible and the no-postponed layout is hidden, so
        // the screen shows an empty list while loading.
        recyclerPostpone.setVisibility(View.VISIBLE);
        layoutNoPostponed.setVisibility(View.GONE);


        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);

        // The first adapter wraps the still empty list; each response replaces it with a new
        // adapter over the same list object.
        postponeAdapter = new PostponeAdapter(PostponedActivity.this, postpones);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(PostponedActivity.this);
        recyclerPostpone.setLayoutManager(mLayoutManager);
        recyclerPostpone.setItemAnimator(new DefaultItemAnimator());
        recyclerPostpone.setAdapter(postponeAdapter);
        // Only tomorrow is highlighted at start; the weekly and monthly buttons keep their layout
        // colours until one of the buttons is tapped.
        buttonTomorrow.setBackgroundColor(Color.parseColor("#d1488e"));
        buttonTomorrow.setTextColor(Color.parseColor("#FFFFFF"));

        // showTomorrow checks the network itself and shows the no-connection layout if offline, so
        // no guard is needed here.
        showTomorrow();

        // Retry always reloads the tomorrow range, whichever range was selected before, and leaves
        // the button colours and the label unchanged.
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success showTomorrow already hides the no-connection layout and shows
                // datalayout; setting them again here changes nothing.
                if (isNetworkAvailable()) {
                    showTomorrow();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        // All three range listeners follow the same steps: highlight the tapped button, set the
        // label, then fetch only if online. The colours and label change even when offline.
        buttonTomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDuration.setText(tomorrow);
                buttonTomorrow.setBackgroundColor(Color.parseColor("#d1488e"));
                buttonTomorrow.setTextColor(Color.parseColor("#FFFFFF"));
                buttonWeekly.setBackgroundColor(Color.parseColor("#5f3c80"));
                buttonWeekly.setTextColor(Color.parseColor("#FFFFFF"));
                buttonMonthly.setBackgroundColor(Color.parseColor("#5f3c80"));
                buttonMonthly.setTextColor(Color.parseColor("#FFFFFF"));

                // showTomorrow repeats this network check, so with no network both set the same
                // layouts.
                if (isNetworkAvailable()) {
                    showTomorrow();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        buttonWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDuration.setText(weekly);
                buttonWeekly.setBackgroundColor(Color.parseColor("#d1488e"));
                buttonWeekly.setTextColor(Color.parseColor("#FFFFFF"));
                buttonTomorrow.setBackgroundColor(Color.parseColor("#5f3c80"));
                buttonTomorrow.setTextColor(Color.parseColor("#FFFFFF"));
                buttonMonthly.setBackgroundColor(Color.parseColor("#5f3c80"));
                buttonMonthly.setTextColor(Color.parseColor("#FFFFFF"));

                // showWeek and showMonth neither check the network nor touch the connection
                // layouts, so this check is the only guard before their requests.
                if (isNetworkAvailable()) {
                    showWeek();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });

        buttonMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDuration.setText(monthly);
                buttonMonthly.setBackgroundColor(Color.parseColor("#d1488e"));
                buttonMonthly.setTextColor(Color.parseColor("#FFFFFF"));
                buttonWeekly.setBackgroundColor(Color.parseColor("#5f3c80"));
                buttonWeekly.setTextColor(Color.parseColor("#FFFFFF"));
                buttonTomorrow.setBackgroundColor(Color.parseColor("#5f3c80"));
                buttonTomorrow.setTextColor(Color.parseColor("#FFFFFF"));

                if (isNetworkAvailable()) {
                    showMonth();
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
     * Returns true only when an active network exists and reports connected; any exception during
     * the lookup yields false. A connected network does not prove the server is reachable, so
     * requests can still end in the error listener.
     */
    public boolean isNetworkAvailable() {
        boolean toReturn = false;
        try {
            // The application context is used for the system service, so the lookup does not
            // depend on this activity's window.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            toReturn = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
        }
        return toReturn;
    }


    //For tomorrow postponed visitors
    public void showTomorrow() {

        // Unlike showWeek and showMonth, this method guards itself, so onCreate and retry can call
        // it directly.
        if (isNetworkAvailable()) {
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
            postponeProgress.setVisibility(View.VISIBLE);
            // The log shows the raw id, while the request below uses the encoded form.
            Log.e(TAG, "URL: " + APIURLs.SHOW_TOMORROW + "?user_id=" + struserid);

            // Uri.encode percent-escapes the id so that characters such as spaces or & stay inside
            // one query value; an id "a b&c" is sent as "a%20b%26c".
            String mURLpost = APIURLs.SHOW_TOMORROW + "?user_id=" + Uri.encode(struserid);
            // The response must be a JSON array of visitor objects. getString throws if any of the
            // eight keys is missing. The shared catch then stops parsing and shows the no-postponed
            // layout in place of the rows added before the failing entry.
            StringRequest request = new StringRequest(Request.Method.GET, mURLpost, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("showTomorrow", "postponed_tomorrow" + response);
                    // The progress bar is hidden before parsing, so it goes away whether parsing
                    // succeeds or fails.
                    postponeProgress.setVisibility(View.GONE);
                    try {
                        // If the body is not a JSON array, for example an object or plain text,
                        // this throws before the clear. The catch then hides the list while
                        // postpones still holds the previous range's rows.
                        JSONArray jsonArray = new JSONArray(response);
                        // Cleared when the response arrives, not when the request is queued, so
                        // responses from two overlapping ranges do not both add their entries.
                        postpones.clear();
                        // Each element must be an object or getJSONObject throws; getString turns
                        // non-string values such as numbers into their text.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject e = jsonArray.getJSONObject(i);
                            map.put("visitor_id", e.getString("visitor_id"));
                            map.put("visitor_name", e.getString("visitor_name"));
                            map.put("mobile_number", e.getString("mobile_number"));
                            map.put("email", e.getString("email"));
                            map.put("purpose_of_the_visit", e.getString("purpose_of_the_visit"));
                            map.put("passcode", e.getString("passcode"));
                            map.put("visitor_image", e.getString("visitor_image"));
                            map.put("appointment_date", e.getString("appointment_date"));

                            // Rows keep the order the server sent them in.
                            postpones.add(map);
                        }

                        // An empty array shows the no-postponed layout in place of the list.
                        recyclerPostpone.setVisibility(postpones.isEmpty() ? View.GONE : View.VISIBLE);
                        layoutNoPostponed.setVisibility(postpones.isEmpty() ? View.VISIBLE : View.GONE);

                        // A new adapter and layout manager are attached on every response instead
                        // of notifying the old adapter, so the list is drawn again from its first
                        // row.
                        postponeAdapter = new PostponeAdapter(PostponedActivity.this, postpones);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(PostponedActivity.this);
                        recyclerPostpone.setLayoutManager(mLayoutManager);
                        recyclerPostpone.setItemAnimator(new DefaultItemAnimator());
                        recyclerPostpone.setAdapter(postponeAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        recyclerPostpone.setVisibility(View.GONE);
                        layoutNoPostponed.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request hides the list and shows the no-postponed layout, so to the
                    // user it looks the same as an empty result; postpones keeps whatever rows it
                    // held.
                    postponeProgress.setVisibility(View.GONE);
                    recyclerPostpone.setVisibility(View.GONE);
                    layoutNoPostponed.setVisibility(View.VISIBLE);
                    // Only timeouts are logged here
                    if (error instanceof TimeoutError) {
                        Log.e("showPostponeTom", "onErrorResponse: " + error.toString());
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request from this screen sends the same fixed CLIENT_KEY and form
                    // content type headers.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };


            // Caching is turned off so every tap fetches current data from the server.
            RequestQueue queue = SharedPref.requestQueue(PostponedActivity.this);
            request.setShouldCache(false);
            // Volley calls both listeners on the main thread, so they may change views directly.
            queue.add(request);
        } else {
            // Offline, no request is queued and the progress bar is never shown.
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
    }


    //For week postponed visitors
    public void showWeek() {
        // The progress bar is shown without a network check; callers are expected to have checked
        // first.
        postponeProgress.setVisibility(View.VISIBLE);
        Log.e(TAG, "URL: " + APIURLs.SHOW_WEEK + "?user_id=" + struserid);

        String mURLpost = APIURLs.SHOW_WEEK + "?user_id=" + Uri.encode(struserid);
        // Parsing and layout switching match showTomorrow: the same eight keys are required and
        // the list is cleared only once a valid array arrives.
        StringRequest request = new StringRequest(Request.Method.GET, mURLpost, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                postponeProgress.setVisibility(View.GONE);
                // These logs reuse the tomorrow tag and text, so week and month responses are not
                // told apart in the log.
                Log.e("showTomorrow", "postponed_tomorrow" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    postpones.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject e = jsonArray.getJSONObject(i);
                        map.put("visitor_id", e.getString("visitor_id"));
                        map.put("visitor_name", e.getString("visitor_name"));
                        map.put("mobile_number", e.getString("mobile_number"));
                        map.put("email", e.getString("email"));
                        map.put("purpose_of_the_visit", e.getString("purpose_of_the_visit"));
                        map.put("passcode", e.getString("passcode"));
                        map.put("visitor_image", e.getString("visitor_image"));
                        map.put("appointment_date", e.getString("appointment_date"));

                        postpones.add(map);
                    }

                    recyclerPostpone.setVisibility(postpones.isEmpty() ? View.GONE : View.VISIBLE);
                    layoutNoPostponed.setVisibility(postpones.isEmpty() ? View.VISIBLE : View.GONE);

                    postponeAdapter = new PostponeAdapter(PostponedActivity.this, postpones);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(PostponedActivity.this);
                    recyclerPostpone.setLayoutManager(mLayoutManager);
                    recyclerPostpone.setItemAnimator(new DefaultItemAnimator());
                    recyclerPostpone.setAdapter(postponeAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    recyclerPostpone.setVisibility(View.GONE);
                    layoutNoPostponed.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postponeProgress.setVisibility(View.GONE);
                recyclerPostpone.setVisibility(View.GONE);
                layoutNoPostponed.setVisibility(View.VISIBLE);
                // The first matching error class picks the toast text. A ServerError, or any type
                // not listed here, leaves the message empty.
                String message = "";
                if (error instanceof NetworkError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof ServerError) {
                    // no message for server errors
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof ParseError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof TimeoutError) {
                    // Timeouts get their own text, unlike the shared connection message of the
                    // other branches.
                    message = "Connection Timeout! Please check your internet connect";
                }
                Log.e("showPostponeTom", "onErrorResponse: " + error.toString());
                // An empty message suppresses the toast, but every error is still logged.
                if (!message.isEmpty()) {
                    Toast.makeText(PostponedActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };


        RequestQueue queue = SharedPref.requestQueue(PostponedActivity.this);
        request.setShouldCache(false);
        queue.add(request);
    }


    //For month postponed visitors
    public void showMonth() {
        // Works like showWeek in every step; only the endpoint differs, APIURLs.SHOW_MONTH.
        postponeProgress.setVisibility(View.VISIBLE);
        Log.e(TAG, "URL: " + APIURLs.SHOW_MONTH + "?user_id=" + struserid);

        String mURLpost = APIURLs.SHOW_MONTH + "?user_id=" + Uri.encode(struserid);
        // The same user_id encoding, headers and no-cache setting apply, so the three ranges
        // differ only in the URL.
        StringRequest request = new StringRequest(Request.Method.GET, mURLpost, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                postponeProgress.setVisibility(View.GONE);
                Log.e("showTomorrow", "postponed_tomorrow" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    postpones.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject e = jsonArray.getJSONObject(i);
                        map.put("visitor_id", e.getString("visitor_id"));
                        map.put("visitor_name", e.getString("visitor_name"));
                        map.put("mobile_number", e.getString("mobile_number"));
                        map.put("email", e.getString("email"));
                        map.put("purpose_of_the_visit", e.getString("purpose_of_the_visit"));
                        map.put("passcode", e.getString("passcode"));
                        map.put("visitor_image", e.getString("visitor_image"));
                        map.put("appointment_date", e.getString("appointment_date"));

                        postpones.add(map);
                    }

                    recyclerPostpone.setVisibility(postpones.isEmpty() ? View.GONE : View.VISIBLE);
                    layoutNoPostponed.setVisibility(postpones.isEmpty() ? View.VISIBLE : View.GONE);

                    postponeAdapter = new PostponeAdapter(PostponedActivity.this, postpones);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(PostponedActivity.this);
                    recyclerPostpone.setLayoutManager(mLayoutManager);
                    recyclerPostpone.setItemAnimator(new DefaultItemAnimator());
                    recyclerPostpone.setAdapter(postponeAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    recyclerPostpone.setVisibility(View.GONE);
                    layoutNoPostponed.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            // The error handling matches showWeek: the list is hidden, a toast appears for every
            // listed type except ServerError, and the error is always logged.
            @Override
            public void onErrorResponse(VolleyError error) {
                postponeProgress.setVisibility(View.GONE);
                recyclerPostpone.setVisibility(View.GONE);
                layoutNoPostponed.setVisibility(View.VISIBLE);
                String message = "";
                if (error instanceof NetworkError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof ServerError) {
                    // no message for server errors
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof ParseError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to internet....Please check your internet connect";
                } else if (error instanceof TimeoutError) {
                    message = "Connection Timeout! Please check your internet connect";
                }
                Log.e("showPostponeTom", "onErrorResponse: " + error.toString());
                if (!message.isEmpty()) {
                    Toast.makeText(PostponedActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };


        RequestQueue queue = SharedPref.requestQueue(PostponedActivity.this);
        request.setShouldCache(false);
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back opens HomeActivity and finishes this screen, instead of returning to the previous
        // entry in the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options come from the createmenu resource; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.createmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The create-appointment item opens CreateAppointment and finishes this screen; every
        // other item goes to the default handling.
        if (id == R.id.action_createapp) {
            startActivity(new Intent(this, CreateAppointment.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
