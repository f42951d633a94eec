/*
 * Shows a dialog with the installed version name and the latest version reported by a remote HTTP
 * endpoint, and offers a store link when the installed version is older. onCreate binds the views,
 * reads the installed version at once, then starts a background thread whose GET stores the reply
 * in mLastVersion and posts a message to a Handler made in onCreate. That handler holds the dialog
 * only weakly and calls showLastVersionInfo, which compares the two dotted strings and toggles the
 * link and the status text. The handler must exist before the thread starts, because GET posts to
 * it even after a failed request.
 */
package com.obvito.WebEye;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionDialog extends Dialog
{
	private static final String TAG = "Webeye_VersionDialog";
	private Handler showLastVersion = null;

	private View.OnClickListener mConfirmClickListener;
	private Button mConfirmButton;
	private ImageView mIconImageView;
	private TextView mCurrentVersionView;
	private TextView mLastVersionView;
	private TextView mMarketLinkView;
	private TextView mVersionStatusView;

	private String mCurrentVersion;
	private String mLastVersion;
	VersionDialog mContext;
	Context mParentContext;

	/**
	 * The translucent, title-less theme makes the dialog cover the screen; the parent context is
	 * kept for starting the store activity and reading strings.
	 */
	public VersionDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mParentContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Created here, on the thread running onCreate, so messages sent from the download thread
        // are handled on that thread.
        showLastVersion = new MyHandler(this);
		
		WindowManager.LayoutParams lpDialog = new WindowManager.LayoutParams();
		// Dims whatever is behind the dialog to 80 percent.
		lpDialog.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpDialog.dimAmount = 0.8f;
		getWindow().setAttributes(lpDialog);

		setContentView(R.layout.version_dialog);
		
		mContext = this;
		
		setLayout();
		
		// Cleared before the fetch starts, so showLastVersionInfo sees an empty string (and hides
		// the row) whenever the request fails.
		mCurrentVersion = "";
		mLastVersion = "";

		mMarketLinkView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					mParentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvito.WebEye")));
				} catch (ActivityNotFoundException anfe) {
					Log.e(TAG,"ActivityNotFoundException");

				}
			}
		});

		getCurrentVersionName();
		getLastVersionName();
		
		setCurrentVersion( mCurrentVersion);
		setLastVersion( mLastVersion);

		mConfirmClickListener = new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				dismiss();
			}
		};
		
		mConfirmButton.setOnClickListener(mConfirmClickListener);
	}


	/**
	 * The message carries nothing; it only signals that mLastVersion has been filled in.
	 */
	private void handleMessage(Message msg) {
        mContext.showLastVersionInfo();
	}
		
	/**
	 * An empty latest version hides both the version row and the link. A negative comparison means
	 * the installed version is older, so the link is shown instead of the status text; otherwise
	 * the "latest version" message appears. A part that is not a number, as in the "Did not work!"
	 * reply, throws NumberFormatException and hides both.
	 */
	public void showLastVersionInfo(){

		if(mLastVersion.length()<=0)
		{
			mLastVersionView.setVisibility(View.INVISIBLE);
			mMarketLinkView.setVisibility(View.INVISIBLE);
			return;
		}

		setLastVersion( mLastVersion );

		int cmp;
		try {
			cmp = versionCompare(mCurrentVersion, mLastVersion);
		} catch (NumberFormatException e) {
			mLastVersionView.setVisibility(View.INVISIBLE);
			mMarketLinkView.setVisibility(View.INVISIBLE);
			return;
		}

		if(cmp<0)
		{
			mVersionStatusView.setVisibility(View.GONE);
			mMarketLinkView.setVisibility(View.VISIBLE);
		}
		else
		{
			mMarketLinkView.setVisibility(View.GONE);
			mVersionStatusView.setText(mParentContext.getString(R.string.msg_lastestVersion));
			mVersionStatusView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Skips equal leading parts, then compares the first differing parts as integers; if one
	 * string runs out first, the longer one is greater. For "1.2.10" against "1.2.9", i stops at 2
	 * and 10 vs 9 gives 1; "1.2" against "1.2.0" gives -1.
	 */
	private Integer versionCompare(String strA, String strB)
	{
	    String[] vals1 = strA.split("\\.");
	    String[] vals2 = strB.split("\\.");
	    int i = 0;
	    // set index to first non-equal ordinal or length of shortest version string
	    while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) 
	    {
	      i++;
	    }
	    // compare first non-equal ordinal number
	    if (i < vals1.length && i < vals2.length) 
	    {
	        int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
	        return Integer.signum(diff);
	    } 
	    else 
	    {
	        // the strings are equal or one string is a substring of the other
	        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
	        return Integer.signum(vals1.length - vals2.length);
	    }
	}
	
	private void getCurrentVersionName()
	{
		 PackageManager pm = mParentContext.getPackageManager();
		 PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(mParentContext.getPackageName(),0);
			mCurrentVersion = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The URL comes from the system property webeye.version.url, falling back to the built-in
	 * address. The product query follows Utility.this_pkname; for any other name no request is
	 * made, no message is sent, and the dialog keeps its initial empty state.
	 */
	private void getLastVersionName() {
		new Thread() {
			public void run() {
				String url = System.getProperty("webeye.version.url", "http://ns.updates.example/NOTIFICATION/check_version.php");
				if(Utility.this_pkname.equals("WG_WEB")) {
					GET(url + "?product=WebEye&platform=Android");
				}else if(Utility.this_pkname.equals("WG_CCTV")) {
					GET(url + "?product=MyCCTV&platform=Android");
				}else if(Utility.this_pkname.equals("WG_SMART")) {
					GET(url + "?product=SmartCop&platform=Android");
				}else if(Utility.this_pkname.equals("WG_KPS")) {
					GET(url + "?product=Kps&platform=Android");
				}else if(Utility.this_pkname.equals("WG_MARTEYE")) {
					GET(url + "?product=MartEye&platform=Android");
				}else if(Utility.this_pkname.equals("WebEye")) {
					GET(url + "?product=Ebell&platform=Android");
				}

			}
		}.start();
	}

	private void setCurrentVersion(String version)
	{
		String mStr = String.format(mParentContext.getString(R.string.title_version) + " : " + version);
		mCurrentVersionView.setText( mStr);
	}

	private void setLastVersion(String version)
	{
		// The label goes through format together with %s, so a % inside the label string would be
		// read as a format sign.
		String mStr = String.format(mParentContext.getString(R.string.title_lastversion) + " : %s", version);
		mLastVersionView.setText( mStr);
	}


	/**
	 * Runs on the download thread. An exception sets mLastVersion to an empty string, and a null
	 * body stores "Did not work!", so the handler is notified in every case.
	 */
	public String GET(String url){
		InputStream inputStream = null;
		String result = "";
		try {
	 
			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
	 
			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
	 
			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();
	 
			// convert inputstream to string
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
			Log.v(TAG,"result = "+result);
			mLastVersion = result;
		} catch (Exception e) {
			mLastVersion = "";
			e.printStackTrace();
		}	
		Message msg = showLastVersion.obtainMessage();
		showLastVersion.sendMessage(msg);	   
		return result;
	}

	// convert inputstream to String
	private String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			inputStream.close();
		}
		return result; 
	}
	
	/**
	 * Static, with a weak reference, so a message still queued does not keep a dismissed dialog
	 * alive; it is dropped if the dialog is gone.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<VersionDialog> mActivity;

		MyHandler(VersionDialog activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VersionDialog activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}

	}

	private void setLayout(){

		mIconImageView = (ImageView) findViewById(R.id.imageIcon);
		mCurrentVersionView = (TextView)findViewById(R.id.currentVersion);
		mLastVersionView = (TextView)findViewById(R.id.lastVersion);
		mMarketLinkView = (TextView)findViewById(R.id.marketLink);
		mVersionStatusView = (TextView)findViewById(R.id.versionStatus);
		mConfirmButton = (Button)findViewById(R.id.bt_confirm);

		// Picks the icon that matches the product build named by Utility.this_pkname; an unknown
		// name leaves the layout's default.
		if(Utility.this_pkname.equals("WG_WEB")) {
			mIconImageView.setBackgroundResource(R.drawable.icon_webeye);
			

		} else if (Utility.this_pkname.equals("WG_CCTV")) {
			mIconImageView.setBackgroundResource(R.drawable.icon_mycctv3);

		} else if (Utility.this_pkname.equals("WG_SMART")) {
			mIconImageView.setBackgroundResource(R.drawable.icon_smartcop);


		} else if (Utility.this_pkname.equals("WG_KPS")) {
			mIconImageView.setBackgroundResource(R.drawable.icon_kps);

		} else if (Utility.this_pkname.equals("WG_MARTEYE")) {
			mIconImageView.setBackgroundResource(R.drawable.icon_marteye);


		} else if (Utility.this_pkname.equals("WebEye")) {
			mIconImageView.setBackgroundResource(R.drawable.icon_ebell);

		}


		// Kept hidden until showLastVersionInfo finds a newer version.
		mMarketLinkView.setVisibility(View.INVISIBLE);
	}

}
