package air.com.phrasepack.utils;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size last set down to a floor, until the wrapped
 * text fits the box its parent measures for it, with no word broken.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 12;
    private float mMaxTextSize;
    private boolean mMeasuring;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    /** For the quiz's prompt, which fragment_quiz declares as this view. */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (mMaxTextSize > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                    getResources().getDisplayMetrics());
            // A height that only bounds the box (the first pass of the quiz's weighted rows) is
            // answered at the floor, so the rows share the height out evenly; the box then given
            // exactly is filled from the full size down.
            float size = heightMode == MeasureSpec.AT_MOST ? min : mMaxTextSize;
            while (size > min && !fits(size, width, height)) {
                size = Math.max(min, size - 2);
            }
            mMeasuring = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mMeasuring = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // the size is picked while measuring, so a new text needs a new pass
        requestLayout();
    }

    @Override
    public void requestLayout() {
        // a size picked while measuring needs no further pass
        if (!mMeasuring) {
            super.requestLayout();
        }
    }

    private boolean fits(float size, int width, int height) {
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding()).build();
        for (int i = 0; i < layout.getLineCount() - 1; i++) {
            int end = layout.getLineEnd(i);
            if (end > 0 && end < text.length() && Character.isLetterOrDigit(text.charAt(end - 1))
                    && Character.isLetterOrDigit(text.charAt(end))) {
                return false;
            }
        }
        return layout.getHeight() <= height;
    }
}
