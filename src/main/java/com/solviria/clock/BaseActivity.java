/*
 * An activity base that drops the window title and, on creation, fills AppConfig.maxTextSize and
 * AppConfig.clockPositionRange from AppUtils. It also builds one AdRequest per activity instance
 * and hands the same object back on every later createAdRequest call.
 */
package com.solviria.clock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.solviria.clock.common.AppConfig;
import com.solviria.clock.common.AppUtils;
import com.solviria.clock.common.Logger;
import com.google.android.gms.ads.AdRequest;

public class BaseActivity extends FragmentActivity {

	public void logMessage(String msg) {
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is added, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Each value has its own try block, so a failure computing the text size still lets the
		// position range be computed; a failed value keeps whatever AppConfig held before.
		try {
			AppConfig.maxTextSize = AppUtils.getMaxTextSize(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppConfig.clockPositionRange = AppUtils.getClockPositionRange(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdRequest adRequest = null;

	public AdRequest createAdRequest(Activity activity) {
		// the request is built once and reused
		if (adRequest == null) {
			try {
				Logger.log("AdRequest", "NEW");
				AdRequest.Builder rB = new AdRequest.Builder();
				rB.b(false);
				rB.addTestDevice("CC322FAEE0902CA1C734FB9337AB3691");
				rB.addTestDevice("30B54DE66B545A5231C86F1E4FB3FA0B");
				// If building throws, adRequest stays null and null is returned; the next call
				// then tries to build again.
				adRequest = rB.build();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.log("AdRequest", "OLD");
		}
		return adRequest;
	}
}
