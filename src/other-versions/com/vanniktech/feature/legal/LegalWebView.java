/*
 * Sets up a transparent WebView with JavaScript and pinch zoom on but no on-screen zoom buttons.
 * It then gives page events to a LegalWebViewClient. That client shares one PendingRequests with
 * this view and with the activity that Activities.requireActivity finds for the context.
 */
package com.vanniktech.feature.legal;

import common.Activities;
import common.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class LegalWebView extends WebView {
  public LegalWebView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    setBackgroundColor(Color.TRANSPARENT);
    setWebChromeClient(new WebChromeClient());
    // JavaScript must stay on because the client runs a javascript: URL after each page load to
    // recolor the page.
    getSettings().setJavaScriptEnabled(true);
    getSettings().setBuiltInZoomControls(true);
    getSettings().setDisplayZoomControls(false);

    final PendingRequests pendingRequests = new PendingRequests(this);
    final BaseActivity source = Activities.requireActivity(context);

    setWebViewClient(new LegalWebViewClient(context, source, this, pendingRequests));
  }
}
