/*
 * Checks the About screen by opening it through the shared Launch helpers on a freshly reset
 * device, then reading its title and contact view and simulating a tap. The tap must start a
 * chooser whose wrapped intent carries the contact address as its only recipient and a fixed
 * subject line.
 */
package com.rentalio.redeye.free;

import static com.rentalio.redeye.free.Launch.device;
import static com.rentalio.redeye.free.Launch.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
   @Test
   public void aboutShowsTheAddressUnderlinedAndATapOpensAnEmail() throws Exception {
      Application app = device();
      Activity about = open(new Intent(app, About.class));
      assertEquals("RedEye Free v1.0", about.getTitle().toString());

      TextView contact = about.findViewById(R.id.contact_email_view);
      Spanned address = (Spanned) contact.getText();
      assertEquals(app.getString(R.string.about_contact_email), address.toString());
      // Exactly one underline span must cover the address text, so both a second span and no span
      // fail the check.
      assertEquals(1, address.getSpans(0, address.length(), UnderlineSpan.class).length);

      contact.performClick();
      // The chooser is the next activity the app asked to start, and the email intent itself sits
      // inside it as EXTRA_INTENT.
      Intent chooser = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertArrayEquals(new String[] { app.getString(R.string.about_contact_email) },
         email.getStringArrayExtra(Intent.EXTRA_EMAIL));
      assertEquals("Feedback on RedEye Free v1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
   }
}
