package com.ptashek.widgets.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Stand-in for an outside date and time picker widget that no registry serves: a small
 * replacement built from Android's DatePicker and TimePicker, with the members the app calls.
 */
public class DateTimePicker extends LinearLayout
{
	private final DatePicker m_datePicker;
	private final TimePicker m_timePicker;

	public DateTimePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		m_datePicker = new DatePicker(context);
		m_timePicker = new TimePicker(context);
		addView(m_datePicker);
		addView(m_timePicker);
		reset();
	}

	/** A field of the chosen date and time, as Calendar.get gives it. */
	public int get(int field)
	{
		return getCalendar().get(field);
	}

	public boolean is24HourView()
	{
		return m_timePicker.is24HourView();
	}

	public void setIs24HourView(boolean is24HourView)
	{
		m_timePicker.setIs24HourView(is24HourView);
	}

	public long getDateTimeMillis()
	{
		return getCalendar().getTimeInMillis();
	}

	/** Back to the current date and time. */
	public void reset()
	{
		Calendar now = Calendar.getInstance();
		m_datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		m_timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		m_timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
	}

	private Calendar getCalendar()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(),
				m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
		return calendar;
	}
}
