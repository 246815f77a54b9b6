/*
 * Collects picker options through chained setters and turns them into a DatePickerDialog in build.
 * The date, range, button texts and colours are only stored until build reads them, so the order
 * of the setter calls does not matter. When the user confirms, the chosen year, month and day
 * become a Date, which goes with the DatePicker to the OnTimeSelectListener.
 */
package com.taltator.norravia.core.views.contrarywind.pickerview.builder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.taltator.norravia.core.views.contrarywind.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Builds a date picker (the system's date picker dialog) that starts at the given date, keeps the
 * given range and hands the picked date to the listener.
 */
public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private String cancelText, submitText;
    private int submitColor, cancelColor;
    /**
     * Defaults to the moment the builder was made; setDate stores the caller's Calendar itself,
     * not a copy.
     */
    private Calendar date = Calendar.getInstance();
    /**
     * Null means no bound on that side; build applies each bound separately.
     */
    private Calendar startDate, endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TimePickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    /** Text sizes (dp) of the wheel picker; the system dialog keeps its own. */
    public TimePickerBuilder setContentTextSize(int size) {
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        return this;
    }

    /** The system dialog's calendar does not wrap around. */
    public TimePickerBuilder isCyclic(boolean cyclic) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public TimePickerBuilder setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    /**
     * The Calendar is read only in build, so changes made to it before then still count.
     */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /** Unit labels of the wheels; the system dialog shows none. */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public DatePickerDialog build() {
        final DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Calendar.getInstance starts at now, and set(year, month, day) keeps its hour,
                // minute and second, so the Date carries the current time of day. The month is
                // zero-based on both sides; for example, March is 2.
                picked.set(year, month, dayOfMonth);
                listener.onTimeSelect(picked.getTime(), view);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) {
            // Bounds go in as epoch milliseconds of the given Calendars, including their time of
            // day.
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        // Passing the dialog as the click handler keeps its own behaviour: the positive button
        // delivers onDateSet and the negative one cancels.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        // getButton returns null until the dialog is shown, so the colours are set in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
            }
        });
        return dialog;
    }
}
