package com.obvito.WebEye;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Month grid drawn into a LinearLayout: a row of weekday names, then six weeks of days. Days that
 * the month log says have recordings are marked. The log maps year * 100 + month (1-12) to a bit
 * mask of the month's days, bit 0 for day 1. A click on a day calls myClickEvent with the year,
 * the zero-based month as Calendar counts it and the day.
 */
public class gsCalendar {

	public static class gsCalendarColorParam {
		public int m_cellColor;
		public int m_textColor;
		public int m_saturdayTextColor;
		public int m_sundayTextColor;
		public int m_lineColor;
		public int m_topCellColor;
		public int m_topTextColor;
		public int m_topSundayTextColor;
		public int m_topSaturdatTextColor;
	}

	Context m_context;
	LinearLayout m_mainView;
	gsCalendarColorParam m_colorParam = new gsCalendarColorParam();
	int m_width, m_height, m_topCellSize;
	// [0] previous year, [1] next year, [2] previous month, [3] next month; null ones are left out
	Button[] m_control;
	// [0] shows the year and month, [1] is the line under it; null ones are left out
	TextView[] m_viewTarget;
	HashMap m_log;
	Calendar m_month;

	public gsCalendar(Context context, LinearLayout mainView) {
		m_context = context;
		m_mainView = mainView;
	}

	public void setColorParam(gsCalendarColorParam param) {
		m_colorParam = param;
	}

	public void setCalendarSize(int width, int height) {
		m_width = width;
		m_height = height;
	}

	public void setTopCellSize(int height) {
		m_topCellSize = height;
	}

	public void setControl(Button[] btns) {
		m_control = btns;
	}

	public void setViewTarget(TextView[] tvs) {
		m_viewTarget = tvs;
	}

	public void setLog(HashMap monthLog) {
		m_log = monthLog;
	}

	/**
	 * Shows the current month and hooks the month and year buttons.
	 */
	public void initCalendar() {
		m_month = Calendar.getInstance();
		m_month.set(Calendar.DAY_OF_MONTH, 1);

		final int[] fields = { Calendar.YEAR, Calendar.YEAR, Calendar.MONTH, Calendar.MONTH };
		final int[] steps = { -1, 1, -1, 1 };
		for (int i = 0; m_control != null && i < m_control.length && i < 4; i++) {
			if (m_control[i] == null) continue;
			final int field = fields[i];
			final int step = steps[i];
			m_control[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_month.add(field, step);
					printView();
				}
			});
		}
		printView();
	}

	public void myClickEvent(int yyyy, int mm, int dd) {
	}

	private void printView() {
		final int year = m_month.get(Calendar.YEAR);
		final int month = m_month.get(Calendar.MONTH);
		int firstColumn = m_month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int lastDay = m_month.getActualMaximum(Calendar.DAY_OF_MONTH);

		int recorded = 0;
		Object bits = (m_log == null) ? null : m_log.get(year * 100 + month + 1);
		if (bits instanceof Integer)
			recorded = (Integer) bits;

		if (m_viewTarget != null) {
			if (m_viewTarget.length > 0 && m_viewTarget[0] != null)
				m_viewTarget[0].setText(String.format("%d. %02d", year, month + 1));
			if (m_viewTarget.length > 1 && m_viewTarget[1] != null)
				m_viewTarget[1].setBackgroundColor(m_colorParam.m_lineColor);
		}

		m_mainView.removeAllViews();
		m_mainView.setOrientation(LinearLayout.VERTICAL);
		int cellWidth = m_width / 7;
		int cellHeight = (m_height - m_topCellSize) / 6;

		// weekday names, Sunday first
		String[] names = new DateFormatSymbols().getShortWeekdays();
		LinearLayout row = newRow();
		for (int col = 0; col < 7; col++) {
			int textColor = (col == 0) ? m_colorParam.m_topSundayTextColor
					: (col == 6) ? m_colorParam.m_topSaturdatTextColor : m_colorParam.m_topTextColor;
			row.addView(newCell(names[Calendar.SUNDAY + col], m_colorParam.m_topCellColor, textColor),
					new LinearLayout.LayoutParams(cellWidth, m_topCellSize));
		}

		int recordColor = m_context.getResources().getColor(R.color.calendar_record_day);
		for (int week = 0; week < 6; week++) {
			row = newRow();
			for (int col = 0; col < 7; col++) {
				final int day = week * 7 + col - firstColumn + 1;
				boolean inMonth = day >= 1 && day <= lastDay;
				boolean marked = inMonth && (recorded & (1 << (day - 1))) != 0;
				int textColor = (col == 0) ? m_colorParam.m_sundayTextColor
						: (col == 6) ? m_colorParam.m_saturdayTextColor : m_colorParam.m_textColor;
				TextView cell = newCell(inMonth ? String.valueOf(day) : "",
						marked ? recordColor : m_colorParam.m_cellColor, textColor);
				if (inMonth) {
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myClickEvent(year, month, day);
						}
					});
				}
				row.addView(cell, new LinearLayout.LayoutParams(cellWidth, cellHeight));
			}
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(m_context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		m_mainView.addView(row);
		return row;
	}

	private TextView newCell(String text, int cellColor, int textColor) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(cellColor);
		background.setStroke(1, m_colorParam.m_lineColor);

		TextView cell = new TextView(m_context);
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		cell.setTextColor(textColor);
		cell.setBackground(background);
		return cell;
	}
}
