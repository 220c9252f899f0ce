/*
 * Keeps the host activity's back handling and the page colors in step with the WebView. After each
 * history update, it adds the shared PendingRequests to the activity's back dispatcher when the
 * view can go back. Otherwise it cancels each entry in that object's b collection. After each page
 * load it reads theme colors for the source activity and runs a script that restyles the loaded
 * page.
 */
package com.vanniktech.feature.legal;

import common.BaseActivity;
import common.Colors;

import O6.n_2;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.Cancellable;

import styling.ThemeProvider;

import theme.ThemeColors;

public final class LegalWebViewClient extends WebViewClient {
  private final Context context;
  private final BaseActivity source;
  private final LegalWebView webView;
  private final PendingRequests pendingRequests;

  public LegalWebViewClient(final Context context, final BaseActivity source, final LegalWebView webView, final PendingRequests pendingRequests) {
    this.context = context;
    this.source = source;
    this.webView = webView;
    this.pendingRequests = pendingRequests;
  }

  @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    super.doUpdateVisitedHistory(view, url, isReload);

    // The back callback is only registered while the page has history.
    if (webView.canGoBack()) {
      // This runs on every history update while back navigation is possible, not only on the first
      // one.
      source.getOnBackPressedDispatcher().addCallback(pendingRequests);
    } else {
      for (final Cancellable r : pendingRequests.b) {
        r.cancel();
      }
    }
  }

  @Override public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    final ThemeColors colors = ThemeProvider.from(context).colors(source);

    // Each color becomes a hex string so it can be spliced into the script as a CSS color value
    // inside single quotes.
    final String linkColor = Colors.toHexString(colors.accent());
    final String textColor = Colors.toHexString(colors.text());
    final String pageColor = Colors.toHexString(colors.background());

    // Recolors links and the page body to match the theme.
    final String colorScript = n_2.j(
        "\n" +
        "    |javascript:(function() {\n" +
        "    |  var elements = document.getElementsByTagName('a');\n" +
        "    |\n" +
        "    |  for (var i = 0; i < elements.length; i++) {\n" +
        "    |    elements[i].style.color = '" + linkColor + "';\n" +
        "    |  }\n" +
        "    |\n" +
        "    |  document.getElementById(\"body\").style.color = '" + textColor + "';\n" +
        "    |  document.getElementById(\"body\").style.backgroundColor = '" + pageColor + "';\n" +
        "    |})()\n" +
        "  ");

    // Loading a javascript: URL runs the script in the page already shown instead of navigating
    // away. It relies on the JavaScript setting that LegalWebView turns on.
    view.loadUrl(colorScript);
  }
}
