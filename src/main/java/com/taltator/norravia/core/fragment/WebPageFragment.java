/*
 * Shows a titled web page: newInstance stores the title and url as arguments, and initView reads
 * them back to set the title bar and load the page.
 */
package com.taltator.norravia.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltator.norravia.core.R;

/**
 * A web page under the title bar; back and close leave it.
 */
public class WebPageFragment extends AbsFragment {

    /**
     * Arguments must come from here, because initView calls requireArguments, which throws if none
     * were set.
     */
    public static WebPageFragment newInstance(String title, String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_web_page;
    }

    @Override
    protected void initView(View root) {
        tvTitle.setText(requireArguments().getString("title"));
        WebView webView = root.findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString("url"));
    }
}
