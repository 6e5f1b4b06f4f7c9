/*
 * Shows visitor rows as cards with name, mobile, capitalised purpose, date, an optional email and
 * an image chosen by the same path rules as the other lists. Tapping a card cleans the remarks,
 * then stores them together with the attachment, passcode, appointment id, visitor id and name in
 * SharedPref before opening VisitorProfile. Unlike the other adapters, it creates one SharedPref
 * in the constructor and reuses it for every tap.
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
import com.welririo.visitor.host.R;
import com.welririo.visitor.host.VisitorProfile;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class VisitorDetailsAdapter extends RecyclerView.Adapter<VisitorDetailsAdapter.DetailsHolder> {

    Context context;

    /**
     * Keys read: visitor_name, mobile_number, appointment_date, purpose_of_the_visit, email,
     * visitor_image, remarks, attachment, passcode, visitor_appointment_id and visitor_id.
     * purpose_of_the_visit, email, visitor_image and remarks must be non-null.
     */
    List<HashMap<String,String>> visitorList;
    /**
     * A single instance shared by all rows' click handlers.
     */
    SharedPref sharedPref;
    //setting adapter
    public VisitorDetailsAdapter(Context context, List<HashMap<String, String>> visitorList) {
        this.context = context;
        this.visitorList = visitorList;
        sharedPref = new SharedPref();
    }

    @NonNull
    @Override
    public DetailsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.visitor_details_model,viewGroup,false);
        return new DetailsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsHolder holder, final int position) {

        holder.visitorName.setText(visitorList.get(position).get("visitor_name"));
        holder.visitorMobile.setText(visitorList.get(position).get("mobile_number"));
        holder.visitorTime.setText(visitorList.get(position).get("appointment_date"));
        // For example, "delivery" is shown as "Delivery", while "" is shown empty.
        String purpose = visitorList.get(position).get("purpose_of_the_visit");
        holder.visitorVisit.setText(purpose.isEmpty() ? "" : purpose.substring(0, 1).toUpperCase() + purpose.substring(1));

        if (visitorList.get(position).get("email").isEmpty()) {
            holder.visitorEmail.setVisibility(View.GONE);
        } else {
            holder.visitorEmail.setVisibility(View.VISIBLE);
            holder.visitorEmail.setText(visitorList.get(position).get("email"));
        }

        // Image source by path: empty, "null", or no "upload_files" shows the placeholder;
        // "storage" is read from disk; any other path is fetched by Picasso with fit(). A load
        // still pending for the row this holder showed before is cancelled first.
        Picasso.with(context).cancelRequest(holder.imageVisitor);
        // Example: "/storage/emulated/0/upload_files/v.jpg" is decoded from disk, and
        // "/storage/v.jpg" shows the placeholder because it lacks "upload_files".
        if (visitorList.get(position).get("visitor_image").isEmpty()) {
            holder.imageVisitor.setImageResource(R.drawable.ic_username);
        } else if (visitorList.get(position).get("visitor_image").equals("null")) {
            holder.imageVisitor.setImageResource(R.drawable.ic_username);
        }else if (!visitorList.get(position).get("visitor_image").contains("upload_files")) {
            holder.imageVisitor.setImageResource(R.drawable.ic_username);
        }else if (visitorList.get(position).get("visitor_image").contains("storage")) {
            // A null result from decodeFile leaves the view blank rather than showing the
            // placeholder.
            Bitmap bitmap = BitmapFactory.decodeFile(visitorList.get(position).get("visitor_image"));
            holder.imageVisitor.setImageBitmap(bitmap);
        }else {
            Picasso.with(context).load(visitorList.get(position).get("visitor_image")).fit().into(holder.imageVisitor);
        }

        // Each bind sets a new listener that reads the position captured at bind time.
        holder.cardVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //getting remarks and its image
                String  remarks = visitorList.get(position).get("remarks");

                String attachment = visitorList.get(position).get("attachment");

                // Example: "" and the literal text "null" are both stored as "", and "Left parcel"
                // is stored unchanged. A null remarks value makes equals() throw.
                if(!remarks.equals("")) {
                    if (!remarks.equals("null")) {
                        sharedPref.setVIRemarks(context,remarks);
                    }else {
                        sharedPref.setVIRemarks(context, "");
                    }
                } else {
                    sharedPref.setVIRemarks(context, "");
                }


                // Stored as given, with no check for empty or the text "null".
                sharedPref.setVIImg(context,attachment);


                sharedPref.setVisitorPasscode(context,visitorList.get(position).get("passcode"));

                Log.e("vispass","visitorPasscode: " + visitorList.get(position).get("passcode"));

                // The appointment id is written through two setters, here and
                // setVisitorAppointmentId below, so both entries hold the same value after a tap.
                sharedPref.setVisitorDetailsAppointmentId(context,visitorList.get(position).get("visitor_appointment_id"));

                Log.e("visappid","visitorAppID: " + visitorList.get(position).get("visitor_appointment_id"));

                sharedPref.setVisitorProfileId(context,visitorList.get(position).get("visitor_id"));

                // setVisitorAppointmentId is also written by a notification tap, so this
                // overwrites whatever such a tap stored last.
                sharedPref.setVisitorAppointmentId(context,visitorList.get(position).get("visitor_appointment_id"));

                Log.e("appid","visitorAppointmentId: " + visitorList.get(position).get("visitor_appointment_id"));

                sharedPref.setVisitorProNAME(context,visitorList.get(position).get("visitor_name"));

                Log.e("visid","visitorProfileId: " + visitorList.get(position).get("visitor_id"));


                // The intent has no extras, so the chosen visitor's values are handed on only
                // through the SharedPref entries written above.
                Intent intent = new Intent(context, VisitorProfile.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, read each time RecyclerView asks.
        return visitorList.size();
    }

    //adapter holder
    public class DetailsHolder extends RecyclerView.ViewHolder{

        ImageView imageVisitor;
        TextView visitorName, visitorEmail, visitorMobile, visitorVisit, visitorTime ;
        CardView cardVisitor;

        public DetailsHolder(@NonNull View itemView) {
            super(itemView);

            cardVisitor = itemView.findViewById(R.id.card_visitor);

            imageVisitor = itemView.findViewById(R.id.image_visitor);
            visitorName = itemView.findViewById(R.id.visitor_name);
            visitorMobile = itemView.findViewById(R.id.visitor_mobile);
            visitorEmail = itemView.findViewById(R.id.visitor_email);
            visitorVisit = itemView.findViewById(R.id.visitor_visit);
            visitorTime = itemView.findViewById(R.id.visitor_time);

        }
    }
}
