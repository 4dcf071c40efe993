/*
 * Small UI and text helpers. Toasts go through MainToast, and both progress dialogs are
 * CusProSmallBgDialog built with its small or big black layout. The parsers turn server strings
 * into display values, and fall back to the raw input or to 0 when parsing fails.
 */
package com.welrerio.life.module.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.welrerio.life.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ComUtil {

	public static void showToast(Context context, String msg) {
		MainToast.show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String msg) {
		MainToast.show(context, msg, Toast.LENGTH_LONG);
	}

	public static Dialog createCusProgressSmallBlackBgDialog(Context context) {
		return new CusProSmallBgDialog(context);
	}

	public static Dialog createCusProgressDialog(Context context) {
		// Same dialog class as the small one, but it is handed the big black-background layout
		// through the package-private constructor.
		return new CusProSmallBgDialog(context,
				R.layout.view_cus_progress_big_black_bg_dialog);
	}

	/** a distance in metres as kilometres with one decimal */
	public static String FormatDistance(String metres) {
		try {
			// Example: "1234" gives 1.234, printed as "1.2". Locale.US keeps the decimal mark a
			// dot whatever the device language is.
			return String.format(Locale.US, "%.1f",
					Double.parseDouble(metres) / 1000);
		} catch (NumberFormatException e) {
			// Text that is not a number, such as "abc", is shown unchanged.
			return metres;
		}
	}

	/** a star rating; 0 when the server sends none (empty or the text null) */
	public static double parseStar(String star) {
		return star == null || "".equals(star) || "null".equals(star) ? 0 : Double.parseDouble(star);
	}

	/** whole years since a birthday given as yyyy-MM-dd */
	public static int getAge(String birthday) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
					.parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// A birthday that falls later in the year than today has not come yet, so one year is
			// taken off. Someone born in December and checked in June gets the year difference
			// minus one.
			if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			return age;
		} catch (Exception e) {
			// A birthday that is null or does not match the pattern gives 0.
			return 0;
		}
	}

	/** yyyy-MM-dd HH:mm:ss as "yyyy年MM月dd日 HH:mm" */
	public static String FormatCalenderTime1(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.parse(time);
			return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
					.format(date);
		} catch (Exception e) {
			// Input that does not match the expected pattern is returned unchanged.
			return time;
		}
	}
}
