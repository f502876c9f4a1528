/*
 * Builds an item list dialog from arguments stored at creation, so the id and items come back when
 * the fragment is recreated. The tapped index is routed to whichever activity is attached at tap
 * time, not to a reference held by the fragment.
 */
package com.belnotor.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A list of actions. A tap hands (id, index of the item) to the host activity, which must
 * implement ActionListener, and closes the dialog.
 */
public class ActionFragmentDialog extends DialogFragment {

    public interface ActionListener {
        void onActionSelect(int id, int which);
    }

    /**
     * Use this factory rather than the constructor: id and items go into the arguments Bundle and
     * are read back in onCreateDialog, and id is passed back unchanged with each tap.
     */
    public static ActionFragmentDialog newInstance(int id, String[] items) {
        ActionFragmentDialog fragment = new ActionFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putStringArray("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once into a final local so the anonymous click listener can capture it.
        final int id = getArguments().getInt("id");
        return new AlertDialog.Builder(getActivity())
                .setItems(getArguments().getStringArray("items"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked at each tap against the current activity; a host without
                        // ActionListener gets no callback, so the tap is dropped.
                        if (getActivity() instanceof ActionListener) {
                            ((ActionListener) getActivity()).onActionSelect(id, which);
                        }
                    }
                }).create();
    }
}
