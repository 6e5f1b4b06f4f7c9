/*
 * Binds a list of closed appointments, each a map of strings, to cards showing visitor name,
 * mobile number, purpose, date, optional email and a photo, with no status badge. Rows follow the
 * same email and image rules as the main appointments list. Tapping a card copies the row's
 * appointment ID, passcode, visitor ID and visitor name into SharedPref, sets the postpone page to
 * "Activity" and opens ClosedProfile. Each row map must hold non-null "email" and "visitor_image"
 * values, because both are dereferenced directly.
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
import com.welririo.visitor.host.ClosedProfile;
import com.welririo.visitor.host.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ClosedAppointmentsAdapter extends RecyclerView.Adapter<ClosedAppointmentsAdapter.ClosedViewHolder> {

    Context context;
    /**
     * Kept by reference, so later changes to the list show only after the adapter is notified.
     */
    List<HashMap<String, String>> closedAppointmentsList;

    public ClosedAppointmentsAdapter(Context context, List<HashMap<String, String>> closedAppointmentsList) {
        this.context = context;
        this.closedAppointmentsList = closedAppointmentsList;
    }
    @NonNull
    @Override
    public ClosedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.closed_appointments_model,viewGroup,false);
        return new ClosedViewHolder(view);

    }
    @Override
    public void onBindViewHolder(@NonNull ClosedViewHolder closedViewHolder, final int i) {

        closedViewHolder.closedAppointmentName.setText((closedAppointmentsList.get(i).get("visitor_name")));
        closedViewHolder.closedAppointmentMobile.setText((closedAppointmentsList.get(i).get("mobile_number")));
        closedViewHolder.closedAppointmentVisit.setText((closedAppointmentsList.get(i).get("purpose_of_the_visit")));
        closedViewHolder.closedAppointmentTime.setText((closedAppointmentsList.get(i).get("appointment_date")));
        // Both branches set visibility, so a recycled holder does not keep the hidden state from
        // an earlier row.
        if (closedAppointmentsList.get(i).get("email").isEmpty()){
            closedViewHolder.closedAppointmentEmail.setVisibility(View.GONE);
        }else {
            closedViewHolder.closedAppointmentEmail.setVisibility(View.VISIBLE);
            closedViewHolder.closedAppointmentEmail.setText((closedAppointmentsList.get(i).get("email")));
        }

        // Checks run in order: empty, the text "null", or no "upload_files" gives the placeholder;
        // "storage" means a local path, anything else is loaded as a URL. A load still pending for
        // the row this holder showed before is cancelled first, so it cannot replace this row's
        // image.
        Picasso.with(context).cancelRequest(closedViewHolder.imageClosedAppointment);
        if (closedAppointmentsList.get(i).get("visitor_image").isEmpty()) {
            closedViewHolder.imageClosedAppointment.setImageResource(R.drawable.ic_username);
        }else if(closedAppointmentsList.get(i).get("visitor_image").equals("null")){
            closedViewHolder.imageClosedAppointment.setImageResource(R.drawable.ic_username);
        }else if (!closedAppointmentsList.get(i).get("visitor_image").contains("upload_files")){
            closedViewHolder.imageClosedAppointment.setImageResource(R.drawable.ic_username);
        }else if(closedAppointmentsList.get(i).get("visitor_image").contains("storage")){
            // Only values containing both "upload_files" and "storage" reach this branch. A file
            // that cannot be decoded gives null, and the view then shows no image.
            Bitmap bitmap = BitmapFactory.decodeFile(closedAppointmentsList.get(i).get("visitor_image"));
            closedViewHolder.imageClosedAppointment.setImageBitmap(bitmap);

        } else {
            Picasso.with(context)
                    .load(closedAppointmentsList.get(i).get("visitor_image"))
                    .into(closedViewHolder.imageClosedAppointment);
        }


        // The listener is replaced on every bind and captures position i, so it reads the row the
        // holder was last bound with.
        closedViewHolder.cardClosedAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPref sharedPref = new SharedPref();

                // The messaging service writes "Notification" to this same setting, so the last
                // writer decides the value.
                sharedPref.setPostponePage(context, "Activity");

                sharedPref.setVisitorAppointmentId(context, closedAppointmentsList.get(i).get("visitor_appointment_id"));
                Log.e("appppp", "visitorAppointmentId: "+closedAppointmentsList.get(i).get("visitor_appointment_id"));

                sharedPref.setAppointmentPasscode(context, closedAppointmentsList.get(i).get("passcode"));
                Log.e("apppass", "appointmentPasscode saved");

                sharedPref.setAppointmentVisitorId(context, closedAppointmentsList.get(i).get("visitor_id"));
                Log.e("appvisitorid", "appointmentPasscode: "+closedAppointmentsList.get(i).get("visitor_id"));

                // The appointment status is not stored here, unlike the main list. Only the
                // visitor name is saved, through setClosedProNAME.
                sharedPref.setClosedProNAME(context, closedAppointmentsList.get(i).get("visitor_name"));

                // context must be an Activity context, because the intent has no
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, ClosedProfile.class));
            }
        });


    }
    @Override
    public int getItemCount() {
        return closedAppointmentsList.size();
    }

    /**
     * Holds the row's views, found once per holder so that binding reuses them.
     */
    public class ClosedViewHolder extends RecyclerView.ViewHolder {

        CardView cardClosedAppointments;
        ImageView imageClosedAppointment;
        TextView closedAppointmentName, closedAppointmentMobile, closedAppointmentEmail, closedAppointmentVisit, closedAppointmentTime;

        public ClosedViewHolder(@NonNull View itemView) {
            super(itemView);

            cardClosedAppointments = itemView.findViewById(R.id.card_closed_appointment);
            imageClosedAppointment = itemView.findViewById(R.id.image_closed_appointment);
            closedAppointmentName = itemView.findViewById(R.id.closed_appointment_name);
            closedAppointmentMobile = itemView.findViewById(R.id.closed_appointment_mobile);
            closedAppointmentEmail = itemView.findViewById(R.id.closed_appointment_email);
            closedAppointmentVisit = itemView.findViewById(R.id.closed_appointment_visit);
            closedAppointmentTime = itemView.findViewById(R.id.closed_appointment_time);

        }
    }
}
