/*
 * An EditText that shows a clear icon on its right edge while it holds text, hides it when focus
 * leaves, and empties itself when a touch is lifted over the icon. Text and focus events both go
 * through setClearIconVisible, which swaps only the right compound drawable and keeps the other
 * three.
 */
package com.lanmevik.aa.framework.widget.sildingbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanmevik.aa.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }
    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right drawable, so an icon given in layout XML wins over the built-in
        // resource.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.mipmap.province_deleate);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so the intrinsic size must be
        // set first or the icon has empty bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only X is tested: width 400, right padding 20 and a 40 px icon make an up event
                // at x between 340 and 380 clear the field, at any height.
                boolean isInnerWidth = event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()
                                       && event.getX() < getWidth() - getPaddingRight();
                if (isInnerWidth) {
                    setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Tests length only, not focus, so text set in code on an unfocused field also shows the
        // icon.
        setClearIconVisible(s.length() > 0);
    }


    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    public void afterTextChanged(Editable s) {
    }
}
