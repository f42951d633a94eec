/*
 * Shows a contact dialog whose text links open a web page or a mail composer and whose confirm
 * button closes it. The constructor picks a translucent theme with no title bar. onCreate dims the
 * window behind, inflates the contact layout, then finds the views and wires their listeners, in
 * that order because the lookups need the inflated layout. Each link starts its intent from the
 * context given at construction.
 */
package com.obvito.WebEye;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ContactDialog extends Dialog {
	private static final String TAG = "Webeye_ContactDialog";

	private TextView mContactTitle;
	private TextView mHomepageLinkView;
	private TextView mHomepageLinkView1;
	private TextView mContactMailView;
	private TextView mMarketingMailView;
	Context mParentContext;
	private Button mConfirmButton;
	private View.OnClickListener mConfirmClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.contact_dialog);
		setLayout();
		setClickListener();
	}

	public ContactDialog(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		mParentContext = context;
	}

	/**
	 * Looks up views in the inflated layout and underlines the title by adding the underline flag
	 * to its existing paint flags.
	 */
	private void setLayout() {
		mContactTitle = (TextView) findViewById(R.id.titleWebgate);
		mHomepageLinkView1 = (TextView) findViewById(R.id.homepageLink1);
		mContactMailView = (TextView) findViewById(R.id.contactMailLink);
		mMarketingMailView = (TextView) findViewById(R.id.marketingMailLink);
		mConfirmButton = (Button) findViewById(R.id.contact_confirm);

		mContactTitle.setPaintFlags(mContactTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Both mail links use ACTION_SENDTO with a mailto URI, which goes to mail apps; the homepage
	 * link uses ACTION_VIEW.
	 */
	private void setClickListener() {
		mHomepageLinkView1.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));
				mParentContext.startActivity(webIntent);
			}
		});
		mContactMailView.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:cs@vendor.example"));
				mParentContext.startActivity(emailIntent); 
			}									
		});

		mMarketingMailView.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:sales@vendor.example"));
				mParentContext.startActivity(emailIntent);
			}									
		});

		mConfirmClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}                                 
		};		
		mConfirmButton.setOnClickListener(mConfirmClickListener);
	}
}
