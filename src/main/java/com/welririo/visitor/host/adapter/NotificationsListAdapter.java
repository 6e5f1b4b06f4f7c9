/*
 * Shows notification rows, each a map of string fields, as cards with black text while the row's
 * "is_viewed" value is "0" and gray text otherwise. Tapping a card copies that row's passcode,
 * push notification id, appointment id, status and visitor id into SharedPref. It then queues a
 * PUT that changes the notification's status, refreshes the home badge and opens
 * NotificationActivity. The static context field is set by the constructor and read by the static
 * changestatus method, so that method needs an adapter to have been built first. changestatus
 * takes no argument and reads the notification id back from SharedPref, so it must run after that
 * id is stored.
 */
package com.welririo.visitor.host.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.welririo.visitor.host.HomeActivity;
import com.welririo.visitor.host.NotificationActivity;
import com.welririo.visitor.host.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.DetailsHolder> {

    /**
     * Static, so each new adapter overwrites it, and changestatus, which has no instance, uses the
     * context of the adapter built most recently.
     */
    static Context context;

    /**
     * Each map is one notification row. The keys read are message, title, passcode, is_viewed,
     * push_notification_id, visitor_appointment_id, appointment_status and visitor_id.
     */
    List<HashMap<String, String>> notificationslist;

    public NotificationsListAdapter(Context context, List<HashMap<String, String>> notificationslist) {
        this.context = context;
        this.notificationslist = notificationslist;
    }

    @NonNull
    @Override
    public DetailsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notificationslistitems, viewGroup, false);
        return new DetailsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsHolder holder, final int position) {

        // A missing key gives null, and TextView shows null text as empty.
        holder.notification_message.setText(notificationslist.get(position).get("message"));
        holder.notification_title.setText(notificationslist.get(position).get("title"));
        holder.notification_passcode.setText(notificationslist.get(position).get("passcode"));

        // Every row needs an "is_viewed" value, or equals() throws. Any value other than "0", such
        // as "1", gives gray text. Both branches set all three colours because a recycled holder
        // keeps the previous row's colours.
        if(notificationslist.get(position).get("is_viewed").equals("0")){
            holder.notification_message.setTextColor(Color.BLACK);
            holder.notification_passcode.setTextColor(Color.BLACK);
            holder.notification_title.setTextColor(Color.BLACK);
        }else{
            holder.notification_message.setTextColor(Color.GRAY);
            holder.notification_passcode.setTextColor(Color.GRAY);
            holder.notification_title.setTextColor(Color.GRAY);
        }
        // A new listener replaces the old one on each bind, and it reads the position captured at
        // bind time.
        holder.card_visitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPref sharedPref = new SharedPref();

                sharedPref.setAppointmentPasscode(context, notificationslist.get(position).get("passcode"));
                // Must run before changestatus() below, which reads this id back through getPNID
                // when it builds its request.
                sharedPref.setPNID(context, notificationslist.get(position).get("push_notification_id"));


                // The request is only queued here, so the rest of this handler and the activity
                // start do not wait for the server's answer.
                changestatus();

                Log.e("vispass", "visitorPasscode: " + notificationslist.get(position).get("passcode"));

                sharedPref.setVisitorAppointmentId(context, notificationslist.get(position).get("visitor_appointment_id"));

                Log.e("vispass", "visitor_appointment_id: " + notificationslist.get(position).get("visitor_appointment_id"));

                sharedPref.setAppointmentStatus(context, notificationslist.get(position).get("appointment_status"));

                Log.e("vispass", "visitor_appointment_status: " + notificationslist.get(position).get("appointment_status"));

                sharedPref.setPNVisitorID(context,notificationslist.get(position).get("visitor_id"));

                // NotificationActivity is also opened from TodayAdapter with the marker
                // "Activity"; this tap writes "Notification" to the same key.
                sharedPref.setPostponePage(context,"Notification");

                HomeActivity.setBadge(context);
                Intent intent = new Intent(context, NotificationActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so changes to the list must be followed by an
        // adapter notification before RecyclerView binds again.
        return notificationslist.size();
    }

    /**
     * Looks up the card and its three text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class DetailsHolder extends RecyclerView.ViewHolder {

        CardView card_visitor;
        TextView notification_title, notification_message, notification_passcode;

        public DetailsHolder(@NonNull View itemView) {
            super(itemView);

            card_visitor = itemView.findViewById(R.id.card_visitor);
            notification_title = itemView.findViewById(R.id.notification_title);
            notification_message = itemView.findViewById(R.id.notification_message);
            notification_passcode = itemView.findViewById(R.id.notification_passcode);

        }
    }

    /**
     * Sends a form-encoded PUT with the single parameter push_notification_id and only logs the
     * response. The id is read into a final local before the request is built, so getParams, which
     * Volley calls later, sends the value stored at this moment even if SharedPref changes
     * meanwhile.
     */
    public static void changestatus() {
        Log.e("ramya", "URL: " + APIURLs.ChangeNotificationStatus);

        SharedPref sharedPref = new SharedPref();
        final String visitorNotificationId = sharedPref.getPNID(context);


        StringRequest stringRequest = new StringRequest(Request.Method.PUT, APIURLs.ChangeNotificationStatus,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("ramya", "Response: " + response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = "";

                        // Only network and timeout errors get a non-empty message. In Volley,
                        // NoConnectionError extends NetworkError, so a lost connection takes this
                        // first branch and gets the network text.
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to network...Please check your internet connection";
                        } else if (error instanceof ServerError) {
                            message = "";
                        } else if (error instanceof AuthFailureError) {
                            message = "";
                        } else if (error instanceof ParseError) {
                            message = "";
                        } else if (error instanceof NoConnectionError) {
                            message = "";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection Timeout! Please check your internet connection";
                        }

                        // Every failure is logged, whatever message was chosen above.
                        Log.e("NForm", "onErrorResponse: " + error.toString());

                        if (!message.isEmpty()) {


                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("push_notification_id", visitorNotificationId);

                Log.e("ramya", "params: " + params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same two headers go with every call: a fixed CLIENT_KEY value and the form
                // content type.
                Map<String, String> headers = new HashMap<>();

                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;

            }
        };

        RequestQueue requestQueue = SharedPref.requestQueue(context);
        // Turns off Volley's response cache for this request, so every call goes to the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
