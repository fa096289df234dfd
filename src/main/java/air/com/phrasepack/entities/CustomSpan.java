package air.com.phrasepack.entities;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Marks the slot name of a group phrase ("[slot]") in the panel's native text, so that the place
 * where it is drawn can be found and used as the anchor of the slot popup.
 */
public class CustomSpan {

	/**
	 * Adds an empty ImageView to parentView covering the span as drawn in textView (the span's
	 * first line, from its start to its end or to the end of that line) and returns it. The
	 * TextView must have been laid out.
	 */
	public ImageView calculateSpannableCoordinates(TextView textView, SpannableString spannable,
			CustomSpan span, Context context, RelativeLayout parentView) {
		Layout layout = textView.getLayout();
		int start = spannable.getSpanStart(span);
		int end = spannable.getSpanEnd(span);
		int line = layout.getLineForOffset(start);
		int left = (int) layout.getPrimaryHorizontal(start);
		int right = line == layout.getLineForOffset(end) ? (int) layout.getPrimaryHorizontal(end)
				: (int) layout.getLineRight(line);

		int[] textLocation = new int[2];
		int[] parentLocation = new int[2];
		textView.getLocationInWindow(textLocation);
		parentView.getLocationInWindow(parentLocation);
		int x = textLocation[0] - parentLocation[0] + textView.getTotalPaddingLeft()
				- textView.getScrollX() + left;
		int y = textLocation[1] - parentLocation[1] + textView.getTotalPaddingTop()
				- textView.getScrollY() + layout.getLineTop(line);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Math.max(1, right - left), layout.getLineBottom(line) - layout.getLineTop(line));
		params.leftMargin = x;
		params.topMargin = y;
		ImageView imageView = new ImageView(context);
		parentView.addView(imageView, params);
		return imageView;
	}
}
