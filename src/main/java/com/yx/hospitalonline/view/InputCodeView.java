package com.yx.hospitalonline.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yx.hospitalonline.R;

/**
 * Six boxes for a six-digit code (the pay password). The digits are typed into one EditText that
 * lies over the boxes with invisible text; each box shows a dot for a typed digit. Every change
 * calls OnInputListener.onInput, and the sixth digit calls onSuccess with the whole code.
 */
public class InputCodeView extends FrameLayout {

    public static final int CODE_LENGTH = 6;

    public interface OnInputListener {
        void onSuccess(String codes);

        void onInput();
    }

    private final EditText mEditText;
    private final TextView[] mBoxes = new TextView[CODE_LENGTH];
    private OnInputListener mListener;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            // Made in code (added to a container): take the container's full width.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        inflate(context, R.layout.view_input_code, this);
        mEditText = findViewById(R.id.et_input_code);
        int[] ids = {R.id.tv_code_1, R.id.tv_code_2, R.id.tv_code_3,
                R.id.tv_code_4, R.id.tv_code_5, R.id.tv_code_6};
        for (int i = 0; i < CODE_LENGTH; i++) {
            mBoxes[i] = findViewById(ids[i]);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                showDots(code.length());
                if (mListener != null) {
                    mListener.onInput();
                    if (code.length() == CODE_LENGTH) {
                        mListener.onSuccess(code);
                    }
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        mListener = listener;
    }

    /**
     * The code typed so far.
     */
    public String getCode() {
        return mEditText.getText().toString();
    }

    /**
     * Clears the boxes for a new entry (e.g. the confirming second entry).
     */
    public void showEmptyCode() {
        mEditText.setText("");
    }

    public void showSoftInput() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showDots(int typed) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            mBoxes[i].setText(i < typed ? "●" : "");
        }
    }
}
