/*
 * Shows a modal alert as this activity's whole interface. It uses a custom layout whose message
 * and web-link text depend on whether the installed license is a trial, and it always adds the
 * support email. The dialog cannot be cancelled, so its OK button, which finishes the activity, is
 * the only way to close it.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class SpeedbumpDialogActivity extends Activity { 

   /**
    * Called when the activity is first created.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Inflate our custom layout for the dialog
      LayoutInflater inflater = LayoutInflater.from(this);
      View layout = inflater.inflate(R.layout.contact_customer_support, null);

      // If the license is a trial license, then show the trial message, otherwise, show the generic invalid license message.
      String dialogMessageTitle = "";
      String dialogMessageLine1 = "";
      String dialogMessageLine2 = "";
      String dialogLinkMessage = "";
      
      // The literal comes first in the comparison, so a null license value falls into the generic
      // branch instead of throwing.
      if("Trial".equals(Preferences.getAppInstalledLicense()))
      {
         dialogMessageTitle = getString(R.string.alert_dialog_trial_activation_failed_title);
         dialogMessageLine1 = getString(R.string.alert_dialog_trial_activation_failed_message1);
         dialogMessageLine2 = getString(R.string.alert_dialog_trial_activation_failed_message2);
         dialogLinkMessage = getString(R.string.trial_activation_web_link);
      }
      else
      {
         // Use a generic build invalid message for activation
         dialogMessageTitle = getString(R.string.alert_dialog_activation_failed_title);
         // The generic branch sets no second line, so contactMessageTwo is shown with an empty
         // string.
         dialogMessageLine1 = getString(R.string.alert_dialog_activation_failed_message);
         dialogLinkMessage = getString(R.string.support_web_link);
      }      
      
      TextView dialogMessage1 = (TextView)layout.findViewById(R.id.contactMessage);
      dialogMessage1.setText(dialogMessageLine1);
      
      TextView dialogMessage2 = (TextView)layout.findViewById(R.id.contactMessageTwo);
      dialogMessage2.setText(dialogMessageLine2);
      
      TextView dialogLink = (TextView)layout.findViewById(R.id.webLink);
      dialogLink.setText(dialogLinkMessage);
      
      // The same variable is reused for the email view, and the web link text set above stays on
      // its own view.
      dialogLink = (TextView)layout.findViewById(R.id.emailLink);
      dialogLink.setText(getString(R.string.support_email_link));

      // Show the dialog box
      new AlertDialog.Builder(SpeedbumpDialogActivity.this)
         .setIcon(R.drawable.alert_dialog_icon)
         .setTitle(dialogMessageTitle)
         .setView(layout)
         .setCancelable(false)
         .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               
               // Finishing the activity also removes the dialog, because the activity has no other
               // content to show.
               SpeedbumpDialogActivity.this.finish(); // Closes this activity
            }
         })
      .create()
      .show();
   }
}
