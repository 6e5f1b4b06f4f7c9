/*
 * Tests the information screen opened from a visitor profile. Remarks and an image picked through
 * ACTION_GET_CONTENT are saved, checked in the backend's list and detail answers, and read back on
 * the next visit, where the button changes from "Add Information" to "Edit Information". A save
 * with blank remarks and no image is refused. openVisitorProfile reaches the first listed
 * visitor's profile, and shownWidth identifies the picture on screen by its 7-pixel width.
 */
package com.welririo.visitor.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorInformationTest extends AppTest {

    @Test
    public void remarksAndAttachmentAreSavedAndShownOnTheNextVisit() throws Exception {
        // A real 7x5 PNG is written to a temp file, so after the screen decodes it, a width of 7
        // shows it is this image.
        File png = File.createTempFile("attachment", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        HomeActivity home = login("host1", "host1pass");

        VisitorProfile profile = openVisitorProfile(home);
        Button addInfo = profile.findViewById(R.id.button_add_info);
        assertEquals("Add Information", addInfo.getText().toString());
        addInfo.performClick();
        VisitorInformation information = next(profile, VisitorInformation.class);
        ((EditText) information.findViewById(R.id.edit_remarks)).setText("Brought a laptop");
        information.findViewById(R.id.button_attach).performClick();
        Intent pick = shadowOf(information).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Handing back the file URI as the picker's result plays the user's choice, and the screen
        // is expected to decode it into the ImageView.
        shadowOf(information).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(7, shownWidth(information));
        information.findViewById(R.id.button_save).performClick();
        waitFor(information::isFinishing);
        assertEquals("Information saved", ShadowToast.getTextOfLatestToast());

        // The expected attachment is the file's raw bytes in standard Base64, so the backend must
        // hold exactly the picked file.
        String sent = Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath()));
        // Both the ordered list endpoint and the detail endpoint answer with arrays, and row 0 of
        // each must carry the saved remarks and attachment.
        for (String query : new String[]{"orderby_list?user_id=1&order_by=1", "visitorDetails?visitor_id=1"}) {
            JSONObject row = new JSONArray(call("GET", "Visitor_management/" + query)).getJSONObject(0);
            assertEquals("Brought a laptop", row.getString("remarks"));
            assertEquals(sent, row.getString("attachment"));
        }

        // The next visit reads them back from the stand-in.
        VisitorProfile again = openVisitorProfile(home);
        Button editInfo = again.findViewById(R.id.button_add_info);
        assertEquals("Edit Information", editInfo.getText().toString());
        editInfo.performClick();
        VisitorInformation edit = next(again, VisitorInformation.class);
        assertEquals("Brought a laptop", ((EditText) edit.findViewById(R.id.edit_remarks)).getText().toString());
        assertEquals(7, shownWidth(edit));
    }

    @Test
    public void bothFieldsEmptyIsRefusedAndNothingSent() throws Exception {
        VisitorProfile profile = openVisitorProfile(login("host1", "host1pass"));
        profile.findViewById(R.id.button_add_info).performClick();
        VisitorInformation information = next(profile, VisitorInformation.class);
        ((EditText) information.findViewById(R.id.edit_remarks)).setText("   ");
        information.findViewById(R.id.button_save).performClick();
        assertEquals("Please enter remarks or attach an image", ShadowToast.getTextOfLatestToast());
        // The progress view staying hidden and the screen staying open show that the save stopped
        // before any request.
        assertEquals(View.GONE, information.findViewById(R.id.information_progress).getVisibility());
        assertFalse(information.isFinishing());
    }

    /** Home → Visitor details → the seeded visitor's row, with the profile loaded from the stand-in. */
    private static VisitorProfile openVisitorProfile(HomeActivity home) throws Exception {
        home.findViewById(R.id.card_visitor_details).performClick();
        VisitorDetails details = next(home, VisitorDetails.class);
        RecyclerView list = details.findViewById(R.id.recycler_visitor_details);
        // The adapter appears once the list answer arrives; idling then lays out its rows, so
        // getChildAt(0) is not null.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.card_visitor).performClick();
        VisitorProfile profile = next(details, VisitorProfile.class);
        TextView name = profile.findViewById(R.id.profile_name);
        // Waiting for Peter Lane's name ensures the profile request has answered before the caller
        // reads the button label.
        waitFor(() -> "Peter Lane".equals(name.getText().toString()));
        return profile;
    }

    private static int shownWidth(VisitorInformation information) {
        ImageView image = information.findViewById(R.id.image_attachment);
        // The drawable's type is asserted before the cast, so a missing or different drawable
        // fails as an assertion, not as a ClassCastException.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
