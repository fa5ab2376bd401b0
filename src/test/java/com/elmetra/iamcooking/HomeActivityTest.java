/*
 * Robolectric tests of HomeActivity's web view screen. Each test starts a fresh activity through
 * its lifecycle and takes the WebViewClient the activity installed. It then calls page callbacks
 * or clicks views directly and checks view visibility, the activity's recorded url list and the
 * url the web view last loaded. The Back-dialog check is a static helper, so WebViewActivityTest
 * runs the same steps against its own activity.
 */
package com.elmetra.iamcooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Start page the activity is expected to open; tests build page urls by appending to it.
     */
    private static final String START = "https://www.sample-site.example/";

    private HomeActivity activity;
    private WebViewClient client;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the start page is already requested before any
        // test body runs.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The client is read from the shadow so tests can fire its callbacks by hand, with no real
        // page loads.
        client = shadowOf(activity.wvSite).getWebViewClient();
    }

    private String lastLoadedUrl() {
        return shadowOf(activity.wvSite).getLastLoadedUrl();
    }

    @Test
    public void openShowsLoaderAndLoadsStartPageWithJavaScript() {
        assertEquals(View.VISIBLE, activity.pbLoader.getVisibility());
        WebSettings settings = activity.wvSite.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals(START, lastLoadedUrl());
    }

    @Test
    public void pageEventsRecordUrlsAndSetBackBarAndLoader() {
        client.onPageStarted(activity.wvSite, START + "a", null);
        assertTrue(activity.urls.contains(START + "a"));
        assertEquals(View.VISIBLE, activity.llBack.getVisibility());
        assertEquals(View.VISIBLE, activity.pbLoader.getVisibility());

        // An upper-cased start url still counts as the start page: the back bar hides and the
        // recorded url list is emptied.
        client.onPageStarted(activity.wvSite, START.toUpperCase(), null);
        assertEquals(View.GONE, activity.llBack.getVisibility());
        assertTrue(activity.urls.isEmpty());

        // Hidden first so the next asserts prove that onPageFinished shows the web view again and
        // hides the loader.
        activity.wvSite.setVisibility(View.GONE);
        client.onPageFinished(activity.wvSite, START + "b");
        assertEquals(View.GONE, activity.pbLoader.getVisibility());
        assertEquals(View.VISIBLE, activity.wvSite.getVisibility());
        assertEquals(View.VISIBLE, activity.llBack.getVisibility());
        // Finishing on the start page hides the back bar again.
        client.onPageFinished(activity.wvSite, START);
        assertEquals(View.GONE, activity.llBack.getVisibility());
    }

    @Test
    public void backBarLoadsThirdFromEndOrStartPageWithFewerThanThree() {
        client.onPageStarted(activity.wvSite, START + "recipes", null);
        client.onPageStarted(activity.wvSite, START + "soup", null);
        client.onPageStarted(activity.wvSite, START + "cake", null);

        // With recipes, soup and cake recorded, a click loads the third url from the end, recipes,
        // and drops it from the list, leaving two.
        activity.llBack.performClick();
        assertEquals(START + "recipes", lastLoadedUrl());
        assertEquals(2, activity.urls.size());
        assertFalse(activity.urls.contains(START + "recipes"));

        // Loading a blank page first means the next assert reflects a load made by the click; with
        // two urls left, fewer than three, the click goes to the start page.
        activity.wvSite.loadUrl("about:blank");
        activity.llBack.performClick();
        assertEquals(START, lastLoadedUrl());
    }

    @Test
    public void backShowsExitDialogWhereNoStaysAndYesFinishes() {
        backShowsExitDialogWhereNoStaysAndYesFinishes(activity);
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The dialog width is the screen width divided by 1.1, cut to an int; a 480 pixel screen
        // gives 480 / 1.1 = 436.36, so 436.
        assertEquals((int) (screenWidth / 1.1), ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
    }

    /** System Back on either activity: No closes only the exit dialog, Yes finishes the activity. */
    static void backShowsExitDialogWhereNoStaysAndYesFinishes(Activity activity) {
        // Back opens the exit dialog rather than finishing straight away.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second Back shows a new dialog, so it is fetched again as the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }
}
