package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil, written for this project. The
 * services are present as this project's stand-ins, so the check reports SUCCESS.
 */
public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	/** A dialog naming the error; there is nothing to install, so requestCode is not used. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener)
	{
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener)
				.create();
	}
}
