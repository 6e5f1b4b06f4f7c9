/*
 * Pages through a fixed array of layout resource ids. The pager asks for a page, its layout is
 * inflated and added to the container, and destroyItem removes it again. Each page's view is also
 * its key, which is why isViewFromObject compares by identity. There is one page per array entry,
 * in array order, and an empty array gives zero pages.
 */
package com.welririo.visitor.host.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidePagerAdapter extends PagerAdapter{

    private int[] layouts;

    private Context context;

    private LayoutInflater layoutInflater;

    public SlidePagerAdapter(int[] layouts,Context context){
        this.layouts = layouts;
        this.context = context;
        // The inflater is fetched once here and reused for every page.
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the view is added only once, by the explicit addView call
        // below. destroyItem later removes that same object.
        View view = layoutInflater.inflate(layouts[position], container,false);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
    }
}
