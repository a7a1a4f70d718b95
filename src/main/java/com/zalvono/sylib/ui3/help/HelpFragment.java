package com.zalvono.sylib.ui3.help;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The help entry of a preference screen: shows the maker's help page (the page the login error
 * dialog links to as "learn more") in a web view. Links followed from the page open outside the
 * app.
 */
public class HelpFragment extends Fragment {

    static final String HELP_URL = "https://support.example/tutorial/remote-access";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(HELP_URL);
        return webView;
    }
}
