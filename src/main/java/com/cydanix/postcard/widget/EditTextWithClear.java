/*
 * Inflates an input and a delete image into this linear layout, applies optional XML attributes,
 * and shows the delete image only while the input holds text. Both constructors lead into init,
 * where a text watcher and a click listener share the two public view fields. Clearing the input
 * fires the watcher, which hides the button again.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydanix.postcard.R;

/**
 * An input with a delete button that empties it. The button shows only while there is text.
 * XML attributes (widget_edtitextwithclear_atts): inputType (an android InputType value, e.g. 129
 * for a password), hint and text.
 */
public class EditTextWithClear extends LinearLayout {
    public EditText et_widgetedittextclear_input;
    public ImageView iv_widgetedittextclear_deletebutton;

    public EditTextWithClear(Context context) {
        super(context);
        init(null);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * attrs is null from the code-only constructor, so the styled attribute step is skipped there.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_edittext_clear, this);
        et_widgetedittextclear_input = (EditText) findViewById(R.id.et_widgetedittextclear_input);
        iv_widgetedittextclear_deletebutton = (ImageView) findViewById(R.id.iv_widgetedittextclear_deletebutton);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.widget_edtitextwithclear_atts);
            // Checked first so that an absent attribute keeps the layout's own input type instead
            // of the getInt fallback of 0.
            if (a.hasValue(R.styleable.widget_edtitextwithclear_atts_inputType)) {
                et_widgetedittextclear_input.setInputType(a.getInt(R.styleable.widget_edtitextwithclear_atts_inputType, 0));
            }
            String hint = a.getString(R.styleable.widget_edtitextwithclear_atts_hint);
            if (hint != null) {
                et_widgetedittextclear_input.setHint(hint);
            }
            String text = a.getString(R.styleable.widget_edtitextwithclear_atts_text);
            if (text != null) {
                et_widgetedittextclear_input.setText(text);
            }
            // The TypedArray is returned to the system once its three values are read.
            a.recycle();
        }

        // Runs once before the watcher exists, so text taken from the XML attribute still shows
        // the button.
        showDeleteButton();
        et_widgetedittextclear_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDeleteButton();
            }
        });
        iv_widgetedittextclear_deletebutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the button, so no separate
                // hide is needed.
                et_widgetedittextclear_input.setText("");
            }
        });
    }

    private void showDeleteButton() {
        // GONE rather than INVISIBLE, so the hidden button takes no room beside the input.
        iv_widgetedittextclear_deletebutton.setVisibility(
                et_widgetedittextclear_input.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
