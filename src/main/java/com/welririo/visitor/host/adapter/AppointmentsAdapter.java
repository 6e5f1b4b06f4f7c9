/*
 * Binds a list of appointments, each a map of strings, to cards showing visitor name, mobile
 * number, purpose, date, optional email, a status badge and a photo. onBindViewHolder turns the
 * status string into a label, background and text colour, and picks the photo source from the
 * "visitor_image" value. Tapping a card copies that row's appointment ID, passcode, visitor ID and
 * status into SharedPref, sets the postpone page to "Activity" and opens NotificationActivity.
 * Each row map must hold non-null "email", "appointment_status" and "visitor_image" values,
 * because all three are dereferenced directly.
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

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentsHolder> {

    /**
     * The list is kept by reference. getItemCount reads its current size, so a caller that changes
     * the list must notify the adapter before the next layout.
     */
    Context context;
    List<HashMap<String, String>> appointmentsList;

    public AppointmentsAdapter(Context context, List<HashMap<String, String>> appointmentsList) {
        this.context = context;
        this.appointmentsList = appointmentsList;
    }

    @NonNull
    @Override
    public AppointmentsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the returned view itself. Passing the
        // parent still lets the layout's own layout params apply.
        View view = inflater.inflate(R.layout.appointments_model, viewGroup, false);
        return new AppointmentsHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull AppointmentsHolder appointmentsHolder, final int i) {

        appointmentsHolder.appointmentName.setText((appointmentsList.get(i).get("visitor_name")));
        appointmentsHolder.appointmentMobile.setText((appointmentsList.get(i).get("mobile_number")));
        appointmentsHolder.appointmentVisit.setText((appointmentsList.get(i).get("purpose_of_the_visit")));
        appointmentsHolder.appointmentTime.setText((appointmentsList.get(i).get("appointment_date")));

        // Visibility is set in both branches because holders are recycled. Without the VISIBLE
        // branch, a holder that earlier showed a row with no email would keep the field hidden.
        if (appointmentsList.get(i).get("email").isEmpty()){
            appointmentsHolder.appointmentEmail.setVisibility(View.GONE);
        }else {
            appointmentsHolder.appointmentEmail.setVisibility(View.VISIBLE);
            appointmentsHolder.appointmentEmail.setText((appointmentsList.get(i).get("email")));
        }
        // Matching is exact and case-sensitive. The server value "Accept" is shown as "Confirmed",
        // and any value not listed, such as "accept" or "Open", falls to the "Open" style. Every
        // branch sets text, background and colour together, so a recycled holder keeps nothing
        // from its previous row.
        if (appointmentsList.get(i).get("appointment_status").equals("Accept")){
            appointmentsHolder.appointmentStatus.setText("Confirmed");
            appointmentsHolder.appointmentStatus.setBackgroundResource(R.drawable.status_confirmed);
            appointmentsHolder.appointmentStatus.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        }else if (appointmentsList.get(i).get("appointment_status").equals("Denied")){
            appointmentsHolder.appointmentStatus.setText("Denied");
            appointmentsHolder.appointmentStatus.setBackgroundResource(R.drawable.status_deny);
            appointmentsHolder.appointmentStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        }else if (appointmentsList.get(i).get("appointment_status").equals("Postponed")){
            appointmentsHolder.appointmentStatus.setText("Postponed");
            appointmentsHolder.appointmentStatus.setBackgroundResource(R.drawable.status_postponed);
            appointmentsHolder.appointmentStatus.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
        }else if (appointmentsList.get(i).get("appointment_status").equals("Closed")){
            appointmentsHolder.appointmentStatus.setText("Closed");
            appointmentsHolder.appointmentStatus.setBackgroundResource(R.drawable.status_closed);
            appointmentsHolder.appointmentStatus.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
        }else if (appointmentsList.get(i).get("appointment_status").equals("Completed")){
            appointmentsHolder.appointmentStatus.setText("Completed");
            appointmentsHolder.appointmentStatus.setBackgroundResource(R.drawable.status_completed);
            appointmentsHolder.appointmentStatus.setTextColor(context.getResources().getColor(R.color.dark_green));
        }
        else{
            appointmentsHolder.appointmentStatus.setText("Open");
            appointmentsHolder.appointmentStatus.setBackgroundResource(R.drawable.status_open);
            appointmentsHolder.appointmentStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // Order matters: empty, the literal text "null", or a value without "upload_files" all get
        // the placeholder; only "upload_files" values reach the file or network branches. A load
        // still pending for the row this holder showed before is cancelled first, so it cannot
        // replace this row's image.
        Picasso.with(context).cancelRequest(appointmentsHolder.imageAppointment);
        if (appointmentsList.get(i).get("visitor_image").isEmpty()) {
            appointmentsHolder.imageAppointment.setImageResource(R.drawable.ic_username);
        }else if(appointmentsList.get(i).get("visitor_image").equals("null")){
            appointmentsHolder.imageAppointment.setImageResource(R.drawable.ic_username);
        }else if (!appointmentsList.get(i).get("visitor_image").contains("upload_files")){
            appointmentsHolder.imageAppointment.setImageResource(R.drawable.ic_username);
        }else if(appointmentsList.get(i).get("visitor_image").contains("storage")){
           // Reached only when the value contains both "upload_files" and "storage", and it is
           // read as a local file path. decodeFile returns null for a file it cannot decode, and
           // the view then shows no image.
           Bitmap bitmap = BitmapFactory.decodeFile(appointmentsList.get(i).get("visitor_image"));
            appointmentsHolder.imageAppointment.setImageBitmap(bitmap);

        } else{
            // A value with "upload_files" but without "storage" is loaded by Picasso as a remote
            // address, asynchronously into this holder's image view.
            Picasso.with(context)
                    .load(appointmentsList.get(i).get("visitor_image"))
                    .into(appointmentsHolder.imageAppointment);
        }

        // A new listener replaces the old one on each bind. It captures the bound position i, so
        // the tap reads the row the holder was last bound with.
        appointmentsHolder.cardAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPref sharedPref = new SharedPref();

                // The messaging service writes "Notification" to this same setting, so the stored
                // value tells which path set it last.
                sharedPref.setPostponePage(context, "Activity");

                // All four values are stored before startActivity is called, and each overwrites
                // the value saved by any earlier tap or push message.
                sharedPref.setVisitorAppointmentId(context, appointmentsList.get(i).get("visitor_appointment_id"));
                             Log.e("appppp", "visitorAppointmentId: "+ appointmentsList.get(i).get("visitor_appointment_id"));


                sharedPref.setAppointmentPasscode(context, appointmentsList.get(i).get("passcode"));
                Log.e("apppass", "appointmentPasscode saved");

                sharedPref.setAppointmentVisitorId(context, appointmentsList.get(i).get("visitor_id"));
                Log.e("appvisitorid", "appointmentPasscode: "+appointmentsList.get(i).get("visitor_id"));

                sharedPref.setAppointmentStatus(context, appointmentsList.get(i).get("appointment_status"));
                Log.e("appvisitorid", "appointmentStatus: "+appointmentsList.get(i).get("appointment_status"));

                // context must be an Activity context, because the intent carries no
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, NotificationActivity.class));
            }
        });


    }

    @Override
    public int getItemCount() {
        return appointmentsList.size();
    }


    /**
     * Looks up each child view once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class AppointmentsHolder extends RecyclerView.ViewHolder {

        CardView cardAppointments;
        ImageView imageAppointment;
        TextView appointmentName, appointmentMobile, appointmentEmail, appointmentVisit, appointmentTime, appointmentStatus;

        public AppointmentsHolder(@NonNull View itemView) {
            super(itemView);

            cardAppointments = itemView.findViewById(R.id.card_appointment);

            imageAppointment = itemView.findViewById(R.id.image_appointment);
            appointmentName = itemView.findViewById(R.id.appointment_name);
            appointmentMobile = itemView.findViewById(R.id.appointment_mobile);
            appointmentEmail = itemView.findViewById(R.id.appointment_email);
            appointmentVisit = itemView.findViewById(R.id.appointment_visit);
            appointmentTime = itemView.findViewById(R.id.appointment_time);
            appointmentStatus = itemView.findViewById(R.id.appointment_status);
        }
    }
}
