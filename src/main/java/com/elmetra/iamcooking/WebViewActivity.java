/*
 * Shows the start site in a WebView, checking the connection first and offering Retry or Exit when
 * it is missing or a load fails. A repeating Handler task polls the WebView's progress each second
 * and reveals the page once progress passes 40. Meanwhile the WebViewClient records the current
 * URL in webURL and toggles the back bar, which steps back through the WebView's own history. On a
 * load error the client hides the WebView, stops the poller and opens the no-internet dialog,
 * whose Retry reloads webURL through loadWebPage. The back key opens a confirm dialog whose Yes
 * ends the process.
 */
package com.elmetra.iamcooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebViewActivity extends AppCompatActivity {

    private WebView wvPaypal;
    private Dialog dialog;
    private ProgressBar pbLoader;
    private ImageView ivBack;
    private Handler handler;
    private Dialog dialogInternet;
    /**
     * Holds the last URL seen starting, finishing or failing, and Retry reloads it. It starts as
     * the start page, so Retry has a target even if the first load never begins.
     */
    String webURL = "https://www.sample-site.example/";
    String IAMCOOKING_URL = "https://www.sample-site.example/";

    LinearLayout llBack;
    private WebSettings settings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main);

        wvPaypal = (WebView) findViewById(R.id.wvPaypal);
        wvPaypal.invalidate();

        llBack = (LinearLayout) findViewById(R.id.llBack);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wvPaypal.canGoBack())
                    wvPaypal.goBack();
            }
        });

        pbLoader = (ProgressBar) findViewById(R.id.pbLoader);

        settings = wvPaypal.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // When online, loadWebPage already starts the poller and the following setHandler call
        // replaces it. When offline, that call is the only start, so the loader still shows behind
        // the dialog.
        loadWebPage(IAMCOOKING_URL);
        setHandler();
    }

    // Polls the load progress every second and shows the page once it is partly loaded
    public void setHandler() {

        pbLoader.setVisibility(View.VISIBLE);

        // Stop the earlier poller, so only one runs.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // The Handler is created on the thread running onCreate. The runnable posts itself again
        // on each tick, so it keeps running until its callbacks are removed.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("Progress", "" + wvPaypal.getProgress());
                // Example: progress 45 shows the page and hides the loader, while 40 or below
                // leaves the loader up until a later tick. After that, each tick sets the same
                // visibility again.
                if (wvPaypal.getProgress() > 40) {
                    wvPaypal.setVisibility(View.VISIBLE);
                    pbLoader.setVisibility(View.GONE);
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Without this the self-reposting poller would keep running after the activity is gone.
        // handler is non-null here because onCreate always calls setHandler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(null);
    }

    private void loadWebPage(String strUrl) {
        // When offline, this path neither loads nor starts the poller. The dialog's Retry calls
        // back into this method, which checks the connection again.
        if (!DetectConnection.checkInternetConnection(this)) {
            noInternetDialog(this);
        } else {
            setHandler();
            wvPaypal.loadUrl(strUrl);
        }

        // The clients are installed anew on every call, including each Retry.
        wvPaypal.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                wvPaypal.setVisibility(View.GONE);
                // Stop the poller so it can't show the WebView again; Retry starts it anew.
                handler.removeCallbacksAndMessages(null);
                // failingUrl replaces the current page, so Retry asks for exactly the URL that
                // failed.
                webURL = failingUrl;
                noInternetDialog(WebViewActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webURL = url;
                wvPaypal.setVisibility(View.VISIBLE);
                pbLoader.setVisibility(View.GONE);

                if (url.equalsIgnoreCase(IAMCOOKING_URL)) {
                    llBack.setVisibility(View.GONE);
                } else {
                    llBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                // Only the loader is hidden; no dialog is shown and the WebView's visibility is
                // left as it was.
                pbLoader.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webURL = url;
                // The WebView is shown as soon as a load starts, before the poller's progress
                // threshold is reached.
                wvPaypal.setVisibility(View.VISIBLE);

                if (url.equalsIgnoreCase(IAMCOOKING_URL)) {
                    llBack.setVisibility(View.GONE);
                } else {
                    llBack.setVisibility(View.VISIBLE);
                }
            }
        });
        wvPaypal.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onBackPressed() {
        dialogMessage(WebViewActivity.this, "", "");
    }

    public void dialogMessage(final Context mContext, String msg, String type) {
        dialog = new Dialog(mContext);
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
                // Ends the whole app process, not only this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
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
        dialog.getWindow().setLayout((int) (screenWidth / 1.1), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void noInternetDialog(final Context mContext) {
        dialogInternet = new Dialog(mContext);
        // Not cancelable, so the back key can't dismiss it and the user must choose Retry or Exit.
        dialogInternet.setCancelable(false);
        dialogInternet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInternet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        final int screenWidth = display.getWidth();

        dialogInternet.setContentView(R.layout.dialog_no_internet);

        Button btnRetry = (Button) dialogInternet.findViewById(R.id.btnRetry);
        Button btnExit = (Button) dialogInternet.findViewById(R.id.btnExit);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInternet.dismiss();
                loadWebPage(webURL);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInternet.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
        });
        dialogInternet.show();
        // Same width rule as the exit dialog: a 1080-pixel display gives 1080 / 1.1 ≈ 981.8,
        // truncated to 981.
        dialogInternet.getWindow().setLayout((int) (screenWidth / 1.1), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
