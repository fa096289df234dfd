package air.com.phrasepack.quickaction;

import air.com.phrasepack.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of slot choices for a group phrase, shown with an arrow pointing at its anchor (above
 * it when there is more room there, else below). It keeps the panel's native, target and phonetic
 * TextViews so that a click hands them to the listener together with the chosen item. Only the
 * vertical layout (orientation 1) exists, so the orientation argument is not read.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, long actionId, TextView dTv,
				TextView targetTv, TextView phoneticTv);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final View mRootView;
	private final ViewGroup mTrack;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final TextView mDTv;
	private final TextView mTargetTv;
	private final TextView mPhoneticTv;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context, int orientation, TextView dTv, TextView targetTv,
			TextView phoneticTv) {
		mContext = context;
		mDTv = dTv;
		mTargetTv = targetTv;
		mPhoneticTv = phoneticTv;

		mRootView = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a tap outside the popup dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
		final int pos = mActionItems.size() - 1;

		View container = LayoutInflater.from(mContext).inflate(R.layout.action_item_vertical,
				mTrack, false);
		((TextView) container.findViewById(R.id.tv_title)).setText(action.getTitle());
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionItem item = mActionItems.get(pos);
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, item.getActionId(), mDTv,
							mTargetTv, mPhoneticTv);
				}
				if (!item.isSticky()) {
					dismiss();
				}
			}
		});
		mTrack.addView(container);
	}

	public ActionItem getActionItem(int index) {
		return mActionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Shows the popup centred on the anchor horizontally and kept on screen, on the side of the
	 * anchor with more room, with the arrow over the anchor's centre.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		mArrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		mArrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.UNSPECIFIED);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		int y;
		// A list taller than the room on its side is cut to fit; the scroller then scrolls.
		if (onTop) {
			y = Math.max(0, anchorRect.top - rootHeight);
			mWindow.setHeight(Math.min(rootHeight, anchorRect.top));
		} else {
			y = anchorRect.bottom;
			mWindow.setHeight(Math.min(rootHeight, screenHeight - y));
		}

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		param.leftMargin = Math.max(0, Math.min(anchorRect.centerX() - x - arrow.getMeasuredWidth() / 2,
				rootWidth - arrow.getMeasuredWidth()));
		arrow.setLayoutParams(param);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
}
