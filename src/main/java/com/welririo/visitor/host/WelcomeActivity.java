/*
 * Shows a three-slide introduction once and then hands over to LoginActivity. onCreate first
 * checks a PreferenceManager flag and a SessionManager login and leaves for LoginActivity on
 * either. Otherwise it sets up the pager, whose page listener redraws the dots and swaps Skip for
 * "Get Started" on the last slide. Skip and the final Next both call loadHome and write the
 * preference that onCreate checks.
 */
package com.welririo.visitor.host;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welririo.visitor.host.APIandSharedPref.PreferenceManager;
import com.welririo.visitor.host.APIandSharedPref.SessionManager;
import com.welririo.visitor.host.adapter.SlidePagerAdapter;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private SlidePagerAdapter slidePagerAdapter;
    private LinearLayout dotsLayout;
    private ImageView[] dots;
    Button buttonSkip, buttonNext;
    SessionManager sessionManager;


    /**
     * Sets the slide order and count; the dots and the last-page test both use layouts.length, so
     * adding a layout here changes both.
     */
    private int[] layouts = {R.layout.first_slide, R.layout.third_slide,
            R.layout.fourth_slide};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        //adding flag for translucent
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_welcome);

        PreferenceManager preferenceManager = new PreferenceManager(this);
        // finish() inside loadHome does not stop onCreate, so it returns here: the session check
        // and view setup below are not run on an activity that is already finishing.
        if(preferenceManager.checkPreference()){
            loadHome();
            return;
        }

        sessionManager=new SessionManager(this);
        if (sessionManager.isLoggedIn()){
            // A logged-in session also opens LoginActivity, and this activity is finished as well.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        buttonSkip=(Button)findViewById(R.id.button_skip);
        buttonNext=(Button)findViewById(R.id.button_next);
        dotsLayout=(LinearLayout)findViewById(R.id.dots_layout);
        viewPager=(ViewPager)findViewById(R.id.slide_viewpager);
        slidePagerAdapter=new SlidePagerAdapter(layouts,this);
        viewPager.setAdapter(slidePagerAdapter);
        // Dots are drawn once for page 0 here because the page listener only fires when the page
        // changes.
        createDots(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                createDots(position);

                // With three layouts, position 2 shows Next as "Get Started" and hides Skip, while
                // positions 0 and 1 hide Next, so before the last slide only swiping or Skip moves
                // on.
                if(position==layouts.length-1){
                    buttonNext.setVisibility(View.VISIBLE);
                    buttonNext.setText("Get Started");
                    buttonSkip.setVisibility(View.GONE);
                }else {
                    buttonNext.setVisibility(View.GONE);
                    buttonSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        buttonSkip.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
    }

    /**
     * Rebuilds every dot on each call; removing the old views first keeps the count at
     * layouts.length rather than adding a new row per page change.
     */
    private void createDots(int currentPosition){

        if(dotsLayout!=null){
            dotsLayout.removeAllViews();
        }

        dots=new ImageView[layouts.length];
        for(int i=0;i<layouts.length;i++){
            dots[i]=new ImageView(this);
            if(i==currentPosition){
                dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dots_selected));
            }else {
                dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dots_default));
            }

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so dots are 4 px apart on each side whatever the screen
            // density.
            layoutParams.setMargins(4,0,4,0);
            dotsLayout.addView(dots[i],layoutParams);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_skip:
                // finish() inside loadHome only schedules the close, so the preference write after
                // it still runs.
                loadHome();
                PreferenceManager preferenceManager = new PreferenceManager(this);
                preferenceManager.writePreference();
                break;
            case R.id.button_next:
                nextSlide();
                break;
        }
    }

    private void loadHome(){
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void nextSlide(){
        // From the last of three slides, next is 3, which fails the bounds test and leaves the
        // introduction for LoginActivity.
        int next=viewPager.getCurrentItem()+1;
        if(next<layouts.length){
            viewPager.setCurrentItem(next);
        }else{
            loadHome();
            PreferenceManager preferenceManager = new PreferenceManager(this);
            preferenceManager.writePreference();
        }
    }
}
