/*
 * Finds the launcher through the package manager rather than by name, drives it through
 * Robolectric's lifecycle, and checks its action bar title and the WebView's last loaded URL.
 */
package com.garderia.iphoneelevenwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the manifest's launcher activity, created and resumed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsItsTitleAndStartPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, so the next statement
        // throws and the test fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible in order, and the cast fails unless the
        // launcher extends AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        String title = activity.getSupportActionBar().getTitle().toString();
        // The Robolectric shadow records the last URL passed to loadUrl.
        String page = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        // This is printed before the assertions, so the actual values still show when one of them
        // fails.
        System.out.println("Started " + launcher.getSimpleName() + ": title \"" + title + "\", showing " + page);
        assertEquals(Html158537.class, launcher);
        assertEquals("Welcome", title);
        assertEquals("file:///android_asset/Html158537/index.html", page);
    }
}
