package com.rentalio.redeye.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class About extends Activity 
{
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.about);
      setTitle(getString(R.string.app_name) + " v" + getString(R.string.app_version));

      TextView contact = (TextView)findViewById(R.id.contact_email_view);
      contact.setText(Html.fromHtml("<u>" + getString(R.string.about_contact_email) + "</u>"));
      // The contact view gets the theme's background colour explicitly; getColor falls back to 0
      // when the attribute does not resolve, and recycle hands the TypedArray back to the
      // framework once the colour is read.
      TypedArray background = obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
      contact.setBackgroundColor(background.getColor(0, 0));
      background.recycle();

      TextView tv = (TextView) findViewById(R.id.copyright);
      tv.setText(Html.fromHtml(getString(R.string.about_copyright)));
   }

   public void sendEmail(View view)
   {
      Log.d("RedEye.About", "sendEmail: launched");
      // create the send intent
      String uriText = getString(R.string.about_contact_email);
      // EXTRA_EMAIL expects a String array, so the single address is wrapped; the subject is the
      // subject heading, a space, the app name, then " v" and the version.
      String[] to = { uriText };
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("plain/text");
      sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_email_subject_head) +
                          " " + getString(R.string.app_name) + " v" + getString(R.string.app_version));

      startActivity(Intent.createChooser(sendIntent, "Send email with:"));	
   }

}
