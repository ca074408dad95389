/*
 * Builds one app activity under Robolectric, prints the visible texts of a dialog still showing,
 * of the activity's window and of the latest toast, and then draws the window into a PNG. The
 * LocationServer's URL goes into the preferences before the activity exists. The Intent comes from
 * system properties. The decor view is laid out at 480 by 800 before it is printed and drawn.
 */
package com.mitaria.callactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.LocationServer;

/**
 * The start, not a test (mvn test leaves it out): runs the app under Robolectric as Android would,
 * on the device stand-in's calls and contacts with the permissions granted, then prints the texts
 * on screen and writes target/screenshots/NAME.png.
 * mvn test -Dtest=StartApp [-Dactivity=LastCallInfoActivity] [-Dextras=mPhoneNumberrr=+919876543210]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.install();
        LocationServer server = new LocationServer(0, new File("stubs/data/locations.txt"));
        // commit writes at once, so the URL is already stored when the activity below is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_location_server", server.getBaseUrl()).commit();
        String name = System.getProperty("activity", "FirstActivity");
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        // Each pair is split at its first '=', so "mPhoneNumberrr=+919876543210" adds the String
        // extra mPhoneNumberrr with the value "+919876543210". An empty property adds no extras,
        // and a pair without '=' makes substring throw.
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // A name that does not start with "com." is looked up in the app package, so the default
        // gives com.mitaria.callactions.FirstActivity. A class that is not an Activity makes
        // asSubclass throw.
        Class<? extends Activity> cls = Class.forName(name.startsWith("com.") ? name : "com.mitaria.callactions." + name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already dismissed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        View root = activity.getWindow().getDecorView();
        // Exact specs fix the layout at the bitmap's 480 by 800, so both printing and drawing see
        // laid-out views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen of " + cls.getSimpleName() + ":");
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Any TextView, buttons
     * and edit fields included, prints its non-empty text, indented two spaces at every depth.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
