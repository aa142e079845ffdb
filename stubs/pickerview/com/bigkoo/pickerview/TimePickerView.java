// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): its time picker.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day in the platform's DatePickerDialog and reports it as a Date (the time of day taken
 * from setDate's calendar) with the dialog's DatePicker as the view.
 */
public class TimePickerView {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private Calendar mDate = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        mContext = builder.mContext;
        mListener = builder.mListener;
    }

    /** The day the dialog opens on. */
    public void setDate(Calendar date) {
        mDate = (Calendar) date.clone();
    }

    public void show() {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = (Calendar) mDate.clone();
                picked.set(year, month, dayOfMonth);
                mListener.onTimeSelect(picked.getTime(), view);
            }
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSelectListener mListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        /**
         * Which of year, month, day, hours, minutes, seconds are shown. The stand-in shows year,
         * month and day, which is what the app asks for.
         */
        public Builder setType(boolean[] type) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
