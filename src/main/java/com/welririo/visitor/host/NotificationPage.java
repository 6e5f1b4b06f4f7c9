/*
 * Fetches the logged-in host's notifications with a GET keyed by the session user id and shows
 * them in a RecyclerView, or an empty-state layout when there are none. onResume and the retry
 * button both go through checkIsNET, which requests the list only when a network is up and
 * otherwise swaps in the connection layout. Each answer is parsed into one map of eight string
 * fields per notification, and a new NotificationsListAdapter is set on the list.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welririo.visitor.host.APIandSharedPref.APIURLs;
import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.adapter.NotificationsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the logged-in host's notifications through NotificationsListAdapter. The list is loaded
 * in onResume, so coming back from NotificationActivity shows the row just read as read.
 */
public class NotificationPage extends AppCompatActivity {
    RecyclerView recyclerNotifications;
    RelativeLayout layoutNoNotifications;
    ProgressBar notificationProgress;
    /**
     * Read once in onCreate, so every reload from onResume or retry uses the same id.
     */
    String userId;
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_page);
        recyclerNotifications = (RecyclerView) findViewById(R.id.recycler_notifications);
        layoutNoNotifications = (RelativeLayout) findViewById(R.id.layout_no_notifications);
        notificationProgress = (ProgressBar) findViewById(R.id.notification_progress);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);
        userId = new SessionManager(this).getUserDetails().get("userid");
        // The layout manager is set before any adapter exists; the adapter arrives only with the
        // first answer.
        recyclerNotifications.setLayoutManager(new LinearLayoutManager(this));
        recyclerNotifications.setItemAnimator(new DefaultItemAnimator());
        // Retry takes the same path as onResume, so a tap repeats the network check and the load.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIsNET();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate when the screen first appears, so this call makes the
        // first load too.
        checkIsNET();
    }

    /**
     * The layouts switch as soon as the request is sent, before any answer arrives.
     */
    private void checkIsNET() {
        if (isNetworkAvailable()) {
            showNotifications();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
        } else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same test as in NotificationActivity, except that any exception is dropped without being
     * logged and simply gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isNetAvail = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isNetAvail = true;
            }
        } catch (Exception e) {
        }
        return isNetAvail;
    }

    public void showNotifications() {
        notificationProgress.setVisibility(View.VISIBLE);
        // For example, user id 7 gives GetNotificationsList followed by ?user_id=7.
        String url = APIURLs.GetNotificationsList + "?user_id=" + userId;
        Log.e("NotificationPage", "URL: " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                notificationProgress.setVisibility(View.GONE);
                Log.e("NotificationPage", "notifications: " + s);
                try {
                    // A new list per answer, so the adapter on screen keeps its rows until the
                    // new one replaces it.
                    List<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // One fresh map per notification, with keys matching the JSON field names
                        // one to one.
                        HashMap<String, String> values = new HashMap<String, String>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws on a missing field, and the catch then drops the whole
                        // answer, leaving the previous adapter and visibilities in place.
                        values.put("message", jsonObject.getString("message"));
                        values.put("title", jsonObject.getString("title"));
                        values.put("passcode", jsonObject.getString("passcode"));
                        values.put("is_viewed", jsonObject.getString("is_viewed"));
                        values.put("push_notification_id", jsonObject.getString("push_notification_id"));
                        values.put("visitor_appointment_id", jsonObject.getString("visitor_appointment_id"));
                        values.put("appointment_status", jsonObject.getString("appointment_status"));
                        values.put("visitor_id", jsonObject.getString("visitor_id"));
                        notifications.add(values);
                    }
                    // An empty array hides the list and shows the empty-state layout instead.
                    if (notifications.isEmpty()) {
                        recyclerNotifications.setVisibility(View.GONE);
                        layoutNoNotifications.setVisibility(View.VISIBLE);
                    } else {
                        recyclerNotifications.setVisibility(View.VISIBLE);
                        layoutNoNotifications.setVisibility(View.GONE);
                    }
                    // The adapter is set even for an empty list, so an empty answer also clears
                    // the rows shown before.
                    recyclerNotifications.setAdapter(new NotificationsListAdapter(NotificationPage.this, notifications));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error answer means there is nothing to list; only connection problems toast.
                notificationProgress.setVisibility(View.GONE);
                recyclerNotifications.setVisibility(View.GONE);
                layoutNoNotifications.setVisibility(View.VISIBLE);
                // The message stays empty for server, auth and parse errors, so those show the
                // empty state without a toast.
                String message = "";
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to internet....Please check your internet connection";
                } else if (volleyError instanceof TimeoutError) {
                    message = "Connection Timeout! Please check your internet connection";
                }
                Log.e("showNotifications", "onErrorResponse: " + volleyError.toString());
                if (!message.isEmpty()) {
                    Toast.makeText(NotificationPage.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                return headers;
            }
        };
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        // Caching is off, so each resume fetches the list again and shows read states that changed
        // meanwhile.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
