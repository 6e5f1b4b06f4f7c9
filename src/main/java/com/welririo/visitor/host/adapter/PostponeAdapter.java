/*
 * Shows rows of visitor data, each a map of string fields, as cards with name, mobile, purpose,
 * date, an optional email and a visitor image chosen by path rules. Tapping a card stores the
 * row's passcode in SharedPref and opens PostponeProfile with an intent that has no extras. The
 * adapter keeps the caller's list object itself rather than a copy, so later changes to that list
 * appear once the adapter is notified.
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
import com.welririo.visitor.host.PostponeProfile;
import com.welririo.visitor.host.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class PostponeAdapter extends RecyclerView.Adapter<PostponeAdapter.PostponeHolder> {


    Context context;
    /**
     * Keys read: visitor_name, mobile_number, purpose_of_the_visit, appointment_date, email,
     * visitor_image and passcode. email and visitor_image must be non-null, because methods are
     * called on them.
     */
    List<HashMap<String,String>> postponeList;

    public PostponeAdapter(Context context, List<HashMap<String, String>> postponeList) {
        this.context = context;
        this.postponeList = postponeList;
    }

    @NonNull
    @Override
    public PostponeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.postpone_model,viewGroup,false);
        return new PostponeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostponeHolder postponeHolder, final int position) {

        // The purpose is shown as given here, without the capitalising done in the other two
        // visitor lists. A missing text key gives null, which TextView shows as empty.
        postponeHolder.postponeName.setText(postponeList.get(position).get("visitor_name"));
        postponeHolder.postponeMobile.setText(postponeList.get(position).get("mobile_number"));
        postponeHolder.postponeVisit.setText(postponeList.get(position).get("purpose_of_the_visit"));
        postponeHolder.postponeTime.setText(postponeList.get(position).get("appointment_date"));

        // Every row needs an "email" key, or isEmpty() throws; an empty email hides the field. Both
        // branches set the visibility, because a recycled holder keeps the previous row's state.
        if (postponeList.get(position).get("email").isEmpty()) {
            postponeHolder.postponeEmail.setVisibility(View.GONE);
        } else {
            postponeHolder.postponeEmail.setVisibility(View.VISIBLE);
            postponeHolder.postponeEmail.setText(postponeList.get(position).get("email"));
        }

        // Image rules in order: empty, the literal text "null", or any path without "upload_files"
        // shows the placeholder. A path that also contains "storage" is decoded as a local file,
        // and anything else is loaded by Picasso. A load still pending for the row this holder
        // showed before is cancelled first, so it cannot replace this row's image.
        Picasso.with(context).cancelRequest(postponeHolder.imagePostpone);
        // Example: "/storage/emulated/0/upload_files/a.jpg" holds both words and is decoded from
        // disk. A server path ending in "upload_files/a.jpg" without "storage" goes to Picasso.
        // "/storage/a.jpg" has no "upload_files" and gets the placeholder.
        if (postponeList.get(position).get("visitor_image").isEmpty()) {
            postponeHolder.imagePostpone.setImageResource(R.drawable.ic_username);
        } else if (postponeList.get(position).get("visitor_image").equals("null")) {
            postponeHolder.imagePostpone.setImageResource(R.drawable.ic_username);
        } else if (!postponeList.get(position).get("visitor_image").contains("upload_files")) {
            postponeHolder.imagePostpone.setImageResource(R.drawable.ic_username);
        } else if (postponeList.get(position).get("visitor_image").contains("storage")) {
            // decodeFile returns null if the file cannot be read or decoded, and
            // setImageBitmap(null) then leaves the view blank rather than showing the placeholder.
            Bitmap bitmap = BitmapFactory.decodeFile(postponeList.get(position).get("visitor_image"));
            postponeHolder.imagePostpone.setImageBitmap(bitmap);
        } else {
            // fit() makes Picasso wait for the view's measured size and scale the image to it.
            Picasso.with(context).load(postponeList.get(position).get("visitor_image")).fit().into(postponeHolder.imagePostpone);
        }

        // Each bind sets a new listener that reads the position captured at bind time, so a
        // recycled card opens the row it now shows.
        postponeHolder.cardPostpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPref sharedPref = new SharedPref();

                // The intent below carries no extras, so this stored passcode is the only value
                // about the chosen row that is handed on here.
                sharedPref.setAppointmentPasscode(context, postponeList.get(position).get("passcode"));

                Log.e("apppass", "appointmentPasscode: " + postponeList.get(position).get("passcode"));
                Intent intent = new Intent(context, PostponeProfile.class);
                context.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        return postponeList.size();
    }


    /**
     * Holds the card, image and five text views found once when the row is inflated.
     */
    public class PostponeHolder extends RecyclerView.ViewHolder{

        ImageView imagePostpone;
        TextView postponeName,postponeEmail,postponeMobile,postponeVisit,postponeTime  ;
        CardView cardPostpone;

        public PostponeHolder(@NonNull View itemView) {
            super(itemView);

            cardPostpone = itemView.findViewById(R.id.card_postpone);

            imagePostpone = itemView.findViewById(R.id.image_postpone);
            postponeName = itemView.findViewById(R.id.postpone_name);
            postponeMobile = itemView.findViewById(R.id.postpone_mobile);
            postponeEmail = itemView.findViewById(R.id.postpone_email);
            postponeVisit = itemView.findViewById(R.id.postpone_visit);
            postponeTime = itemView.findViewById(R.id.postpone_time);
        }
    }
}
