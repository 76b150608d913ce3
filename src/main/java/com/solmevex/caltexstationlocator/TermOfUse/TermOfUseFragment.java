package com.solmevex.caltexstationlocator.TermOfUse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

/**
 * Shows the terms of use, the page shipped as the asset term_of_use.html, in a WebView. When the
 * page has loaded it tells MainActivity, which lets a first-launch Accept through only from then
 * on.
 */
public class TermOfUseFragment extends Fragment {

	public static final String LOG_TAG = "TermOfUseFragment";
	public static final String TERM_OF_USE_URL = "file:///android_asset/term_of_use.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.term_of_use_fragment, container, false);
		WebView webView = (WebView) view.findViewById(R.id.term_of_use_webview);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZMRKLog.d(LOG_TAG, "onPageFinished " + url);
				MainActivity parentActivity = (MainActivity) getActivity();

				// The page can finish after the screen has been left.
				if (parentActivity != null)
					parentActivity.onWebViewFinishedLoadingTermOfUse();
			}
		});
		webView.loadUrl(TERM_OF_USE_URL);

		return view;
	}
}
