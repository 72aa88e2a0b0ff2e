/*
 * Replaces the spinner's drop-down with a multi-choice dialog and keeps one display row showing
 * the current choices. items and selection are parallel arrays: setItems resets every check to
 * false, the dialog writes into selection as boxes change, and showSelection rebuilds the single
 * adapter entry from them. The listener is told only when OK is pressed.
 */
package com.renvebex.koshergator.common.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/** A spinner whose tap opens a list of check boxes; it shows the checked items joined by commas. */
public class MultiSelectionSpinner extends Spinner {
    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    private final ArrayAdapter<String> adapter;
    private String[] items = new String[0];
    /**
     * Kept the same length as items, because setItems replaces both together.
     */
    private boolean[] selection = new boolean[0];
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // super.setAdapter installs the adapter that holds the one joined-text row.
        super.setAdapter(adapter);
    }

    public void setItems(String[] items) {
        this.items = items;
        selection = new boolean[items.length];
        showSelection();
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    public List<String> getSelectedStrings() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) strings.add(items[i]);
        }
        return strings;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, (dialog, which, isChecked) -> {
                    // Checks are stored at once, so a dialog closed without OK still keeps them;
                    // only the listener call is skipped.
                    selection[which] = isChecked;
                    showSelection();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Without a listener, OK just closes the dialog.
                    if (listener == null) return;
                    List<Integer> indices = new ArrayList<>();
                    for (int i = 0; i < items.length; i++) {
                        if (selection[i]) indices.add(i);
                    }
                    listener.selectedIndices(indices);
                    listener.selectedStrings(getSelectedStrings());
                })
                .show();
        return true;
    }

    private void showSelection() {
        adapter.clear();
        // With nothing checked, the row shows an empty string.
        adapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
