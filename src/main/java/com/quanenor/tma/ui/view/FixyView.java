/*
 * Holds the chosen mode and the last simulation reply, and the two mode buttons and showSimulation
 * both read them. A button click goes through setMode, which checks exactly one button, redraws
 * the last reply for the new mode and then reports a real change. showSimulation stores each
 * reply, so a later mode switch can redraw it without a new request.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quanenor.tma.jadymy.R;

import lib.taxi.common.util.DateUtils;
import lib.taxi.common.util.OrderUtils;
import lib.taxi.common.util.format.PriceFormatter;
import lib.taxi.core.client.net.model.Order;
import lib.taxi.core.client.net.reply.SimulateReply;

/**
 * Switch between a metered ride (mode 1) and a fixed price (mode 2), with the simulation result
 * for the chosen mode.
 */
public class FixyView extends LinearLayout {
    public interface Listener {
        void onModeChanged(int newMode);
    }

    private final ToggleButton meterButton;
    private final ToggleButton fixedButton;
    private final TextView resultText;
    private Listener listener = null;
    /**
     * Starts at 0, so neither button is checked until setMode is called.
     */
    private int mode = 0;
    private SimulateReply lastReply = null;

    public FixyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        meterButton = addModeButton(buttons, R.string.fixy_meter, 1);
        fixedButton = addModeButton(buttons, R.string.fixy_fixed_price, 2);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resultText = new TextView(context);
        addView(resultText);
    }

    private ToggleButton addModeButton(LinearLayout parent, int textId, final int buttonMode) {
        ToggleButton button = new ToggleButton(getContext());
        String text = getContext().getString(textId);
        button.setText(text);
        // The same text is used for the on and off states, so the label stays fixed and only the
        // checked state marks the mode.
        button.setTextOn(text);
        button.setTextOff(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its own state on click; setMode then sets both buttons
                // explicitly, so clicking the checked button keeps it checked.
                setMode(buttonMode);
            }
        });
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Marks the button of the mode and shows the last result again. A change of mode is reported
     * to the listener.
     */
    public void setMode(int mode) {
        // Compared before the assignment, so setting the current mode again does not call the
        // listener.
        boolean changed = this.mode != mode;
        this.mode = mode;
        meterButton.setChecked(mode == 1);
        fixedButton.setChecked(mode == 2);
        if (lastReply != null) {
            // Redraws the stored reply so the text follows the new mode at once.
            showSimulation(lastReply, null);
        }
        // The listener is told only after the buttons and text already show the new mode.
        if (changed && listener != null) {
            listener.onModeChanged(mode);
        }
    }

    /**
     * Shows the fixed price in mode 2 when the reply has one, otherwise the arrival time.
     */
    public void showSimulation(SimulateReply reply, Order order) {
        lastReply = reply;
        // The price needs mode 2, status 1 and a positive price; e.g. mode 2 with price 0, or mode
        // 1 with any price, shows the arrival time instead.
        if (mode == 2 && reply.status == 1 && reply.price > 0) {
            resultText.setText(PriceFormatter.format(OrderUtils.roundPrice(reply.price)));
        } else {
            resultText.setText(DateUtils.formatArrivalTime(getContext(), reply.arrivalTime));
        }
    }
}
