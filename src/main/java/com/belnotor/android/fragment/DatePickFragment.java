/*
 * Parses the stored date string strictly into a Calendar that seeds the platform date picker. The
 * picked year, month and day are then formatted back into the same pattern and handed to the
 * activity attached at that moment.
 */
package com.belnotor.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that opens on currentDate when it reads as yyyy-MM-dd (today otherwise) and hands
 * the chosen date as yyyy-MM-dd to the host activity, which must implement OnDateSelectedListener.
 */
public class DatePickFragment extends DialogFragment {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    /**
     * currentDate is stored as is; a null, empty or malformed value is not rejected here but
     * handled by the parse in onCreateDialog.
     */
    public static DatePickFragment newInstance(String currentDate) {
        DatePickFragment fragment = new DatePickFragment();
        Bundle args = new Bundle();
        args.putString("date", currentDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        String date = getArguments().getString("date");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Non-lenient parsing rejects out-of-range fields, such as a month of 13 or a day of 32,
        // rather than rolling them into the next month or year.
        format.setLenient(false);
        try {
            // Any exception from the parse leaves c on the current time set by getInstance().
            c.setTime(format.parse(date));
        } catch (Exception e) {
            // Empty or unreadable: stay on today.
        }
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months run 0 to 11, hence month + 1; the zero padding turns month
                // index 2 into 03 and day 5 into 05, so the output matches the pattern the parse
                // accepts.
                if (getActivity() instanceof OnDateSelectedListener) {
                    ((OnDateSelectedListener) getActivity()).onDateSelected(
                            String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
