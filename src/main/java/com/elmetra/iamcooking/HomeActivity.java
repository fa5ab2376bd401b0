/*
 * Shows the start site in a WebView and keeps its own record of visited pages, so a back bar can
 * return to an earlier one. The WebViewClient's onPageStarted appends each starting URL to urls
 * and empties the set when the start page loads. Both page callbacks hide the back bar on the
 * start page and show it elsewhere. Clicking the bar takes an entry out of that record and loads
 * it, which feeds onPageStarted again. The system back key instead opens a confirm dialog whose
 * Yes button finishes the activity.
 */
package com.elmetra.iamcooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class HomeActivity extends AppCompatActivity {

    ContentLoadingProgressBar pbLoader;
    WebView wvSite;
    Button btn;
    LinearLayout llBack;
    RelativeLayout rlMain;
    /**
     * URLs whose loads have started since the start page was last reached. The set is cleared
     * whenever the start page starts loading again. The set keeps the order they started in.
     */
    HashSet<String> urls = new LinkedHashSet<String>();
    private Dialog dialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home1);

        wvSite = (WebView) findViewById(R.id.wvSite);
        pbLoader = (ContentLoadingProgressBar) findViewById(R.id.pbLoader);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Load an earlier visited page; fall back to the start page
                try {
                    // Copies the set into a list so entries can be read by position, in the order
                    // they started. If fewer than three entries exist, get throws and the catch
                    // loads the start page instead. Example: after start → A → B → C the set is
                    // {A, B, C}, so index 0 picks A. A is removed, leaving {B, C}, and loading A
                    // makes onPageStarted append it, giving {B, C, A}.
                    ArrayList<String> unsorted = new ArrayList<String>(urls);
                    String urlToLoad = unsorted.get(unsorted.size() - 3);

                    unsorted.remove(unsorted.size() - 3);

                    // Rebuilding the set from the list drops the removed entry and keeps the order
                    // of the rest.
                    urls = new LinkedHashSet<String>(unsorted);

                    wvSite.loadUrl(urlToLoad);
                } catch (Exception e) {
                    e.printStackTrace();
                    wvSite.loadUrl("https://www.sample-site.example/");
                }
            }
        });

        pbLoader.setVisibility(View.VISIBLE);

        WebSettings ws = wvSite.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        wvSite.loadUrl("https://www.sample-site.example/");

        wvSite.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is added before the start-page check, so the start page is cleared out
                // at once and never stays in the set. Adding a URL that is already present keeps
                // its earlier position.
                urls.add(url);
                pbLoader.setVisibility(View.VISIBLE);

                if (url.equalsIgnoreCase("https://www.sample-site.example/")) {
                    llBack.setVisibility(View.GONE);
                    urls.clear();
                } else {
                    llBack.setVisibility(View.VISIBLE);
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoader.setVisibility(View.GONE);
                wvSite.setVisibility(View.VISIBLE);

                // Both callbacks set the bar, so it matches the URL reported when loading ends as
                // well as when it starts.
                if (url.equalsIgnoreCase("https://www.sample-site.example/")) {
                    llBack.setVisibility(View.GONE);
                } else {
                    llBack.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        dialogMessage(HomeActivity.this, "", "");
    }

    public void dialogMessage(final Context mContext, String msg, String type) {
        dialog = new Dialog(mContext);
        // Cancelable, so the back key dismisses it the same way No does.
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth();

        dialog.setContentView(R.layout.dialog_msg);

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The width is the display width divided by 1.1 and truncated: a 1080-pixel display gives
        // 981 pixels.
        dialog.getWindow().setLayout((int) (screenWidth / 1.1), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

}
