/*
 * Supplies one colored tile per entry of Constants.COLORS for a Gallery. getView builds a fresh
 * ImageView on each call, sizes it by the screen density bucket from Utils.getDisplayDensity and
 * sets the color resource at that position as its background; getItem and getItemId both return
 * the position.
 */
package com.mitaria.callactions;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mitaria.callactions.util.Utils;

@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {
    private Activity mActivity;

    public ImageAdapter(Activity activity) {
        mActivity = activity;
    }

    public int getCount() {
        return Constants.COLORS.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mActivity.getApplicationContext());
        int mScreenDensity = Utils.getDisplayDensity(mActivity);
        switch (mScreenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                // Fixed pixel sizes per density bucket, width then height.
                i.setLayoutParams(new Gallery.LayoutParams(100, 48));
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                i.setLayoutParams(new Gallery.LayoutParams(130, 60));
                break;
            case DisplayMetrics.DENSITY_HIGH:
                i.setLayoutParams(new Gallery.LayoutParams(150, 100));
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                i.setLayoutParams(new Gallery.LayoutParams(160, 120));
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                i.setLayoutParams(new Gallery.LayoutParams(220, 180));
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                i.setLayoutParams(new Gallery.LayoutParams(300, 240));
                break;
            default:
                // Densities outside the listed buckets scale from the raw value: density 400 gives
                // 200 wide and 400 / 3.5 = 114.28, truncated to 114 high.
                i.setLayoutParams(new Gallery.LayoutParams(mScreenDensity / 2,
                        (int) (mScreenDensity / 3.5)));
        }

        i.setBackgroundResource(Constants.COLORS[position]);
        return i;
    }
}
