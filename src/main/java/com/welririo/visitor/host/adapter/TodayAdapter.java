/*
 * Shows rows of visitor data as cards with name, mobile, capitalised purpose, date, an optional
 * email and a visitor image chosen by path rules. Tapping a card writes the page marker
 * "Activity", the passcode, visitor id and appointment status into SharedPref, then opens
 * NotificationActivity. That screen is also opened from the notification list with the marker
 * "Notification", so the marker and the setters used are what differ between the two ways in.
 */
package com.welririo.visitor.host.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welririo.visitor.host.APIandSharedPref.SharedPref;
import com.welririo.visitor.host.NotificationActivity;
import com.welririo.visitor.host.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class TodayAdapter extends RecyclerView.Adapter<TodayAdapter.TodayViewHolder>{

    Context context;
    /**
     * Keys read: visitor_name, mobile_number, purpose_of_the_visit, appointment_date, email,
     * visitor_image, passcode, visitor_id and appointment_status. purpose_of_the_visit, email and
     * visitor_image must be non-null, because methods are called on them.
     */
    List<HashMap<String,String>> todayList;

    public TodayAdapter(Context context, List<HashMap<String, String>> todayList) {
        this.context = context;
        this.todayList = todayList;
    }

    @NonNull
    @Override
    public TodayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.today_model,viewGroup,false);
        return new TodayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TodayViewHolder todayViewHolder, final int position) {

        todayViewHolder.todayName.setText(todayList.get(position).get("visitor_name"));
        todayViewHolder.todayMobile.setText(todayList.get(position).get("mobile_number"));
        // Capitalises the first letter, e.g. "meeting" becomes "Meeting"; an empty purpose is shown
        // empty.
        String purpose = todayList.get(position).get("purpose_of_the_visit");
        // substring(1) on a one-character purpose gives "", so "a" becomes "A".
        todayViewHolder.todayVisit.setText(purpose.isEmpty() ? "" : purpose.substring(0,1).toUpperCase() + purpose.substring(1));
        todayViewHolder.todayTime.setText(todayList.get(position).get("appointment_date"));

        if (todayList.get(position).get("email").isEmpty()) {
            todayViewHolder.todayEmail.setVisibility(View.GONE);
        } else {
            todayViewHolder.todayEmail.setVisibility(View.VISIBLE);
            todayViewHolder.todayEmail.setText(todayList.get(position).get("email"));
        }

        // Same image rules as the other adapters. Picasso is called without fit(), so the
        // full-size image is loaded. A load still pending for the row this holder showed before
        // is cancelled first, so it cannot replace this row's image.
        Picasso.with(context).cancelRequest(todayViewHolder.imageToday);
        if (todayList.get(position).get("visitor_image").isEmpty()) {
            todayViewHolder.imageToday.setImageResource(R.drawable.ic_username);
        } else if (todayList.get(position).get("visitor_image").equals("null")) {
            todayViewHolder.imageToday.setImageResource(R.drawable.ic_username);
        } else if (!todayList.get(position).get("visitor_image").contains("upload_files")) {
            todayViewHolder.imageToday.setImageResource(R.drawable.ic_username);
        } else if (todayList.get(position).get("visitor_image").contains("storage")) {
            // decodeFile returns null for an unreadable file, which leaves the view blank instead
            // of showing the placeholder.
            Bitmap bitmap = BitmapFactory.decodeFile(todayList.get(position).get("visitor_image"));
            todayViewHolder.imageToday.setImageBitmap(bitmap);
        } else {
            // Example: a server path ending in "upload_files/p.png" with no "storage" in it
            // reaches this branch and is fetched over the network.
            Picasso.with(context).load(todayList.get(position).get("visitor_image")).into(todayViewHolder.imageToday);
        }

        // Each bind sets a new listener that reads the position captured at bind time.
        todayViewHolder.cardToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPref sharedPref = new SharedPref();

                // Written on every tap because the notification list writes "Notification" to the
                // same key, and the stored value would otherwise stay from the last tap there.
                sharedPref.setPostponePage(context, "Activity");

                Log.e("page", "getPostponePage: " + sharedPref.getPostponePage(context));

                sharedPref.setAppointmentPasscode(context, todayList.get(position).get("passcode"));

                Log.e("apppass", "appointmentPasscode: " + todayList.get(position).get("passcode"));

                // This list stores the visitor id through setAppointmentVisitorId, while the
                // notification list uses setPNVisitorID, so the two taps fill different SharedPref
                // entries.
                sharedPref.setAppointmentVisitorId(context, todayList.get(position).get("visitor_id"));

                Log.e("appvisitorid", "appointmentPasscode: " + todayList.get(position).get("visitor_id"));

                sharedPref.setAppointmentStatus(context, todayList.get(position).get("appointment_status"));

                Log.e("appvisitorid", "appointmentStatus: " + todayList.get(position).get("appointment_status"));

                Intent intent = new Intent(context, NotificationActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return todayList.size();
    }


    /**
     * Holds the card, image and five text views found once when the row is inflated.
     */
    public class TodayViewHolder extends RecyclerView.ViewHolder{

        ImageView imageToday;
        TextView todayName,todayEmail,todayMobile,todayVisit,todayTime ;
        CardView cardToday;

        public TodayViewHolder(@NonNull View itemView) {
            super(itemView);

            cardToday = itemView.findViewById(R.id.card_today);

            imageToday = itemView.findViewById(R.id.image_today);
            todayName = itemView.findViewById(R.id.today_name);
            todayMobile = itemView.findViewById(R.id.today_mobile);
            todayEmail = itemView.findViewById(R.id.today_email);
            todayVisit = itemView.findViewById(R.id.today_visit);
            todayTime = itemView.findViewById(R.id.today_time);

        }
    }
}
