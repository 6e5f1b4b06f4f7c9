/*
 * Shows a visitor's postponed profile as a web page in a WebView, with pull-to-refresh and a
 * progress bar. The page address is built from a passcode read from SharedPref. On create, and
 * again on each tap of the retry button, the activity checks for a connected network. If there is
 * one, it loads the page and shows the data layout; if not, it shows the offline layout. A
 * WebChromeClient feeds load progress to the bar. A WebViewClient hides the bar, stops the refresh
 * spinner when a page finishes, and shows a toast on errors.
 */
package com.welririo.visitor.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welririo.visitor.host.APIandSharedPref.SharedPref;

public class PostponeProfile extends AppCompatActivity
{
    RelativeLayout internet_connection_layout,datalayout;
    Button retry_connection_btn;
    String url;
    SwipeRefreshLayout swipePostponeProfile;
    WebView webViewPostpone;
    ProgressBar postponeProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpone_profile);

        //Widgets Initialization:
        swipePostponeProfile=(SwipeRefreshLayout)findViewById(R.id.swipe_postpone_profile);
        webViewPostpone=(WebView)findViewById(R.id.webview_postpone_profile);
        postponeProgress=(ProgressBar)findViewById(R.id.postpone_progress);
        // The range 0–100 matches the percentage that onProgressChanged reports; starting at 1
        // shows a sliver of bar before the first callback arrives.
        postponeProgress.setMax(100);
        postponeProgress.setProgress(1);

        internet_connection_layout=(RelativeLayout) findViewById(R.id.internet_connection_layout);
        retry_connection_btn=(Button)findViewById(R.id.retry_connection_btn);
        datalayout=(RelativeLayout)findViewById(R.id.datalayout);

        // The stored passcode becomes the last path segment. url must be set here before
        // showPostponeProfile runs, because that method loads whatever url holds.
        url="https://portal.example/beta/visitorApp/Web_view/visitorPrint/"+new SharedPref().getPostponePasscode(PostponeProfile.this);
        Log.e("URL: ","showPostponeProfile: url set");


        //Checking Internet Connection:
        boolean connectionStatus = isNetworkAvailable();
        // This only tells whether an active network is connected, not whether the page can be
        // reached; a failed load still ends up in onReceivedError.
        if (connectionStatus)
        {
            showPostponeProfile();
            internet_connection_layout.setVisibility(View.GONE);
            datalayout.setVisibility(View.VISIBLE);
        }
        else
        {
            internet_connection_layout.setVisibility(View.VISIBLE);
            datalayout.setVisibility(View.GONE);
        }

        //Onclick for retry Btn:
        retry_connection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // This repeats the onCreate check, so a retry that succeeds starts a fresh load of
                // the same url.
                boolean connectionStatus = isNetworkAvailable();
                if (connectionStatus)
                {
                    showPostponeProfile();
                    internet_connection_layout.setVisibility(View.GONE);
                    datalayout.setVisibility(View.VISIBLE);
                }
                else {
                    internet_connection_layout.setVisibility(View.VISIBLE);
                    datalayout.setVisibility(View.GONE);
                }
            }
        });


        //Refresh Postpone Profile:
        swipePostponeProfile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Refreshing the process
                webViewPostpone.reload();
            }
        });

        //Loading webview:
        //Progress While Loading:
        webViewPostpone.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The progress value is a percentage, so 60 fills 60 of the 100 set by setMax.
                postponeProgress.setProgress(progress);
            }
        });

        //Webview Events: Onstart, Onerror, OnLoadResource, OnFinished:
        webViewPostpone.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The request-based form of this callback is also called for failing subresources,
                // not only the main page, so one load can raise several toasts.
                Toast.makeText(PostponeProfile.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Nothing here makes the bar visible again, so later swipe reloads show only the
                // refresh spinner.
                postponeProgress.setVisibility(View.GONE);
                // This clears the spinner whether it was started by a swipe or by
                // showPostponeProfile.
                swipePostponeProfile.setRefreshing(false);
            }
        });

    }

    //Checking Internet Connection:
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, so both a null
            // result and a disconnected one give false.
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception thrown while querying connectivity is treated as having no connection.
            return false;
        }
    }

    //For showing Profile:
    public void showPostponeProfile() {
        // JavaScript is enabled before loadUrl so the page's scripts run on the first load too.
        webViewPostpone.getSettings().setJavaScriptEnabled(true);
        webViewPostpone.getSettings().setAppCacheEnabled(true);
        webViewPostpone.loadUrl(url);
        Log.e("showVisitor","webview: loading");
        // The spinner stays on until onPageFinished sets it back to false.
        swipePostponeProfile.setRefreshing(true);
    }
}
