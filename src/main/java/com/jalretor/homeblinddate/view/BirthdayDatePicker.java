package com.jalretor.homeblinddate.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date dialog for a birthday: it opens on the given date (yyyy年MM月dd日) and writes the
 * picked date into a TextView in the same form.
 */
public class BirthdayDatePicker {

	private static final String FORMAT = "yyyy年MM月dd日";

	private Activity activity;
	private String initDate;

	public BirthdayDatePicker(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		// Locale.CHINA is fixed so this text parses and formats the same on any device locale.
		final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		// A null initDate opens the dialog on today.
		if (initDate != null) {
			try {
				calendar.setTime(sdf.parse(initDate));
			} catch (ParseException e) {
				// an unreadable date opens the dialog on today
			}
		}
		DatePickerDialog dialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is 0-based, the same as Calendar's, so it goes in
						// unchanged.
						calendar.set(year, month, day);
						inputDate.setText(sdf.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
