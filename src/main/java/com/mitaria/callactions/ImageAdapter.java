package com.mitaria.callactions;

import android.app.Activity;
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
        // A new view is made on every call, and convertView is not reused.
        ImageView i = new ImageView(mActivity.getApplicationContext());
        int mScreenDensity = Utils.getDisplayDensity(mActivity);
        // Sizes are raw pixels per density bucket. Other densities get density/2 by density/3.5,
        // so 213 gives 106 by 60.
        switch (mScreenDensity) { // (120, 160, 240, 320, 480, 640)
            case 120:
                i.setLayoutParams(new Gallery.LayoutParams(100, 48));
                break;
            case 160:
                i.setLayoutParams(new Gallery.LayoutParams(130, 60));
                break;
            case 240:
                i.setLayoutParams(new Gallery.LayoutParams(150, 100));
                break;
            case 320:
                i.setLayoutParams(new Gallery.LayoutParams(160, 120));
                break;
            case 480:
                i.setLayoutParams(new Gallery.LayoutParams(220, 180));
                break;
            case 640:
                i.setLayoutParams(new Gallery.LayoutParams(300, 240));
                break;
            default:
                i.setLayoutParams(new Gallery.LayoutParams(mScreenDensity / 2,
                        (int) (mScreenDensity / 3.5)));
        }

        i.setBackgroundResource(Constants.COLORS[position]);
        return i;
    }
}
