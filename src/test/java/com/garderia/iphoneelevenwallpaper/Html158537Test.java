/*
 * Tests the home page activity's WebView under Robolectric through the WebViewClient it installs.
 * The cases cover app links from the bundled start page and links for other apps, with and without
 * an app to take them. They also cover the refresh item, error handling with retry, downloads, a
 * start page chosen by an extra, and surviving a gone renderer. Each test gets a fresh activity
 * from startHome and reads started intents and toasts back from the shadows.
 */
package com.garderia.iphoneelevenwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class Html158537Test {
    private ActivityController<Html158537> controller;
    private Html158537 home;
    private WebViewClient client;

    @Before
    public void startHome() {
        controller = Robolectric.buildActivity(Html158537.class).setup();
        home = controller.get();
        // Taken from the WebView's shadow, so tests call its callbacks directly instead of loading
        // real pages.
        client = shadowOf(home.webView).getWebViewClient();
    }

    @Test
    public void startPageLinkOpensGalleryAndUnknownAppLinkToasts() throws IOException {
        String page;
        try (InputStream in = home.getAssets().open("Html158537/index.html")) {
            // With the \A delimiter, next() returns the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Takes the first andromo link in the bundled page, so the test follows whatever link the
        // page holds.
        Matcher link = Pattern.compile("href=\"(andromo:[^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // true means the WebView must not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(home.webView, link.group(1)));
        assertEquals(Gallery222951.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // An app link naming no screen is still consumed, starts nothing, and reports the failure
        // with the link shown.
        assertTrue(client.shouldOverrideUrlLoading(home.webView, "andromo://Nowhere"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Failed to open andromo://Nowhere", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsLinksCarryTheirUriOrToast() {
        String[][] links = {
                // link, action, data handed on, toast when no app takes it
                {"tel:+1-555-123-4567", Intent.ACTION_DIAL, "tel:+15551234567", "No dialer is available"},
                {"sms:5551234", Intent.ACTION_VIEW, "sms:5551234", "No app found to open this link"},
                {"smsto:5551234", Intent.ACTION_SENDTO, "smsto:5551234", "No app found to open this link"},
                {"mailto:someone@example.com", Intent.ACTION_VIEW, "mailto:someone@example.com", "No email client is configured"},
                {"geo:0,0?q=Paris", Intent.ACTION_VIEW, "geo:0,0?q=Paris", "No app found to open this map location"},
                {"market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example", "No app found to open this store link"},
                {"vnd.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123", "No app found to open this link"},
        };
        for (String[] link : links) {
            // Without activity checks every start is recorded, so each link's intent can be read
            // back.
            assertTrue(link[0], client.shouldOverrideUrlLoading(home.webView, link[0]));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            // Decoded before comparing, since the intent's data string may carry percent escapes;
            // the tel: row shows the number normalized, with its dashes gone.
            assertEquals(link[0], link[2], Uri.decode(started.getDataString()));
        }
        // From here a start with no resolving app throws, and none is installed, so each link
        // falls back to its own toast.
        shadowOf(home.getApplication()).checkActivities(true);
        for (String[] link : links) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(home.webView, link[0]));
            assertEquals(link[0], link[3], ShadowToast.getTextOfLatestToast());
        }
        // An ordinary web link returns false and is left for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(home.webView, "https://example.com/"));
    }

    @Test
    public void refreshItemShowsLoadingAndReloadsCurrentPage() {
        // Runs pending main-thread work before refreshItem is used.
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageStarted(home.webView, "https://example.com/news", null);
        // While a page loads, refresh is disabled; finishing the page enables it again.
        assertFalse(home.refreshItem.isEnabled());
        client.onPageFinished(home.webView, "https://example.com/news");
        assertTrue(home.refreshItem.isEnabled());
        assertTrue(home.onOptionsItemSelected(home.refreshItem));
        // Refresh reloads the URL of the page last started, not a fixed start page.
        assertEquals("https://example.com/news", shadowOf(home.webView).getLastLoadedUrl());
    }

    @Test
    public void mainPageErrorBlanksItAndRetryLoadsItAgain() {
        client.onPageStarted(home.webView, "https://example.com/", null);
        // The error's URL is an image, not the page being loaded, so no dialog appears.
        client.onReceivedError(home.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/logo.png");
        assertNull(ShadowDialog.getLatestDialog());
        client.onReceivedError(home.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/");
        // An error for the page being loaded swaps it for a blank page and shows a retry dialog.
        assertEquals("about:blank", shadowOf(home.webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry loads the failed page's URL again.
        assertEquals("https://example.com/", shadowOf(home.webView).getLastLoadedUrl());
    }

    @Test
    public void downloadOpensItsViewerOrElseTheBrowser() throws Exception {
        String url = "https://example.com/guide.pdf";
        // The listener receives the URL and the MIME type; the content disposition is empty.
        shadowOf(home.webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(url, viewer.getDataString());
        // With no resolution checks, the view intent carries the MIME type so that a viewer for
        // that type can take it.
        assertEquals("application/pdf", viewer.getType());

        // From here an intent no installed app resolves throws, so the typed intent fails and the
        // fallback runs.
        shadowOf(home.getApplication()).checkActivities(true);
        // a browser takes https links, but no app takes a PDF
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, links);
        shadowOf(home.webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        // The fallback sends the URL with no type, so the browser's https filter matches it.
        assertNull(opened.getType());
    }

    @Test
    public void navigationPageExtraLoadsThatAssetPage() {
        // The extra's path is joined to the home page's asset folder.
        Intent intent = new Intent().putExtra("com.garderia.iphoneelevenwallpaper.NAVIGATION_PAGE", "/about.html");
        Html158537 page = Robolectric.buildActivity(Html158537.class, intent).setup().get();
        assertEquals("file:///android_asset/Html158537/about.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void backAndStateSaveOutliveAGoneRenderer() {
        Bundle saved = new Bundle();
        // Saving while the WebView is alive stores the view hierarchy as usual.
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));

        // true tells the WebView the crash was handled; the activity then drops its WebView
        // reference.
        assertTrue(client.onRenderProcessGone(home.webView, null));
        assertNull(home.webView);
        // Back is still consumed with no WebView instead of throwing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Pausing and saving state again must also work without the WebView.
        controller.pause().saveInstanceState(new Bundle());
    }
}
