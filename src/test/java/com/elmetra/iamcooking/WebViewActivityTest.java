/*
 * Robolectric tests of WebViewActivity. The activity loads the start page only when a connection
 * is found, and shows a retry dialog when offline or after a load error. It reveals the page once
 * a repeating poller sees load progress above 40. Each test builds its own controller and calls
 * start() before touching views, so connectivity can be changed before the activity is created. A
 * custom WebView shadow lets one test set the reported progress and count its reads, which shows
 * how often the poller runs and that destroy stops it.
 */
package com.elmetra.iamcooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String START = "https://www.sample-site.example/";

    /** Robolectric's WebView always reports 0% loaded; this one reports what a test sets. */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView {
        /**
         * Both fields are static, so every shadowed WebView shares them and they keep their values
         * between tests; a test sets progress before start() and zeroes reads before counting.
         */
        static int progress;
        static int reads;

        @Implementation
        protected int getProgress() {
            reads++;
            return progress;
        }
    }

    /**
     * The controller is built but not set up yet, so a test can change the connectivity service
     * before the activity is created.
     */
    private ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class);
    private WebViewActivity activity;

    private void start() {
        activity = controller.setup().get();
    }

    private WebView webView() {
        return activity.findViewById(R.id.wvPaypal);
    }

    private View loader() {
        return activity.findViewById(R.id.pbLoader);
    }

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private ConnectivityManager connectivity() {
        // Uses the controller's activity, which already exists before setup, so this works before
        // start().
        return (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void openWithConnectionLoadsStartPageWithJavaScriptAndMedia() {
        start();
        assertEquals(START, shadowOf(webView()).getLastLoadedUrl());
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        assertFalse(webView().getSettings().getMediaPlaybackRequiresUserGesture());
        assertEquals(View.VISIBLE, loader().getVisibility());
        // When online, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(shadows = ShadowLoadingWebView.class)
    public void pollerShowsPageOnceOverFortyPercent() {
        ShadowLoadingWebView.progress = 40;
        start();
        // Hidden so the later asserts show that the poller itself made the page visible.
        webView().setVisibility(View.GONE);
        // At exactly 40 the page stays hidden, so the threshold is strictly above 40.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, loader().getVisibility());
        assertEquals(View.GONE, webView().getVisibility());

        ShadowLoadingWebView.progress = 41;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, loader().getVisibility());
        assertEquals(View.VISIBLE, webView().getVisibility());

        // A Retry leaves one poller, reading the progress twice a second, and destroy stops it.
        client().onReceivedError(webView(), -2, "offline", START);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRetry).performClick();
        // reads has grown since start, so it is zeroed here to count only the coming second.
        ShadowLoadingWebView.reads = 0;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ShadowLoadingWebView.reads);
        // The count staying at 2 after destroy shows that no poller is left running.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ShadowLoadingWebView.reads);
    }

    @Test
    public void openOfflineShowsOnlyNoConnectionDialogAndRetryChecksAgain() {
        // Kept so the test can restore the connection later.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // With no active network, DetectConnection reports false, so the activity loads nothing on
        // open.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        start();
        assertNull(shadowOf(webView()).getLastLoadedUrl());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Not cancelable, so Back or an outside tap cannot dismiss it; only its buttons close it.
        assertFalse(shadowOf(first).isCancelable());

        first.findViewById(R.id.btnRetry).performClick();
        // A Retry that is still offline shows a new dialog instead of reusing the first.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertNull(shadowOf(webView()).getLastLoadedUrl());

        // With the network restored, the next Retry closes its dialog and loads the start page.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        second.findViewById(R.id.btnRetry).performClick();
        assertFalse(second.isShowing());
        assertEquals(START, shadowOf(webView()).getLastLoadedUrl());

        // The first dialog's Exit button still works after it has been replaced, and it finishes
        // the activity.
        first.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorHidesPageAndRetryReloadsFailingUrl() {
        start();
        client().onReceivedError(webView(), -2, "offline", START + "recipe");
        assertEquals(View.GONE, webView().getVisibility());
        // The failing url is kept in webURL, so Retry reloads that page rather than the start
        // page.
        assertEquals(START + "recipe", activity.webURL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnRetry).performClick();
        assertEquals(START + "recipe", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void pageEventsKeepLastUrlAndSetBackBar() {
        start();
        // Null arguments are enough here; the callback only has to hide the loader.
        client().onTooManyRedirects(webView(), null, null);
        assertEquals(View.GONE, loader().getVisibility());

        client().onPageStarted(webView(), START + "a", null);
        assertEquals(START + "a", activity.webURL);
        assertEquals(View.VISIBLE, activity.llBack.getVisibility());

        client().onPageFinished(webView(), START);
        // webURL follows the finished url as well as the started one, and the start page hides the
        // back bar.
        assertEquals(START, activity.webURL);
        assertEquals(View.GONE, activity.llBack.getVisibility());
    }

    @Test
    public void backBarGoesBackOnlyWithHistory() {
        start();
        activity.llBack.performClick();
        // With no history, the click does not call goBack.
        assertEquals(0, shadowOf(webView()).getGoBackInvocations());

        shadowOf(webView()).setCanGoBack(true);
        activity.llBack.performClick();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
    }

    @Test
    public void backShowsExitDialogWhereNoStaysAndYesFinishes() {
        start();
        HomeActivityTest.backShowsExitDialogWhereNoStaysAndYesFinishes(activity);
    }

    @Test
    public void rotationKeepsTheActivityAndItsPage() {
        start();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same instance afterwards means the activity was not recreated, so the web view still
        // holds the start page it loaded.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertEquals(START, shadowOf(webView()).getLastLoadedUrl());
    }
}
