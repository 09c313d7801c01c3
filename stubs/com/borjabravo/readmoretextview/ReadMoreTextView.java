/*
 * Stand-in for ReadMoreTextView (com.borjabravo.readmoretextview, not served by any registry
 * here): a TextView that shows a long text cut short, ending in "Read more", and the whole text,
 * ending in "Read less", after a tap; a further tap cuts it short again.
 */
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {

    private static final int TRIM_LENGTH = 240;

    private CharSequence fullText;
    private BufferType bufferType;
    private boolean expanded;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            expanded = !expanded;
            show();
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;
        show();
    }

    private void show() {
        CharSequence shown = fullText;
        if (fullText != null && fullText.length() > TRIM_LENGTH) {
            shown = expanded ? fullText + " Read less" : fullText.subSequence(0, TRIM_LENGTH) + "... Read more";
        }
        super.setText(shown, bufferType == null ? BufferType.NORMAL : bufferType);
    }
}
