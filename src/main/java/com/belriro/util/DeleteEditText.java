/*
 * Ties a text field to a clear control. The control's visibility follows the field's length, once
 * at construction and again after every edit. A tap empties the field, which then hides the
 * control through the same watcher.
 */
package com.belriro.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A clear button for a text field: shown while the field has text, a tap empties the field.
 */
public class DeleteEditText {

    public DeleteEditText(final EditText edit, final TextView clear) {
        // Sets the initial state, because the watcher only fires on later changes; a prefilled
        // field shows the control at once.
        clear.setVisibility(edit.length() > 0 ? View.VISIBLE : View.GONE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which hides the
                // control, so no separate hide is needed.
                edit.setText("");
            }
        });
    }
}
