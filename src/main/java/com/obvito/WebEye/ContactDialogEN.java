/*
 * Shows the English contact dialog in the same dimmed, translucent window, built from its own
 * layout. It has a homepage link, one mail link and a confirm button that dismisses it. onCreate
 * inflates the layout before setLayout looks up views and setClickListener wires them, and the
 * links start their intents from the construction context.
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

public class ContactDialogEN extends Dialog {
	private static final String TAG = "Webeye_ContactDialog";

	private TextView mContactTitle;
	private TextView mHomepageLinkView1;
	private TextView mMarketingMailView;
	Context mParentContext;
	private Button mConfirmButton;
	private View.OnClickListener mConfirmClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fresh LayoutParams carry only the dim-behind flag and a dim amount of 0.8 into the
		// window.
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);
	    setContentView(R.layout.contact_dialog_en);
		setLayout();
		setClickListener();
	}

	public ContactDialogEN(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mParentContext = context;
	}
	
	private void setLayout() {
		mContactTitle = (TextView) findViewById(R.id.titleWebgate);
		mHomepageLinkView1 = (TextView) findViewById(R.id.homepageLink1);
		mMarketingMailView = (TextView) findViewById(R.id.marketingMailLink);
		mConfirmButton = (Button) findViewById(R.id.contact_confirm);

		// Adds the underline flag to the title's existing paint flags.
		mContactTitle.setPaintFlags(mContactTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void setClickListener() {
		mHomepageLinkView1.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));
				mParentContext.startActivity(webIntent);
			}									
		});

		// ACTION_SENDTO with a mailto URI sends the choice to mail apps; the homepage link above
		// opens with ACTION_VIEW.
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
