/*
 * Lets the host add remarks and an image to one visitor appointment and upload them. onCreate
 * clears any earlier pick, fills the remarks and the preview from the values SharedPref holds, and
 * wires three buttons: Attach opens the system picker, Save checks the network and calls
 * saveInformation, Retry only swaps the panels back. onActivityResult reads the picked image fully
 * into memory, previews it and stores its Base64 form, which saveInformation later prefers over
 * the stored attachment. After a successful upload the sent remarks and attachment become the
 * stored values, so reopening the screen shows what was sent.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds or edits the remarks and the attachment of the appointment stored by VisitorDetailsAdapter
 * (getVisitorDetailsAppointmentId). A picked image is kept in SharedPref as its uri and its bytes
 * in Base64; Save sends the Base64 image, or the current attachment when none was picked.
 */
public class VisitorInformation extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    static final int PICK_IMAGE = 1;
    EditText editRemarks;
    ImageView imageAttachment;
    Button buttonAttach, buttonSave;
    ProgressBar informationProgress;
    SharedPref sharedPref;
    RelativeLayout internet_connection_layout, datalayout;
    Button retry_connection_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_information);
        editRemarks = (EditText) findViewById(R.id.edit_remarks);
        imageAttachment = (ImageView) findViewById(R.id.image_attachment);
        buttonAttach = (Button) findViewById(R.id.button_attach);
        buttonSave = (Button) findViewById(R.id.button_save);
        informationProgress = (ProgressBar) findViewById(R.id.information_progress);
        internet_connection_layout = (RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn = (Button) findViewById(R.id.retry_connection_btn);
        datalayout = (RelativeLayout) findViewById(R.id.datalayout);
        sharedPref = new SharedPref();
        informationProgress.setVisibility(View.GONE);

        // A pick from an earlier visit must not be sent for this appointment.
        sharedPref.setAttachmentMsgimg(this, "");
        sharedPref.setAttachmentMsgimg64(this, "");

        // Prefilled from the stored remarks, which saveInformation replaces after a successful
        // upload.
        editRemarks.setText(sharedPref.getVIRemarks(this));
        // The layout's placeholder stays when there is no attachment; the stored one is the Base64
        // image as it was uploaded.
        String attachment = sharedPref.getVIImg(this);
        // The literal text "null" counts as no attachment, the same as an empty string.
        if (!attachment.isEmpty() && !attachment.equals("null")) {
            byte[] stored = Base64.decode(attachment, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image, which leaves the view
            // blank.
            imageAttachment.setImageBitmap(BitmapFactory.decodeByteArray(stored, 0, stored.length));
        }

        buttonAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // saveInformation can return early with a toast when there is nothing to send,
                    // and then no request is made; the panels are set either way.
                    saveInformation();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Save, Retry only restores the form; nothing is sent until Save is pressed
                // again.
                if (isNetworkAvailable()) {
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                } else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless it is the picker's answer, accepted and carrying a uri; a cancelled pick
        // keeps whatever was previewed and stored before.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Copies the stream in reads of up to 4096 bytes until read returns -1, so the
                // whole file ends up in memory; e.g. a 10,000-byte image might take reads of 4096,
                // 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                byte[] bytes = outputStream.toByteArray();
                // An exception while opening or reading skips the preview and both stored values,
                // so the previous pick stays in place and the error is only printed.
                imageAttachment.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                sharedPref.setAttachmentMsgimg(this, uri.toString());
                // NO_WRAP keeps the Base64 text on one line without newlines, so it travels as a
                // single form value; the uri is stored beside it.
                sharedPref.setAttachmentMsgimg64(this, Base64.encodeToString(bytes, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same check as Profile.isNetworkAvailable: true only for an active, connected network, and
     * any exception counts as offline.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }

    private void saveInformation() {
        final String remarks = editRemarks.getText().toString().trim();
        final String attachment;
        // A new pick wins; with none, the stored attachment is sent again, so an edit of the
        // remarks alone keeps the earlier image. E.g. with no pick since onCreate cleared it, the
        // Base64 value is empty and getVIImg is used.
        if (sharedPref.getAttachmentMsgimg64(this).isEmpty()) {
            attachment = sharedPref.getVIImg(this);
        } else {
            attachment = sharedPref.getAttachmentMsgimg64(this);
        }
        // Nothing is sent when the trimmed remarks are empty and the attachment is empty or
        // "null"; remarks of only spaces with no image stop here with a toast and no request.
        if (remarks.isEmpty() && (attachment.isEmpty() || attachment.equals("null"))) {
            Toast.makeText(this, "Please enter remarks or attach an image", Toast.LENGTH_SHORT).show();
            return;
        }
        final String appointmentId = sharedPref.getVisitorDetailsAppointmentId(this);
        informationProgress.setVisibility(View.VISIBLE);
        Log.e("VisitorInformation", "URL: " + APIURLs.UPLOAD_ATTACHMENT);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIURLs.UPLOAD_ATTACHMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        informationProgress.setVisibility(View.GONE);
                        Log.e("VisitorInformation", "upload_attachment: " + response);
                        // Stored only after the server accepts, so a failed upload leaves the
                        // stored remarks and attachment as they were; a picked image's Base64 then
                        // becomes the stored attachment that onCreate previews next time.
                        sharedPref.setVIRemarks(getApplicationContext(), remarks);
                        sharedPref.setVIImg(getApplicationContext(), attachment);
                        Toast.makeText(getApplicationContext(), "Information saved", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                informationProgress.setVisibility(View.GONE);
                NetworkResponse response = error.networkResponse;
                String errorMessage = "";
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError || error instanceof AuthFailureError) {
                    if (response != null) {
                        errorMessage = HomeActivity.trimMessage(new String(response.data), "message");
                    }
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e("VisitorInformation", "onErrorResponse: " + error.toString());
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Form fields of the POST: the trimmed remarks and the attachment as Base64 text
                // or the stored value, which may be empty or "null" when only remarks are sent.
                params.put("visitor_appointment_id", appointmentId);
                params.put("remarks", remarks);
                params.put("attachment", attachment);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CLIENT_KEY", "1234567890123456789012345678901234567890");
                // Declares the url-encoded form body that Volley builds from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        RequestQueue requestQueue = SharedPref.requestQueue(this);
        // Caching is off so every save reaches the server instead of being answered from a stored
        // response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
