/*
 * Home screen that shows a grid of cards and a navigation drawer, each opening one appointment or
 * visitor screen, plus a toolbar notification badge and the user's name and logo in the drawer
 * header. onCreate checks connectivity to choose between an offline panel and the data layout, and
 * only when online does it request the user's profile; if that request fails, the drawer items are
 * disabled and the user layout replaces the data layout. Badge text moves through SharedPref:
 * setBadge fetches the count with Volley and stores the raw body, then setupBadge copies it onto
 * the badge view, which exists only after onCreateOptionsMenu. The static context, sharedPref,
 * txtname and imageView fields are assigned in onCreate and read by the static helpers, so those
 * helpers must run after onCreate; onResume refreshes the header and badge each time the screen
 * returns.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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
import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    CardView cardCreateAppointment, cardVisitorDetails, cardAppointment, cardPostponedAppointments, cardTodayAppointments, cardClosedAppointments;
    MenuItem menuItem;
    NavigationView navigationView;
    RelativeLayout internet_connection_layout, datalayout, layoutUser;
    Button retry_connection_btn;
    /**
     * Header view of the drawer, taken once in onCreate; the name, logo and profile icon views are
     * looked up inside it.
     */
    private static View navHeader;
    static SessionManager sessionManager;
    Menu menu;
    public static String TAG = "Profile";
    static TextView notificationBadge, txtname;
    static ImageView imageView, viewprofile;
    /**
     * Read only by setupBadge, and the shown code never changes it from 10, so the badge's
     * visibility is decided by the stored badge string rather than by this count.
     */
    static int notificationCount = 10;

    /**
     * Application context stored statically so the static helpers (setBadge, setupBadge,
     * refreshNavigationMenu, isNetworkAvailable) can reach system services and SharedPref without
     * an activity instance; it stays null until onCreate runs.
     */
    static Context context;
    static SharedPref sharedPref;

    /**
     * Logo reference read from SharedPref on each refreshNavigationMenu call; it may be an empty
     * string, a local file path or a remote image name or URL.
     */
    static String companyLOGO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cardCreateAppointment = findViewById(R.id.card_create_appointment);
        cardVisitorDetails = findViewById(R.id.card_visitor_details);
        cardAppointment = findViewById(R.id.card_appointments_history);
        cardPostponedAppointments = findViewById(R.id.card_postponed_appointments);
        cardTodayAppointments = findViewById(R.id.card_today_appointments);
        cardClosedAppointments = findViewById(R.id.card_closed_appointments);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // The application context outlives this activity, so keeping it in a static field does not
        // hold on to the activity after it is destroyed.
        context = this.getApplicationContext();
        navHeader = navigationView.getHeaderView(0);
        sessionManager = new SessionManager(context);
        sharedPref = new SharedPref();

        internet_connection_layout = findViewById(R.id.internet_connection_layout);

        retry_connection_btn = findViewById(R.id.retry_connection_btn);
        datalayout = findViewById(R.id.datalayout);
        layoutUser = findViewById(R.id.layout_user);
        // The user layout stays hidden unless the profile request fails; its error listener is
        // what makes it visible.
        layoutUser.setVisibility(View.GONE);
        // setProfile is called only on this online path, so when the screen opens offline the
        // profile request is never sent.
        if (isNetworkAvailable()) {

            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
            setProfile();
        } else {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }
        // Retry only repeats the connectivity check and swaps the two panels; it does not send the
        // profile request that the offline start skipped.
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);

                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }

            }

        });

        txtname = navHeader.findViewById(R.id.txtusername);
        imageView = navHeader.findViewById(R.id.imageView);
        // Profile icon in the drawer header; hideNavMenuItems disables it along with the drawer
        // items when the profile request fails.
        viewprofile = navHeader.findViewById(R.id.viewprofile);
        viewprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, Profile.class);
                startActivity(i);
            }
        });

        // Upper-cases only the first character of the stored name and keeps the rest unchanged,
        // for example "host" becomes "Host".
        txtname.setText(sharedPref.getProName(this).substring(0, 1).toUpperCase() + sharedPref.getProName(this).substring(1));
        // This runs before the options menu exists, so notificationBadge may still be null and
        // setupBadge does nothing. The stored count is applied later, when onCreateOptionsMenu
        // calls setupBadge.
        setBadge(context);

        // Each card starts one screen, and the matching drawer entries in onNavigationItemSelected
        // start the same screens.
        cardCreateAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, CreateAppointment.class);
                startActivity(i);
            }
        });

        cardVisitorDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, VisitorDetails.class);
                startActivity(i);
            }
        });

        cardAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, AppointmentsActivity.class);
                startActivity(i);
            }
        });

        cardPostponedAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, PostponedActivity.class);
                startActivity(i);
            }
        });

        cardTodayAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, TodayAppointments.class);
                startActivity(i);
            }
        });

        cardClosedAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, ClosedAppointments.class);
                startActivity(i);
            }
        });


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the exit dialog appears only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Exit")
                    .setMessage("Are you sure you want to exit the app?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" sends the user to the launcher's home screen instead of
                            // finishing, so this activity stays in its task and comes back through
                            // onResume.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // "No" just dismisses the dialog and leaves the screen as it was.
                    dialog.cancel();
                }
            }).create().show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The notification item uses a custom action view, so the badge TextView is found inside
        // that view, and assigning it here is what lets setupBadge start updating it.
        menuItem = menu.findItem(R.id.action_notification);
        View actionView = MenuItemCompat.getActionView(menuItem);
        notificationBadge = actionView.findViewById(R.id.notification_badge);
        setupBadge();
        // Taps on a custom action view do not reach onOptionsItemSelected on their own, so they
        // are forwarded by hand to reuse the same notification branch.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    /**
     * Badge rule: hidden when notificationCount is 0 or the stored badge string is empty; otherwise
     * that string is shown as is. It does nothing until the menu has been inflated.
     */
    public static void setupBadge() {

        if (notificationBadge != null) {
            // The count check comes first; once it passes, the stored string decides the state,
            // for example a stored "3" shows a visible badge reading 3.
            if (notificationCount == 0) {
                if (notificationBadge.getVisibility() != View.GONE) {
                    notificationBadge.setVisibility(View.GONE);
                }
            } else {
                // The stored string is empty after logout or after a failed count request, since
                // both write "" before this runs.
                if (sharedPref.getBadge(context).equals("")) {
                    notificationBadge.setVisibility(View.GONE);
                } else {
                    notificationBadge.setText(sharedPref.getBadge(context));
                    if (notificationBadge.getVisibility() != View.VISIBLE) {
                        notificationBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == R.id.action_notification) {
            Intent i = new Intent(HomeActivity.this, NotificationPage.class);
            startActivity(i);
            return true;
        }
        // Logout clears the stored badge, passes an empty string to
        // LoginActivity.sendRegistrationToServer, ends the session and closes this screen, in that
        // order, then still falls through to the superclass result.
        if (id == R.id.action_logout) {
            sharedPref.setBadge(HomeActivity.this, "");
            LoginActivity.sendRegistrationToServer("", HomeActivity.this);
            sessionManager.logoutUser();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables rather than hides the six feature entries and the profile icon, so they stay
     * visible but do not respond; it is called from the profile request's error listener.
     */
    public void hideNavMenuItems() {
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_createappointments).setEnabled(false);
        nav_Menu.findItem(R.id.nav_visitordetails).setEnabled(false);
        nav_Menu.findItem(R.id.nav_today).setEnabled(false);
        nav_Menu.findItem(R.id.nav_appointments).setEnabled(false);
        nav_Menu.findItem(R.id.nav_postponed).setEnabled(false);
        nav_Menu.findItem(R.id.nav_closed).setEnabled(false);
        viewprofile.setEnabled(false);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home only refreshes the badge count, while most other entries also refresh it before
        // starting their screen; nav_today and nav_closed start their screens without refreshing
        // it.
        if (id == R.id.nav_home) {
            setBadge(context);
        } else if (id == R.id.nav_createappointments) {
            setBadge(context);
            Intent i = new Intent(HomeActivity.this, CreateAppointment.class);
            startActivity(i);

        } else if (id == R.id.nav_visitordetails) {
            setBadge(context);
            Intent i = new Intent(HomeActivity.this, VisitorDetails.class);
            startActivity(i);
        } else if (id == R.id.nav_today) {
            Intent i = new Intent(HomeActivity.this, TodayAppointments.class);
            startActivity(i);
        } else if (id == R.id.nav_appointments) {
            setBadge(context);
            Intent i = new Intent(HomeActivity.this, AppointmentsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_postponed) {
            setBadge(context);
            Intent i = new Intent(HomeActivity.this, PostponedActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_closed) {
            Intent i = new Intent(HomeActivity.this, ClosedAppointments.class);
            startActivity(i);
        }


        // Every selection closes the drawer, and returning true marks the chosen item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the unread count for the stored user and saves the raw response body as the badge
     * text. If no user id is stored, the URL carries "null".
     */
    public static void setBadge(final Context context) {

        // A local SessionManager and SharedPref are built from the given context, so sending the
        // request does not depend on the static fields; the success path still calls setupBadge,
        // which does.
        SessionManager sessionManager = new SessionManager(context);
        final SharedPref sharedPref = new SharedPref();
        HashMap<String, String> profile = sessionManager.getUserDetails();
        final String userid = profile.get("userid");
        Log.e("setBadge userid ", "" + userid);
        // The stored user id is appended as a query parameter, for example id 42 gives
        // notificationCountURL + "?user_id=42".
        String SETBADGE_URL = APIURLs.notificationCountURL + "?user_id=" + userid;
        Log.e("setBadge URL", SETBADGE_URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, SETBADGE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("setBadge ", "" + response);
                        // The whole response body is stored as the badge text without parsing, so
                        // a body of "5" shows "5"; Volley delivers this callback on the main
                        // thread, so setupBadge can touch the view directly.
                        sharedPref.setBadge(context, response);
                        setupBadge();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure clears the stored badge first, but setupBadge is not called here, so
                // a badge already on screen keeps its text until setupBadge next runs.
                sharedPref.setBadge(context, "");
                NetworkResponse response = error.networkResponse;
                // Every branch only logs; the user sees no message when the count request fails.
                if (error instanceof NetworkError) {
                    Log.e("internet", "internet connect");
                } else if (error instanceof ServerError) {
                    Log.e("json1", "5678");
                    Log.e("json1221", "" + trimMessage(new String(response.data), "message"));

                } else if (error instanceof AuthFailureError) {

                    Log.e("json1221", "" + trimMessage(new String(response.data), "message"));
                } else if (error instanceof ParseError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The same fixed CLIENT_KEY header is also sent by the profile request in
                // setProfile.
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");

                return headers;
            }

        };
        RequestQueue requestQueue;
        requestQueue = SharedPref.requestQueue(context);
        // Caching is turned off so each call reaches the server and an old count is never returned
        // from Volley's cache.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    // Returns the value under key of the last object in the JSON array, or null if it cannot be parsed.
    public static String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            // Each element overwrites the previous result, so [{"message":"a"},{"message":"b"}]
            // yields "b" and an empty array "[]" yields null. A body that is a JSON object instead
            // of an array, or an element without the key, throws JSONException and so also yields
            // null.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                trimmedString = object.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    /**
     * Called from onResume; it re-reads the name and logo from SharedPref so that changes saved
     * while another screen was in front appear in the drawer header.
     */
    public static void refreshNavigationMenu() {
        setBadge(context);
        txtname.setText(sharedPref.getProName(context).substring(0, 1).toUpperCase() + sharedPref.getProName(context).substring(1));
        // The value is re-read from SharedPref on every call, so the URL prefixing further down
        // never stacks across calls even though it writes back into this static field.
        companyLOGO = sharedPref.getProimg(context);
        Log.e("refreshNavMenu logo 1", "" + companyLOGO);
        // The logo is sorted by its content: empty uses the bundled logo, a path containing
        // "storage" is decoded from local storage, a value containing "imagehost" is loaded as a
        // full URL, and anything else is treated as a file name to prefix with the base URL.
        if (companyLOGO.isEmpty()) {
            Log.e("refreshNavMenu logo 2", "" + companyLOGO);
            imageView.setImageResource(R.drawable.welririo_logo_circle);
        } else if (companyLOGO.contains("storage")) {
            Log.e("refreshNavMenu logo 3", "" + companyLOGO);
            // BitmapFactory.decodeFile returns null when the file cannot be read or decoded, and
            // setImageBitmap(null) leaves the view empty.
            Bitmap b = BitmapFactory.decodeFile(companyLOGO);
            imageView.setImageBitmap(b);
        } else if (companyLOGO.contains("imagehost")) {
            Log.e("refreshNavMenu logo 5", "" + companyLOGO);
            // Picasso loads the image off the main thread; offline, the bundled logo is shown
            // instead of attempting the load.
            if (isNetworkAvailable()) {
                Picasso.with(context).load(companyLOGO).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.welririo_logo_circle);
            }

        } else {
            // A bare name such as "logo.png" is turned into a full URL by prefixing the fixed base
            // location, then loaded like the full-URL case above.
            companyLOGO = "https://imagehost.example/beta/visitor/" + companyLOGO;
            Log.e("refreshNavMenu logo 4", "" + companyLOGO);
            if (isNetworkAvailable()) {
                Picasso.with(context).load(companyLOGO).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.welririo_logo_circle);
            }

        }
    }

    public void setProfile() {
        HashMap<String, String> profile = sessionManager.getUserDetails();
        final String userid = profile.get("userid");
        // The profile URL is GET_PROFILE followed by "getUserById?id=" and the stored user id, for
        // example id 42 ends in "getUserById?id=42".
        String POFILE_URL = APIURLs.GET_PROFILE + "getUserById?id=" + userid;
        Log.e(TAG + " setprofile", POFILE_URL);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, POFILE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The success body is only logged; nothing shown here parses it or fills the
                // header from it.
                Log.e(TAG + " setprofileres", response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure disables the drawer items and swaps the data layout for the user
                // layout before any message is chosen.
                hideNavMenuItems();
                layoutUser.setVisibility(View.VISIBLE);
                datalayout.setVisibility(View.GONE);
                String errorString = "";
                NetworkResponse response = error.networkResponse;

                if (error instanceof NetworkError) {
                    errorString = "Cannot connect to Internet...Please check your connection!";

                } else if (error instanceof ServerError) {
                    if (response != null) {
                        Log.d(TAG + " setpro err", String.valueOf(response.statusCode));
                        // A 404 ServerError leaves the message empty, so the generic server text
                        // at the end is what the user sees.
                        if (response.statusCode == 404) {
                            Log.d(TAG + " setpro404", " " + response.data);

                        } else {
                            errorString = "The server could not be found. Please try again after some time!!";
                        }
                    } else {
                        errorString = "The server could not be found. Please try again after some time!!";
                    }

                } else if (error instanceof AuthFailureError) {
                    errorString = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorString = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    errorString = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    errorString = "Connection TimeOut! Please check your internet connection.";
                } else {
                    // This fallback covers failures that match none of the typed branches; for 400
                    // and 404 it shows the message taken from the JSON array body at once, with
                    // null turned into an empty string.
                    if (response != null && response.data != null) {

                        switch (response.statusCode) {
                            case 404:
                                errorString = trimMessage(new String(response.data), "message");
                                if (errorString == null) {
                                    errorString = "";
                                }
                                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();

                                break;
                            case 400:
                                errorString = trimMessage(new String(response.data), "message");
                                if (errorString == null) {
                                    errorString = "";
                                }
                                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                errorString = "";
                        }
                    } else {

                        errorString = "";
                    }

                }
                Log.e("Category", "onErrorResponse: " + error.toString());
                Log.e("ramyaaaa", "onErrorResponse: " + errorString);
                // An empty message is replaced by the generic server text, so each failure ends
                // with at least one toast.
                if (errorString == "") {
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");

                return headers;
            }

        };
        // Caching is off so the profile is fetched from the server on each call.
        stringRequest.setShouldCache(false);
        RequestQueue requestQueue;
        requestQueue = SharedPref.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }


    /**
     * Returns false before onCreate has set context, when no active network exists, or when the
     * check throws; it is static so the static refreshNavigationMenu can call it.
     */
    public static boolean isNetworkAvailable() {
        boolean outcome = false;

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = null;
            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }
            try {
                // getActiveNetworkInfo may return null when no network is active, which is treated
                // as offline.
                if (networkInfo != null && networkInfo.isConnected()) {
                    outcome = true;
                } else {
                    outcome = false;
                }
            } catch (Exception e) {
                outcome = false;

            }
        }

        return outcome;
    }

    @Override
    protected void onResume() {
        // Both calls run before super.onResume; refreshNavigationMenu also calls setBadge, so each
        // resume sends two count requests.
        refreshNavigationMenu();
        setBadge(context);
        super.onResume();
    }

    /**
     * Writes empty strings to eight stored visitor fields through the static sharedPref, so it
     * must run after onCreate has assigned that field; the context passed in is the one used for
     * the writes.
     */
    public static void resetValues(Context context) {
        sharedPref.setAddress(context, "");
        sharedPref.setName(context, "");
        sharedPref.setMobileNumber(context, "");
        sharedPref.setEmailID(context, "");
        sharedPref.setPurpose(context, "");
        sharedPref.setNotes(context, "");
        sharedPref.setSelectedMsgimg64(context, "");
        sharedPref.setSelectedMsgimg(context, "");
    }

}
