/*
 * Shows a date picker and a 24-hour time picker in an alert dialog and reports the chosen moment
 * as text in FORMAT. newInstance stores both bounds as strings in the fragment arguments, and
 * onCreateDialog parses them, limits the date picker to that range and preselects the upper bound.
 * On confirm the two pickers are combined into one time, clamped into the range, formatted and
 * passed to the listener set through setOnDateSelectedListener. Cancel reports nothing.
 */
package com.jalvaza.sdk.widget.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jalvaza.sdk.utils.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框，时间格式 yyyy-MM-dd HH:mm，只能选 [最早时间, 最晚时间] 之间
 */
public class DatePickerDialog extends DialogFragment {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final String KEY_MIN = "min_date_time";
    private static final String KEY_MAX = "max_date_time";

    private OnDateSelectedListener onDateSelectedListener;

    /**
     * @param minDateTime 最早可选时间 yyyy-MM-dd HH:mm
     * @param maxDateTime 最晚可选时间 yyyy-MM-dd HH:mm，也是初始选中的时间
     */
    public static DatePickerDialog newInstance(String minDateTime, String maxDateTime) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MIN, minDateTime);
        args.putString(KEY_MAX, maxDateTime);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One instance parses both bounds and later formats the result in the confirm handler, so
        // input and output share the pattern and the default time zone. getArguments() is read
        // without a null check, so the dialog must be created through newInstance.
        final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        // A missing or unreadable lower bound becomes 0, the epoch start, so only the upper bound
        // limits the choice. A missing or unreadable upper bound becomes the moment the dialog is
        // built.
        final long min = parse(format, getArguments().getString(KEY_MIN), 0);
        final long max = parse(format, getArguments().getString(KEY_MAX), System.currentTimeMillis());

        View view = LayoutInflater.from(getActivity()).inflate(
                ResourceUtils.getLayoutResource(getActivity(), "jalvaza_lewan_sdk_widget_date_picker"), null);
        final DatePicker datePicker = (DatePicker) view.findViewById(
                ResourceUtils.getIdResource(getActivity(), "jalvaza_lewan_sdk_date_picker_date"));
        final TimePicker timePicker = (TimePicker) view.findViewById(
                ResourceUtils.getIdResource(getActivity(), "jalvaza_lewan_sdk_date_picker_time"));

        // The upper bound is both the latest allowed choice and the initial one, so a max of
        // "2021-06-30 18:45" opens on that day at 18:45.
        Calendar initial = Calendar.getInstance();
        initial.setTimeInMillis(max);
        datePicker.setMinDate(min);
        datePicker.setMaxDate(max);
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));

        return new AlertDialog.Builder(getActivity())
                .setTitle("请选择时间")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // clear() drops the current seconds and milliseconds, so the picked value
                        // has whole-minute precision like the bounds.
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // The time of day is not bounded by the date picker, so the result is kept in range here.
                        long time = Math.max(min, Math.min(max, picked.getTimeInMillis()));
                        // Example: with min "2020-01-01 10:00", choosing that day at 08:30 is
                        // clamped up and the listener receives "2020-01-01 10:00". With no
                        // listener set, the choice is dropped.
                        if (onDateSelectedListener != null) {
                            onDateSelectedListener.onDateSelected(format.format(new Date(time)));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * Returns the millisecond value of text read with the given pattern, or fallback when text is
     * null or does not begin with a parsable date. parse(String) reads only a leading match, so
     * trailing characters are ignored.
     */
    private static long parse(SimpleDateFormat format, String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    /**
     * 选中时间回调，dateTime 格式 yyyy-MM-dd HH:mm
     */
    public interface OnDateSelectedListener {
        /**
         * Receives the clamped choice, always within the two bounds, in the FORMAT pattern.
         */
        void onDateSelected(String dateTime);
    }
}
