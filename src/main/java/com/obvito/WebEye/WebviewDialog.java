package com.obvito.WebEye;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-window dialog showing a web page: a unit's web configuration, or the vendor's notice. The
 * page is a URL, or else HTML text. A notice also offers "do not show for a day", which stores in
 * NEXT_NOTI_TIME (seconds) the time before which the unit list shows no notice.
 */
public class WebviewDialog extends Dialog {
	static final long HIDE_NOTICE_SEC = 24L * 60L * 60L;

	private final String page;
	private final boolean javaScript;
	private final boolean notice;

	public WebviewDialog(Context context, String page, boolean javaScript, boolean notice) {
		super(context);
		this.page = page;
		this.javaScript = javaScript;
		this.notice = notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		WebView web = (WebView) findViewById(R.id.webview_dialog_web);
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(javaScript);
		web.getSettings().setDomStorageEnabled(javaScript);
		if (page.startsWith("http://") || page.startsWith("https://"))
			web.loadUrl(page);
		else
			web.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);

		View hide = findViewById(R.id.webview_dialog_hide);
		hide.setVisibility(notice ? View.VISIBLE : View.GONE);
		hide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreference.putSharedPreference(getContext(), "NEXT_NOTI_TIME",
						System.currentTimeMillis() / 1000L + HIDE_NOTICE_SEC);
				dismiss();
			}
		});
		findViewById(R.id.webview_dialog_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
