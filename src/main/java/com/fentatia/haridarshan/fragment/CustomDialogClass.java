/*
 * A title-less dialog that reports a validation result as a tick or cross icon with a message.
 * Above it, a WebView can show supplied HTML, and the first video on that page starts playing once
 * the page finishes loading. The views are looked up in onCreate, so loadHtml may only be called
 * after the dialog has been created, for example after show(). Until then webView and the other
 * view fields are null.
 */
package com.fentatia.haridarshan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.haridarshan.R;

public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public Activity activity;
    public WebView webView;
    public Button okButton;
    public TextView confirmationMessage;
    public ImageView confirmationIcon;

    public CustomDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Null or empty data hides the WebView entirely, but the message and icon are set either way.
     * isValidate selects the tick when true and the cross when false.
     */
    public void loadHtml(String data, boolean isValidate, String validationMessage) {
        if (data != null && data.length() > 0) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // After each page load, injected JavaScript plays the first video element on the page.
            // This depends on JavaScript having been enabled just above.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.loadUrl("javascript:(function() { " +
                            "document.getElementsByTagName('video')[0].play(); " +
                            "})()");
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            // Transparent so that the dialog's own background shows behind the HTML.
            webView.setBackgroundColor(Color.TRANSPARENT);

            if (data != null) {
                // The string itself is rendered as a UTF-8 text/html document rather than fetched
                // from a URL.
                webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
            }
        } else {
            webView.setVisibility(View.GONE);
        }

        confirmationMessage.setText(validationMessage);
        if (isValidate) {
            confirmationIcon.setImageResource(R.drawable.tick);
        } else {
            confirmationIcon.setImageResource(R.drawable.cross);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        webView = (WebView) findViewById(R.id.webView);
        confirmationMessage = (TextView) findViewById(R.id.confirmationMessage);
        confirmationIcon = (ImageView) findViewById(R.id.confirmationIcon);
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                break;
            default:
                break;
        }
        // Any click dismisses the dialog; the switch takes no action for either case.
        dismiss();
    }
}
