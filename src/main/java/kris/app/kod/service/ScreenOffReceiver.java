/*
 * Logs one info line each time a broadcast reaches this receiver; it does nothing else with the
 * context or the intent.
 */
package kris.app.kod.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenOffReceiver extends BroadcastReceiver { 
	  @Override 
	  public void onReceive(Context context, Intent intent) { 
		  Log.i("TAG","onReceive Screen Off");
	  }

}
