// Stands in for com.bigkoo.pickerview.TimePickerView (Android-PickerView 3.x, which no registry serves):
// a plain dialog with a DatePicker; "确定" reports the chosen day. Only the members the app uses.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    /** The fields the picker shows; only a day (year, month, day) here. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private Calendar date = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /** The day shown when the picker opens. */
    public void setDate(Calendar date) {
        this.date = date;
    }

    public void show() {
        final DatePicker picker = new DatePicker(builder.context);
        if (builder.startYear > 0) {
            Calendar min = Calendar.getInstance();
            min.set(builder.startYear, Calendar.JANUARY, 1, 0, 0, 0);
            picker.setMinDate(min.getTimeInMillis());
            Calendar max = Calendar.getInstance();
            max.set(builder.endYear, Calendar.DECEMBER, 31, 23, 59, 59);
            picker.setMaxDate(max.getTimeInMillis());
        }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        final AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setView(picker)
                .setCancelable(builder.outSideCancelable)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        builder.listener.onTimeSelect(chosen.getTime(), picker);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }

    /**
     * Text sizes, colours of the title and of the chosen row, cyclic wheels and centre labels are set on the
     * builder as the app does, but this plain dialog keeps the system look for them.
     */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText = "取消";
        private String submitText = "确定";
        private int submitColor = 0xff057dff;
        private int cancelColor = 0xff057dff;
        private boolean outSideCancelable = true;
        private int startYear;
        private int endYear;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        /** Years from {@code startYear} to {@code endYear}, both included, can be chosen. */
        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
