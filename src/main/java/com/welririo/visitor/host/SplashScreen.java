/*
 * Routes app start: it refreshes the badge through HomeActivity.setBadge with the application
 * context, then reads the postpone-page value from SharedPref. A value containing "Notifi" opens
 * NotificationActivity; any other value opens SplashActivity with new-task and clear-top flags.
 * Only that second path finishes this screen, so the notification path leaves it in the back stack
 * beneath. isConnected and buildDialog offer a network check and a settings prompt.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.welririo.visitor.host.APIandSharedPref.SharedPref;

public class SplashScreen extends AppCompatActivity {

    SharedPref sharedPref;
    /**
     * Holds the application context set in onCreate rather than the activity, and is shared by all
     * instances as a static field.
     */
    static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.splash_screen);

        sharedPref=new SharedPref();
        context=getApplicationContext();
        HomeActivity.setBadge(context);

        // contains is a case-sensitive substring match: "Notification" matches, "notification"
        // does not.
        if (sharedPref.getPostponePage(SplashScreen.this).contains("Notifi")) {
            startActivity(new Intent(SplashScreen.this, NotificationActivity.class));
        } else {
            Intent i = new Intent(SplashScreen.this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
            finish();
        }
    }

    /**
     * Needs the active network to be connected or connecting, and then the Wi-Fi or mobile network
     * as well. An active network of any other kind, such as Ethernet, still returns false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else return false;
        } else
            return false;
    }
    /**
     * Returns the builder without showing it, so the caller must call show(). The Settings button
     * opens the system settings screen with request code 0.
     */
    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or WiFi to access this App. Press Settings to turn on network.");

        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS),0);
            }
        });
        return builder;
    }


}
