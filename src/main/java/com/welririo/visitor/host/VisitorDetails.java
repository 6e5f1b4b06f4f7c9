/*
 * Lists the visitors for the user id stored through SharedPref, in an order picked from a spinner.
 * A selection maps its label to an order_by code and, if a network is connected, calls
 * getVisitorsList, which sends a GET through the queue from SharedPref, parses the JSON array into
 * maps in visitors and hands them to a new VisitorDetailsAdapter. With no connection the
 * connection layout is shown, and its retry button reruns the spinner listener for the current
 * selection. Back and the create menu item each start another activity and finish this one.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.welririo.visitor.host.adapter.VisitorDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorDetails extends AppCompatActivity {
    Spinner spinnerSort;
    String userId;
    SharedPref sharedPref;
    RecyclerView recyclerVisitor;
    RelativeLayout nodatalay;
    TextView nodatatext;
    /**
     * Order and wording matter: the listener matches these labels by substring to choose the
     * order_by code, so renaming one can change the code it sends.
     */
    String [] sort = {"Alphabetical", "Date recent", "Date older"};
    ProgressBar visitorProgress;
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;
    private static final String TAG = "VisitorDetails";

    /**
     * Cleared when each answer arrives, before its rows are added, so switching the sort while an
     * answer is pending does not add both answers' rows.
     */
    List<HashMap<String, String>> visitors = new ArrayList<>();
    /**
     * Replaced by a new adapter on every successful answer.
     */
    VisitorDetailsAdapter detailsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_details);
        spinnerSort = (Spinner)findViewById(R.id.spinner_sort);
        recyclerVisitor = (RecyclerView)findViewById(R.id.recycler_visitor_details);
        nodatalay = (RelativeLayout) findViewById(R.id.nodatalay);
        nodatatext = (TextView) findViewById(R.id.nodatatext);
        visitorProgress =(ProgressBar)findViewById(R.id.visitor_progress);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sort);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(adapter);

        sharedPref = new SharedPref();
        userId = sharedPref.getContactName(this);
        // Stays hidden until a fetch starts.
        visitorProgress.setVisibility(View.GONE);

        //Error Mesage
        internet_connection_layout = findViewById(R.id.internet_connection_layout);
        retry_connection_btn = findViewById(R.id.retry_connection_btn);
        datalayout = findViewById(R.id.datalayout);

        // Retry fetches the selected order as a spinner selection does, since reselecting the same
        // item fires no event.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // The listener is set in onCreate, below, before the user can press retry, so
                    // getOnItemSelectedListener does not return null here; the current position is
                    // passed as if the user had picked it again.
                    spinnerSort.getOnItemSelectedListener().onItemSelected(spinnerSort, spinnerSort.getSelectedView(), spinnerSort.getSelectedItemPosition(), spinnerSort.getSelectedItemId());
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });


        // onCreate sends no request itself; the first fetch comes when the spinner reports its
        // initial selection, the first label, once it is laid out.
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Labels are tested by substring in order: "Alphabetical" sends 1, "Date recent"
                // matches "recent" and sends 3, and "Date older" falls to the last branch and
                // sends 2.
                if (spinnerSort.getSelectedItem().toString().contains("Select")){
                    recyclerVisitor.setVisibility(View.GONE);
                    nodatalay.setVisibility(View.VISIBLE);
                    nodatatext.setText("Select category");
                }
                else if (spinnerSort.getSelectedItem().toString().contains("Alphabetical")){
                // Each branch checks the connection itself, so a selection made while offline
                // shows the connection layout instead of fetching.
                if(isNetworkAvailable()) {
                    getVisitorsList("1");
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                }
                else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
                }
                else if (spinnerSort.getSelectedItem().toString().contains("recent")){
                if(isNetworkAvailable()) {
                    getVisitorsList("3");
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                }
                else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
                }else
                {
                if(isNetworkAvailable()) {
                    getVisitorsList("2");
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                }
                else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }

                }


            }

            // Nothing is cleared, so the last list stays on screen.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    /**
     * Same test as a connected active network, but exceptions are dropped without logging and
     * count as offline.
     */
    public boolean isNetworkAvailable() {
        boolean outcome = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            @SuppressLint("MissingPermission")
            NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.isConnected()) {
                outcome = true;
            }
        } catch (Exception e) {
        }
        return outcome;
    }

    /**
     * order_by is added to the URL unencoded; the listener only ever passes "1", "2" or "3". Each
     * call queues a new request without cancelling earlier ones, so the list ends up showing
     * whichever answer arrives last.
     */
    private void getVisitorsList(String order_by){
        visitorProgress.setVisibility(View.VISIBLE);
        Log.e(TAG, "URL: "+APIURLs.SHOW_APPOINTMENTS +"?user_id="+userId+"&order_by=" + order_by);
        String show_appointments_url = APIURLs.GETVisitorDetails +"?user_id="+Uri.encode(userId)+"&order_by=" + order_by;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, show_appointments_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing so it also goes away when parsing throws.
                        visitorProgress.setVisibility(View.GONE);
                        Log.e("showApp", "show_appointments: "+response);

                        try {
                            // Every listed key must be present in each row; one missing key
                            // throws, the rest of the batch is dropped, and the no-data layout
                            // is shown.
                            JSONArray list = new JSONArray(response);
                            visitors.clear();
                            for (int i=0;i<list.length();i++) {
                                HashMap<String, String> daysMap = new HashMap<>();
                                JSONObject dayjonarray = list.getJSONObject(i);
                                daysMap.put("visitor_id",dayjonarray.getString("visitor_id"));
                                daysMap.put("visitor_name",dayjonarray.getString("visitor_name"));
                                daysMap.put("mobile_number",dayjonarray.getString("mobile_number"));
                                daysMap.put("email",dayjonarray.getString("email"));
                                daysMap.put("purpose_of_the_visit",dayjonarray.getString("purpose_of_the_visit"));
                                daysMap.put("appointment_date",dayjonarray.getString("appointment_date"));
                                daysMap.put("passcode",dayjonarray.getString("passcode"));
                                daysMap.put("visitor_image",dayjonarray.getString("visitor_image"));
                                daysMap.put("remarks",dayjonarray.getString("remarks"));
                                daysMap.put("attachment",dayjonarray.getString("attachment"));
                                daysMap.put("visitor_appointment_id",dayjonarray.getString("visitor_appointment_id"));

                                visitors.add(daysMap);
                            }

                            // A fresh adapter and layout manager are built for each answer,
                            // whichever order was requested.
                            detailsAdapter = new VisitorDetailsAdapter(VisitorDetails.this,visitors);
                            LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(VisitorDetails.this);
                            recyclerVisitor.setLayoutManager(recylerViewLayoutManager);
                            recyclerVisitor.setItemAnimator(new DefaultItemAnimator());
                            recyclerVisitor.setAdapter(detailsAdapter);
                            // to improve the performance of recycler view
                            recyclerVisitor.setHasFixedSize(true);
                            //increase the cache size to avoid recomputing if item are layed out again
                            recyclerVisitor.setItemViewCacheSize(20);
                            //enable drawing cache for better performance
                            recyclerVisitor.setDrawingCacheEnabled(true);

                            // An array with no rows still reaches here and shows an empty list;
                            // the no-data text appears only on an error or an unreadable answer.
                            recyclerVisitor.setVisibility(View.VISIBLE);
                            nodatalay.setVisibility(View.GONE);

                        }catch (Exception e){
                            e.printStackTrace();
                            // Any exception during parsing or binding hides the list and shows the
                            // "No visitors found" text.
                            recyclerVisitor.setVisibility(View.GONE);
                            nodatalay.setVisibility(View.VISIBLE);
                            nodatatext.setText("No visitors found");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                visitorProgress.setVisibility(View.GONE);
                // Every failed request shows the same no-data text; only the toast depends on the
                // error type.
                recyclerVisitor.setVisibility(View.GONE);
                nodatalay.setVisibility(View.VISIBLE);
                nodatatext.setText("No visitors found");
                String message = "";
                // The first matching instanceof wins. A timeout has its own message, the other
                // listed types share the connection message, and a ServerError or any unlisted
                // type leaves the message empty, so no toast appears.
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
                if (!message.isEmpty()) {
                    Toast.makeText(VisitorDetails.this, message, Toast.LENGTH_SHORT).show();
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
        // With caching off, switching back to an order already fetched sends a new request instead
        // of reusing the earlier answer.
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
                // finish() drops this screen, so leaving CreateAppointment does not come back
                // here.
                startActivity(new Intent(VisitorDetails.this, CreateAppointment.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(VisitorDetails.this, HomeActivity.class));
        finish();
    }
}
