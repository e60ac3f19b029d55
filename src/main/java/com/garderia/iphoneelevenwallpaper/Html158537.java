/*
 * Shows a WebView screen that loads either a bundled asset page chosen by an intent extra or a
 * default page, and sends links with special schemes to other apps. onCreate sets up the view and
 * installs two clients: the chrome client handles storage-quota and geolocation prompts, and the
 * view client decides which navigations leave the WebView. The clients and the activity share
 * state: currentUrl, loading, resumed, and the pending geolocation callback and origin. When a
 * page fails, the view client swaps it for about:blank and offers a retry of currentUrl. Lifecycle
 * methods pause and resume the WebView and cookie syncing, and save its history.
 */
package com.garderia.iphoneelevenwallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html158537 extends AndromoActivity {

    /**
     * Both location permissions are always requested together, with request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,};
    /**
     * Static, so every instance of this screen shares one helper.
     */
    private static AndromoActivity.ConsentHelper consentHelper = new AndromoActivity.ConsentHelper();

    WebView webView;
    MenuItem refreshItem;
    /**
     * Last real page URL; onPageStarted skips about:blank, so after a load error this still holds
     * the page that failed.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; the error dialog is shown only while this is true.
     */
    private boolean resumed;

    /**
     * -1 means the theme has not been read yet, so onCreate loads it once.
     */
    int themeIndex = -1;
    private int pendingRequestCode = -1;

    @Override
    protected final String getScreenName() {
        return "HTML Archive";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html158537_activity_title);
    }

    @Override
    protected final boolean hasConsent() {
        return consentHelper.hasConsent(this, "none");
    }

    @Override
    protected final void setMainLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void refreshState() {
        super.refreshState();
    }

    /**
     * refreshItem is null until onCreateOptionsMenu runs, so a page that starts loading before the
     * menu exists is skipped here and handled there instead.
     */
    protected final void refreshMenuItem() {
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first onCreate of this instance reads the theme preference; after that the
        // field keeps its value.
        if (themeIndex == -1) {
            themeIndex = LayoutPreferences.getThemeIndex(this);
        }

        setupTitle(R.string.Html158537_activity_title);

        // Creates the singleton that onPause, onResume and onPageFinished later fetch with
        // getInstance, so this call must come before any of them.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PermissionWebChromeClient());
        // The field initializer makes this false, so geolocation stays off unless that value is
        // changed.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookie settings exist only from API 21, so they are
        // guarded.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // One flag drives all zoom-related settings, while the on-screen zoom buttons stay hidden
        // either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to any app that can view the URL with its MIME type; if no app
        // matches, the URL goes to the browser helper instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    FeatureFlags.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String initialUrl = "";
        Intent i = getIntent();
        // getStringExtra returns null when the extra is absent, which the check below treats the
        // same as an empty string.
        if (i != null) {
            initialUrl = i.getStringExtra("com.garderia.iphoneelevenwallpaper.NAVIGATION_PAGE");
        }
        if (initialUrl != null && !initialUrl.equals("")) {
            initialUrl = "file:///android_asset/Html158537" + initialUrl;
            webView.loadUrl(initialUrl);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html158537_webview_content));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading when the menu is built, the refresh item is updated
        // straight away.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            refreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only when nothing is left does the activity
        // handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // A full load of currentUrl is used rather than reload, because after an error
                    // the view is showing about:blank, and reload would only reload that.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's own work through reflection; a missing method or failed call is
        // ignored.
        invokeWebViewNoArg("onPause");
        CookieSyncManager.getInstance().stopSync();

        // Clearing this stops handleLoadError from opening a dialog while the screen is in the
        // background.
        resumed = false;
    }

    // Calls a no-argument WebView method by reflection, ignoring any failure.
    private void invokeWebViewNoArg(String name) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, so a name that isn't a public no-argument
                // WebView method ends in the ignored NoSuchMethodException.
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException ignore) {
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
    }

    /**
     * Set when a page asks for location without the permission, and used once the user answers the
     * system prompt.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or a result with no pending geolocation request, goes to the
        // superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Location is given only if every permission was granted; an empty result array, as when
        // the request is interrupted, counts as a denial.
        boolean provide = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    provide = false;
                    break;
                }
            }
        } else {
            provide = false;
        }

        // The page gets the answer without retaining it, and the pending pair is cleared so a
        // later result cannot reuse it.
        pendingGeoCallback.invoke(pendingGeoOrigin, provide, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    /**
     * When true, SMS links stay in the general path, and every other link is either handled
     * internally or opened outside the app.
     */
    private boolean externalHandling = false;

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewNoArg("onResume");
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the back/forward list so that onCreate can restore it when no navigation
            // extra is given.
            webView.saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to sync the
     * refresh item.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    private final class PermissionWebChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated, for example an estimate of 5 MB gives a
            // quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse permission must already be granted; if either is missing,
                // the runtime request path is taken.
                boolean haveLocationPermission = !(ContextCompat.checkSelfPermission(Html158537.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Html158537.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
                if (haveLocationPermission) {
                    // We already have permission
                    callback.invoke(origin, true, false);
                } else {
                    // Store the parameters so we can use them in onRequestPermissionsResult
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // When no rationale is needed for either permission, the system dialog is
                    // requested directly and the answer arrives in onRequestPermissionsResult.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html158537.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Html158537.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Html158537.this, locationPermissions, 0x1);
                        return;
                    }

                    // Show an explanation to the user; after the user
                    // sees the explanation, try again to request the permission.
                    String message = Html158537.this.getString(R.string.location_permission_request);
                    // OK asks the system for permission again; Cancel denies the page's location
                    // request at once.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html158537.this, locationPermissions, 0x1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Html158537.this.pendingGeoCallback.invoke(Html158537.this.pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    // Dismissing the dialog without pressing a button also denies the request.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Html158537.this).
                            setMessage(message).
                            setPositiveButton(android.R.string.ok, listener).
                            setNegativeButton(android.R.string.cancel, listener).
                            setOnCancelListener(cancelListener).
                            create().
                            show();
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class UrlWebViewClient extends WebViewClient {
        /**
         * URL of the last navigation attempt, including ones sent to other apps; the about:blank
         * branch of handleUrlLoading replays it.
         */
        String lastUrl = "";

        /**
         * Records the URI before trying, so the about:blank replay can find it even if no app
         * opens it. Returns false and shows the given message when launching fails; a
         * descriptionId of 0 shows nothing.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int descriptionId) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (descriptionId != 0) {
                    Toast.makeText(getApplicationContext(), descriptionId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * The intent is built by the messaging helper for the given scheme; any failure shows a
         * generic "no app" toast.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent i = FeatureFlags.createMessagingIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private void handleLoadError(final WebView view, String url) {
            // Only a failure of the main page counts; errors for other resources, whose URL
            // differs from currentUrl, are ignored.
            if (currentUrl != null && currentUrl.equals(url)) {
                // Replaces the broken page with a blank one; onPageStarted leaves currentUrl as it
                // was, so Retry still has the failed URL.
                view.loadUrl("about:blank");
                // The dialog is skipped when the screen is paused or finishing, since showing it
                // there has no visible window to attach to.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html158537.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true when the link was dealt with outside the WebView, and false to let the
         * WebView load it. Checks run in order: app links, tel, SMS (only when externalHandling is
         * off), mailto, geo, market, YouTube, then the external-handling branch, and only after
         * that the asset and blank cases.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String stringUri = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!FeatureFlags.openAppLink(Html158537.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The dial and SMS rewrites use one constant, while mailto and geo use another.
                launchIntentWithFallback(Intent.ACTION_DIAL, UriRewriter.rewrite(UriUtils.normalizePhoneUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(UriRewriter.rewrite(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandling) {
                Uri targetUri = null;
                String targetUrl = null;
                try {
                    // Links the helper reports as handled internally stay in the WebView.
                    if (UriUtils.isHandledInternally(uri)) {
                        lastUrl = stringUri;
                        return false;
                    }

                    targetUri = UriRewriter.toExternal(uri);
                    targetUrl = targetUri.toString();
                    try {
                        FeatureFlags.openInBrowser(view.getContext(), targetUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = targetUrl;
                    return true;
                } catch (Exception e) {
                    // Reported below
                }

                // Reached only if the block above threw. If a target URI was already built, its
                // display form goes into the message and it becomes lastUrl; if not, the original
                // URI is used.
                if (UriUtils.isHandledInternally(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (targetUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(targetUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = targetUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = stringUri;
                return true;
            } else if ("file:///android_asset/webkit/".equals(stringUri)) { // Ignore unknown "file:///android_asset/webkit/" URLs
                return false;
            } else if ("about:blank".equalsIgnoreCase(stringUri)) { // If we have this, this is us doing a reload in handleLoadError
                Uri lastUri = Uri.parse(lastUrl);
                boolean handled = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    handled =
                            ("andromo".equals(lastScheme)
                                    || "tel".equals(lastScheme)
                                    || "mailto".equals(lastScheme)
                                    || "geo".equals(lastScheme)
                                    || "market".equals(lastScheme)
                                    || "vnd.youtube".equals(lastScheme)
                                    || ("sms".equals(lastScheme) || "smsto".equals(lastScheme)));
                }
                if (handled) {
                    handleUrlLoading(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Any other URL is remembered and left for the WebView to load.
                lastUrl = stringUri;
            }

            return false;
        }

        /**
         * The request-based overload is used on newer platforms; both overloads share
         * handleUrlLoading.
         */
        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is absorbed so the WebView doesn't try to load it.
            if (url == null || url.equals("")) {
                // Ignore requests to load a null or empty URL.
                lastUrl = url;
                return true;
            }
            return handleUrlLoading(view, Uri.parse(url));
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.g.a(refreshItem);
            }
            // Writes the page's cookies to storage once the load completes.
            CookieSyncManager.getInstance().sync();

            // Clearing history after the blank error page leaves onKeyDown with nothing to go back
            // to, so Back leaves the screen.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // Marks the page as loading, which onCreateOptionsMenu checks if the menu is built
            // mid-load.
            loading = true;
            refreshMenuItem();
        }

        @TargetApi(24)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Both error overloads pass just the failing URL to handleLoadError.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field is nulled, and the null checks in
            // refresh, back, pause and save then skip it. Returning true tells the system the app
            // handled the loss, so the process is not killed.
            if (Html158537.this.webView != null) {
                Html158537.this.webView.destroy();
                Html158537.this.webView = null;
            }
            return true;
        }

        @Override
        public final void onLoadResource(WebView view, final String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are turned off for this screen.
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
