/*
 * Inflates a title and an EditText into a vertical layout with fixed padding, then configures them
 * once from XML attributes. The title is made visible only when inputitemview_title is given, and
 * the hint and the minimum line count are applied in the same pass. After that the field is read
 * and written through getInput and setInput, or reached directly through getEditText.
 */
package com.brivanix.kuaiya.ws.component.view.itemview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * A form row: an optional title above a text field. With inputitemview_min_lines above 1 the
 * field takes several lines of text.
 */
public class InputItemView extends LinearLayout {

    private TextView titleView;
    private EditText editText;

    public InputItemView(Context context) {
        this(context, null);
    }

    public InputItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // 16 dp at the start and end and 12 dp above and below; relative padding mirrors the sides
        // in right-to-left layouts.
        int padding = DimensionUtil.dpToPx(16);
        setPaddingRelative(padding, DimensionUtil.dpToPx(12), padding, DimensionUtil.dpToPx(12));
        inflate(context, R.layout.view_inputitemview, this);
        titleView = (TextView) findViewById(R.id.inputitemview_textview_title);
        editText = (EditText) findViewById(R.id.inputitemview_edittext);

        // A view created from code has no attributes, so the field keeps the layout's defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputItemView);
            String title = a.getString(R.styleable.InputItemView_inputitemview_title);
            String hint = a.getString(R.styleable.InputItemView_inputitemview_hint);
            int minLines = a.getInt(R.styleable.InputItemView_inputitemview_min_lines, 1);
            // The values were copied out above, so the TypedArray can be recycled before they are
            // applied.
            a.recycle();
            if (title != null) {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            }
            if (hint != null) {
                editText.setHint(hint);
            }
            // A value of 1 or less keeps the single-line field. For example, 4 switches to
            // multi-line text with room for four lines, and the text starts at the top instead of
            // the vertical centre.
            if (minLines > 1) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setSingleLine(false);
                editText.setMinLines(minLines);
                editText.setGravity(Gravity.TOP | Gravity.START);
            }
        }
    }

    /** The text typed in, never null. */
    public String getInput() {
        return editText.getText().toString();
    }

    /** Fills the field (null empties it) and puts the cursor at the end. */
    public void setInput(String input) {
        editText.setText(input == null ? "" : input);
        // Runs after setText so the cursor lands after the new text; an empty or null input puts
        // it at 0.
        editText.setSelection(editText.length());
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Sets the field's InputType. A bare variation such as TYPE_TEXT_VARIATION_EMAIL_ADDRESS is
     * taken as a text variation.
     */
    public void setInputType(int type) {
        // Example: TYPE_TEXT_VARIATION_PASSWORD alone has no class bits, so it becomes
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD. A type that already has a class, such as
        // TYPE_CLASS_NUMBER, is passed on unchanged.
        if ((type & InputType.TYPE_MASK_CLASS) == 0) {
            type |= InputType.TYPE_CLASS_TEXT;
        }
        editText.setInputType(type);
    }
}
