/*
 * Keeps the chosen quantity in the qty field. onCreate seeds it from saved state or from the
 * arguments, the minus and plus buttons step it within bounds and refresh tvNumber, and
 * onSaveInstanceState writes it out so it survives recreation. The view comes from onCreateView
 * rather than a built dialog, so the title bar is removed by hand. OK passes type, item id and
 * quantity to the attached activity and closes.
 */
package com.belnotor.android.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belnotor.android.R;

/**
 * Quantity picker from 1 to maxQty. OK hands the quantity to the host activity, which must
 * implement OnNumberSelectListener; Cancel only closes. A maxQty below 1 shows 0 and OK hands 0.
 */
public class NumberPickFragment extends DialogFragment implements View.OnClickListener {

    public interface OnNumberSelectListener {
        /**
         * type and id are the values given to newInstance, passed back unchanged with the
         * quantity.
         */
        void onNumerSelect(int type, String id, int qty);
    }

    private String itemId;
    private int maxQty;
    private int type;
    private int qty;
    private TextView tvNumber;

    public static NumberPickFragment newInstance(String itemId, int maxQty, int type) {
        NumberPickFragment fragment = new NumberPickFragment();
        Bundle args = new Bundle();
        args.putString("itemId", itemId);
        args.putInt("maxQty", maxQty);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemId = getArguments().getString("itemId");
        maxQty = getArguments().getInt("maxQty");
        type = getArguments().getInt("type");
        // A saved qty wins after recreation; otherwise min(1, max(maxQty, 0)) starts at 1 for any
        // maxQty of 1 or more and at 0 otherwise, e.g. maxQty 5 gives 1, maxQty -2 gives max(-2,
        // 0) = 0, then min(1, 0) = 0.
        qty = savedInstanceState != null ? savedInstanceState.getInt("qty") : Math.min(1, Math.max(maxQty, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // getDialog() is null when the fragment is shown embedded rather than as a dialog; the
            // feature has to be requested before the window's content is set, which is why it
            // happens here.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_number_pick, container, false);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        view.findViewById(R.id.btn_number_minus).setOnClickListener(this);
        view.findViewById(R.id.btn_number_plus).setOnClickListener(this);
        view.findViewById(R.id.btn_number_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_number_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_number_title)).setText(getString(R.string.number_pick_title, maxQty));
        // Shows the qty from onCreate, so the label matches the field before any tap.
        tvNumber.setText(String.valueOf(qty));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a configuration change would reset qty to the value seeded in onCreate.
        outState.putInt("qty", qty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_number_minus:
                // The floor of 1 applies only to stepping down; a qty of 0 (maxQty below 1) stays
                // 0, since plus is also blocked when qty is not below maxQty.
                if (qty > 1) {
                    qty--;
                }
                tvNumber.setText(String.valueOf(qty));
                break;
            case R.id.btn_number_plus:
                // With maxQty 3, taps raise qty 1, 2, 3 and later taps leave it at 3; the label is
                // refreshed either way.
                if (qty < maxQty) {
                    qty++;
                }
                tvNumber.setText(String.valueOf(qty));
                break;
            case R.id.btn_number_ok:
                // If the activity does not implement the listener, OK still dismisses and the
                // chosen quantity is dropped.
                if (getActivity() instanceof OnNumberSelectListener) {
                    ((OnNumberSelectListener) getActivity()).onNumerSelect(type, itemId, qty);
                }
                dismiss();
                break;
            case R.id.btn_number_cancel:
                dismiss();
                break;
        }
    }
}
