/*
 * Closes the given AlertDialog when clicked; NewsFragment attaches it to the close button of its
 * new-version dialog.
 */
package com.belvenix.myfragment;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener{
	 final NewsFragment fragment;
	 private final AlertDialog dialog;
	 DismissClickListener(NewsFragment nf,AlertDialog dl)
	 {
		 fragment = nf;
		 dialog = dl;
	 }
		 @Override
	 		 public void onClick(View v)
	 		 {
	 		  dialog.dismiss();
	 		 }

}
