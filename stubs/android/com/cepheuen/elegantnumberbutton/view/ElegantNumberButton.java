/*
 * Stand-in for the ElegantNumberButton widget of the library com.cepheuen:elegant-number-button,
 * which no package registry serves: a number between a "−" and a "+" button, with the members the
 * app calls. The number stays at 0 or above; each tap changes it by one and reports the change.
 */
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private final TextView numberView;
    private int number;
    private OnValueChangeListener listener;

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minusButton = new Button(context);
        minusButton.setText("\u2212");
        numberView = new TextView(context);
        numberView.setGravity(Gravity.CENTER);
        numberView.setMinEms(2);
        Button plusButton = new Button(context);
        plusButton.setText("+");
        addView(minusButton);
        addView(numberView);
        addView(plusButton);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        setNumber("0");
    }

    public String getNumber() {
        return String.valueOf(number);
    }

    /** Shows the number without reporting it (the listener may call this to undo a step). */
    public void setNumber(String number) {
        this.number = Math.max(0, Integer.parseInt(number));
        numberView.setText(String.valueOf(this.number));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void step(int by) {
        int oldValue = number;
        setNumber(String.valueOf(number + by));
        if (listener != null && number != oldValue) {
            listener.onValueChange(this, oldValue, number);
        }
    }
}
