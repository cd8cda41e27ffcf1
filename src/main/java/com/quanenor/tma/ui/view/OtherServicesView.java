/*
 * Reports the chosen extra service and its details text together. The spinner lists the
 * other_services array. Both a spinner selection and every edit of the details field call
 * notifyListener, which reads the current state of both views. A listener therefore gets the full
 * pair on each change, and not only the part that changed.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quanenor.tma.jadymy.R;

/**
 * Choice of an extra service (the index in other_services, 0 for none) with a details field.
 */
public class OtherServicesView extends LinearLayout {
    public interface Listener {
        void onServiceSelected(int type, String suplement);
    }

    private final Spinner serviceSpinner;
    private final EditText detailsEdit;
    private Listener listener = null;

    public OtherServicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        serviceSpinner = new Spinner(context);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.other_services, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceSpinner.setAdapter(adapter);
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is read again in notifyListener, so the reported type always
                // matches the spinner's current state.
                notifyListener();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addView(serviceSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detailsEdit = new EditText(context);
        detailsEdit.setHint(R.string.other_services_details_hint);
        detailsEdit.setSingleLine(true);
        detailsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after every change of the text, so a listener gets one call per
                // keystroke.
                notifyListener();
            }
        });
        addView(detailsEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until a listener is set; changes made before then are not reported later.
     */
    private void notifyListener() {
        if (listener != null) {
            // The details text is passed as typed, without trimming.
            listener.onServiceSelected(serviceSpinner.getSelectedItemPosition(),
                    detailsEdit.getText().toString());
        }
    }
}
