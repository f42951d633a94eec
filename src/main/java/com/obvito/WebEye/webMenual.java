/*
 * Shows a user manual inside a WebView. The address is chosen by the build flavour in
 * Utility.this_pkname, then by the app's versionCode bracket, then by the device language (Korean,
 * Japanese, otherwise English). A spinner dialog covers the screen until the first page starts
 * loading. The KPS flavour loads its page directly; the others load the chosen PDF through an
 * online document viewer page. The back key walks the WebView history before leaving the activity.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class webMenual extends Activity {
	
	webMenual mypoint;
	private WebView mWebView;
	ProgressDialog dialog;
	private String myUrl = "";

    /**
     * Returns -1 if the package lookup fails, which sends the manual choice into the lowest
     * version bracket.
     */
    public int getAppVersionCode() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo( getPackageName(), 0 );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return pi.versionCode;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getAppVersionName() {
    	PackageInfo pi = null;
    	try {
    		pi = getPackageManager().getPackageInfo( getPackageName(), 0 );
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		return "";
    	}
    	return pi.versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_menual);


        mypoint = this;
        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.getSettings().setJavaScriptEnabled(true);

     // 프로그레스 대화창을 띄운다.
     		dialog = new ProgressDialog(mypoint);
     		 dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     		
     		// Not cancelable, so it closes only through its Cancel button or when a page starts
     		// loading.
     		dialog.setCancelable(false);
     		dialog.setMessage( mypoint.getText(R.string.loading) + "..." );
     		dialog.setProgress(0);
     		dialog.setMax(100);
     		// Cancel closes the dialog and then runs onBackPressed, which leaves the manual
     		// screen.
     		dialog.setButton(mypoint.getText(R.string.Cancel), new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialog, int which) {
     				// dialog.setButton에 추가된 버튼을 눌렀을때 동작을 여기에 추가
     				dialog.cancel();
     				onBackPressed();
     			}
     		});
     		dialog.show();
     		
        
 		// Two-letter language code of the current locale, compared case-insensitively below.
 		String language = getResources().getConfiguration().locale.getLanguage();
        
        int versionCode = getAppVersionCode();
        
        String versionName = getAppVersionName().substring(0, 3);

        // Flavour wins over version: WG_SMART always gets the 4.6 manuals, and WG_KPS gets one
        // page whatever the language or version.
        if( Utility.this_pkname.equals( "WG_SMART") ){
        	if( language.compareToIgnoreCase( "ko") == 0 ) {
        		myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_KR_4.6.pdf";
            } else if( language.compareToIgnoreCase( "ja") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_JP_4.6.pdf";
            } else {
        		myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_EN_4.6.pdf";
            }
        }else if( Utility.this_pkname.equals( "WG_KPS") ){
            myUrl = "http://customer.example/bbs/smartphone.php";
        }else if( versionCode <= 45 )  {
            if( language.compareToIgnoreCase( "ko") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_KR.pdf";
            } else if( language.compareToIgnoreCase( "ja") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_JP.pdf";
            } else {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_EN.pdf";
            }
        } else if( versionCode > 45 && versionCode <= 65  ) { //4.6 버전
            if( language.compareToIgnoreCase( "ko") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_KR_4.6.pdf";
            } else if( language.compareToIgnoreCase( "ja") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_JP_4.6.pdf";
            } else {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_EN_4.6.pdf";
            }
        } else if( versionCode > 65 && versionCode <= 81  ) { //4.10 버전
            if( language.compareToIgnoreCase( "ko") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_KR_4.10.pdf";
            } else if( language.compareToIgnoreCase( "ja") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_JP_4.10.pdf";
            } else {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_EN_4.10.pdf";
            }
        } else if( versionCode > 81 && versionCode <= 99  ) { //4.12
            if( language.compareToIgnoreCase( "ko") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_KR_4.12.pdf";
            } else if( language.compareToIgnoreCase( "ja") == 0 ) {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_JP_4.12.pdf";
            } else {
                myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_EN_4.12.pdf";
            }
        } else if( versionCode > 99) {  //4.14
			if(language.compareToIgnoreCase( "ko") == 0 ) {
				myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_KR_4.14.pdf";
			} else if( language.compareToIgnoreCase( "ja") == 0 ) {
				myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_JP_4.14.pdf";
			} else {
				myUrl = "http://vendor.example/fileupdown/manual/Android_Manual_EN_4.14.pdf";
			}
		}

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Starts zoomed out so the page's full width fits the view.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
        
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("check URL", url);
                        view.loadUrl( url );
                        return true;
                }

                public void onPageStarted(WebView view,  String url,  Bitmap favicon) {
                        // The spinner is closed as soon as any page starts loading, not when
                        // loading finishes.
                        dialog.cancel();
                        // 웹페이지 로딩이 시작되면서 호출됩니다.
                     super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                              // 웹페이지 로딩이 끝나면 호출됩니다.
                }

                public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Progress updates are ignored; the dialog's 0–100 range is never advanced.
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        
        
        // Non-KPS flavours get a viewer page with the PDF address appended unencoded as its url
        // parameter, so the PDF renders inside the WebView.
        if( Utility.this_pkname.equals("WG_KPS") )
        	mWebView.loadUrl(myUrl);
        else mWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + myUrl);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Sets the shared Utility.bListBackPress flag whenever this screen is paused, whether by
		// back, home or another activity.
		Utility.bListBackPress=true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the WebView's child views before the activity is destroyed.
		mWebView.removeAllViews();
		super.onDestroy();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back goes one step back in the page history while there is any; only with no history
	    // left does it fall through to the default back handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	        mWebView.goBack();
	        //super.onKeyDown() 실행 안됨에 주의
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
