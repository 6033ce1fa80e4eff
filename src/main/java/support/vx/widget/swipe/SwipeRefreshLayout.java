package support.vx.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull down to refresh, around one list. Pulling the list down from its top reports onDrag; a
 * release after the load distance starts onRefresh, an earlier one onDragCancelled. No new pull
 * starts until setRefreshing(false).
 */
public class SwipeRefreshLayout extends ViewGroup {

	/**
	 * The content follows the finger at half speed.
	 */
	private static final float DRAG_RATE = 0.5f;
	/**
	 * At density 2.0, this gives mLoadDistance = 128 px, so the finger must travel 256 px at
	 * DRAG_RATE 0.5.
	 */
	private static final float LOAD_DISTANCE_DP = 64;

	/**
	 * Minimum downward travel in px before a move counts as a drag, so small jitters do not pull.
	 */
	private final int mTouchSlop;
	private final float mLoadDistance;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	/**
	 * True from the move that passes the slop until release or cancel, in both
	 * onInterceptTouchEvent and onTouchEvent.
	 */
	private boolean mDragging;
	/**
	 * Y of the ACTION_DOWN. The drag distance is measured from here, not from where the slop was
	 * passed.
	 */
	private float mDownY;
	/**
	 * Last reported pull in px. It is kept until release so the refresh decision uses it, then
	 * reset to 0.
	 */
	private float mDragDistance;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadDistance = LOAD_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Only stores the flag. Passing false is what lets canPull allow the next drag.
	 */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly the padded size, whatever its own layout parameters ask
			// for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// All children are stacked at the top-left padding corner; only child 0 is moved by
			// drags.
			child.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
	}

	private boolean canPull() {
		// Pulls start only when enabled, not refreshing, and child 0 is already at its top, since
		// canScrollVertically(-1) is false there.
		return isEnabled() && !mRefreshing && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a pull is impossible, touches go to the child untouched, including the DOWN that
		// would set mDownY.
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - mDownY > mTouchSlop) {
					mDragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		// Returning true takes the gesture from the child; later moves come to onTouchEvent with
		// mDragging already true.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = false;
				// When nothing is under the touch that consumed the DOWN, this claims the gesture
				// only if a pull can start.
				return canPull();
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && canPull() && ev.getY() - mDownY > mTouchSlop) {
					mDragging = true;
				}
				if (mDragging) {
					// Upward motion past the start clamps to 0. Example: 100 px down gives 50. The
					// first value is about half the touch slop, not 0.
					mDragDistance = Math.max(0, (ev.getY() - mDownY) * DRAG_RATE);
					getChildAt(0).setTranslationY(mDragDistance);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onDrag(mDragDistance, mLoadDistance);
					}
				}
				// Moves are consumed even when no drag is under way.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					getChildAt(0).setTranslationY(0);
					// Only a real UP past the threshold refreshes; ACTION_CANCEL always ends as a
					// cancelled drag.
					boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && mDragDistance >= mLoadDistance;
					mDragDistance = 0;
					if (refresh) {
						// Set before the callback, so the listener can clear it at once with
						// setRefreshing(false).
						mRefreshing = true;
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
					} else if (mOnRefreshListener != null) {
						mOnRefreshListener.onDragCancelled();
					}
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {

		void onRefresh();

		/**
		 * @param dragDistance how far the content is pulled, in px
		 * @param loadDistance the distance at which a release refreshes
		 */
		void onDrag(float dragDistance, float loadDistance);

		void onDragCancelled();
	}
}
