/*
 * Activity built on MActivity whose click callback returns without acting on the view it receives.
 */
package kris.app.kod.drink;

import android.view.View;

import kris.app.kod.MActivity;

/**
 * 饮食
 */
public class DrinkActivity extends MActivity implements View.OnClickListener {

	@Override
	public void onClick(View arg0) {
		
	}

}
