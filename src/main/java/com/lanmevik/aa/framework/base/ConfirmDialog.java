/*
 * Builds a confirmation dialog. Chainable setters store the title, message, button texts,
 * listeners and an optional custom view, and onCreate applies them to the views. Because Dialog
 * runs onCreate on first show, the setters must be called before show; later calls change the
 * fields but not what is on screen. Which buttons appear depends on which listeners are set.
 * onClick passes each button's click to its listener along with the dialog itself, and the
 * listener decides whether to dismiss it.
 */
package com.lanmevik.aa.framework.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevik.aa.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private View dialogBackground;

    private View decorView;

    private TextView titleView;

    private CharSequence titleText;

    private TextView messageView;

    private CharSequence messageText;

    private TextView positiveButton;

    private CharSequence positiveText;

    private TextView negativeButton;

    private CharSequence negativeText;

    private View buttonGroup;

    private LinearLayout contentLayout;

    /**
     * Zero means no background color; together with backgroundDrawable it decides in
     * updateMessageGravity whether the message is drawn over a background.
     */
    private int backgroundColor;

    private Drawable backgroundDrawable;

    /**
     * For both text colors, zero keeps the layout's color, and any other value is applied in
     * updateTextColors.
     */
    private int messageColor;

    private int titleColor;

    private ButtonClickListener positiveListener;

    private ButtonClickListener negativeListener;

    private View customView;

    public ConfirmDialog(Context context) {
        // Uses the basic_dialog style for the dialog window.
        super(context, R.style.basic_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = View.inflate(getContext(),
                R.layout.basic_dialog, null);
        setContentView(content);

        decorView = getWindow().getDecorView().findViewById(android.R.id.content);
        dialogBackground = content.findViewById(R.id.llBkg);
        contentLayout = (LinearLayout) content.findViewById(R.id.llContent);
        Log.e("--", "mContentLayout:---" + contentLayout);

        titleView = (TextView) content.findViewById(R.id.tvTitle);
        messageView = (TextView) content.findViewById(R.id.tvContent);
        positiveButton = (TextView) content.findViewById(R.id.btnPositive);
        negativeButton = (TextView) content.findViewById(R.id.btnNegative);
        buttonGroup = content.findViewById(R.id.llBtnGroup);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // A null title hides the title view entirely, while an empty string still shows it.
        if (null == titleText) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        // Hiding messageView here lasts only while messageText is empty, because
        // updateMessageGravity below makes it visible again whenever there is message text.
        if (null != customView) {
            messageView.setVisibility(View.GONE);
            contentLayout.addView(customView);
        }

        messageView.setText(messageText);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        // With neither listener, the whole button row is hidden. With one listener, the other
        // button is hidden and the remaining one gets the single-button background. With both,
        // both buttons keep the layout's look.
        if (null == positiveListener && null == negativeListener) {
            buttonGroup.setVisibility(View.GONE);
        } else if (null == positiveListener && null != negativeListener) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.basedialog_single_btn_seletor));
        } else if (null != positiveListener && null == negativeListener) {
            negativeButton.setVisibility(View.GONE);
            positiveButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.basedialog_single_btn_seletor));
        }

        // These run after the texts are set, so the colors and gravity act on the final content.
        updateTextColors();
        updateMessageGravity();
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // Only stores the text; onCreate fills the title view from it, so this must be called
        // before show.
        titleText = charSequence;
    }

    public ConfirmDialog setCustomView(View view) {
        customView = view;
        return this;
    }


    /**
     * A color of 0 counts as unset, so fully transparent black (0x00000000) cannot be chosen here.
     */
    private void updateTextColors() {
        if (0 != titleColor) {
            titleView.setTextColor(titleColor);
        }
        if (0 != messageColor) {
            messageView.setTextColor(messageColor);
        }
    }

    private void updateMessageGravity() {
        // A background counts as set when either a nonzero color or a drawable is given; the
        // single | evaluates both sides.
        boolean hasBackground = 0 != backgroundColor | null != backgroundDrawable;
        boolean hasMessage = !TextUtils.isEmpty(messageText);

        // With both a background and a message, the message sits at the bottom over black at alpha
        // 40 of 255, about 16% opacity.
        if (hasBackground && hasMessage) {
            // The cast requires messageView's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            messageView.setLayoutParams(params);

            messageView.setBackgroundColor(Color.BLACK);
            messageView.getBackground().setAlpha(40);

            messageView.setVisibility(View.VISIBLE);
        } else if (hasMessage) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
            params.gravity = Gravity.NO_GRAVITY;
            messageView.setLayoutParams(params);

            messageView.setVisibility(View.VISIBLE);
        } else if (hasBackground) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null listener here hides the positive button when the dialog is created.
     */
    public ConfirmDialog setPositiveButton(CharSequence charSequence, ButtonClickListener listener) {
        this.positiveText = charSequence;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence charSequence, ButtonClickListener listener) {
        this.negativeText = charSequence;
        this.negativeListener = listener;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence charSequence) {
        this.messageText = charSequence;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // onCreate hides any button whose listener is null, so each shown button has a listener to
        // call.
        if (R.id.btnPositive == id) {
            positiveListener.onButtonClick(this);
        } else if (R.id.btnNegative == id) {
            negativeListener.onButtonClick(this);
        }
    }

    /**
     * Receives the dialog itself, so the handler can dismiss it or read from it.
     */
    public interface ButtonClickListener {
        void onButtonClick(ConfirmDialog dialog);
    }
}
