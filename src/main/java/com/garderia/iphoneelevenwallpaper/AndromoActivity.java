/*
 * Gives every screen one creation order: the platform's onCreate, then the subclass's content
 * view, then the ad layout only when isAdEnabled and hasConsent both agree. Subclasses supply the
 * title, the screen name, the consent answer and the class names that app links may open. The ad
 * and refresh hooks do nothing by default, and navigation is off unless a subclass turns it on.
 */
package com.garderia.iphoneelevenwallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the app's screens. onCreate sets the screen's layout before the subclass goes
 * on, and sets up the ad layout only when the screen enables ads and consent allows them.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Answers whether ads may be shown under the given consent mode. */
    public static class ConsentHelper {
        /** "none" is the mode that asks for no consent. */
        public boolean hasConsent(Context context, String consentMode) {
            // Calling equals on the literal means a null mode gives false instead of throwing;
            // every mode other than "none" counts as no consent here.
            return "none".equals(consentMode);
        }
    }

    protected abstract String getActivityTitle();

    /**
     * Fully qualified class names; FeatureFlags.openAppLink compares a link's host against only
     * the part after the last dot.
     */
    public abstract String[] getActivityClasses();

    protected abstract String getScreenName();

    /** Sets the screen's content view. */
    protected abstract void setMainLayout();

    protected abstract boolean hasConsent();

    protected boolean isAdEnabled() {
        return true;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    public void initAdLayout() {
    }

    public void refreshState() {
    }

    /** Shows the string resource as the action bar's title. */
    protected void setupTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainLayout();
        // isAdEnabled is checked first, so hasConsent is never asked when ads are off, and
        // initAdLayout only ever runs after setMainLayout has set the content view.
        if (isAdEnabled() && hasConsent()) {
            initAdLayout();
        }
    }
}
