/*
 * Horizontal pager: each child is sized to the container and laid out one screen wide side by
 * side, and the current screen is shown by scrolling the container. scrollToScreen animates with a
 * Scroller driven by computeScroll, setToScreen jumps at once. When isScroll is on, the container
 * intercepts horizontal drags once they pass the touch slop, follows the finger, and snaps to the
 * nearest screen on release.
 */
package cc.welnoro.moa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 多屏切换容器：子视图各占一屏，横向排列；scrollToScreen 平滑切换，setToScreen 直接切换，
 * setIsScroll(true) 时可左右滑动切换。
 */
public class ScrollLayout extends ViewGroup {

	private final Scroller mScroller;
	/**
	 * Minimum finger travel in pixels before a move counts as a drag.
	 */
	private final int mTouchSlop;
	/**
	 * Index of the screen last chosen, kept in range by screen().
	 */
	private int mCurScreen;
	private boolean isScroll = true;
	private float mLastMotionX;
	private boolean mDragging;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 是否允许手势滑动切换 */
	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the container's own specs, so every screen is as large as the
			// container.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Child i occupies the strip from i × width to (i + 1) × width.
				child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
			}
		}
		// Keeps the current screen in view after a relayout, such as a size change.
		scrollTo(mCurScreen * width, 0);
	}

	private int screen(int whichScreen) {
		// Clamps to valid indexes: with 3 children 5 becomes 2 and -1 becomes 0; with none it is
		// 0.
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	/** 平滑切换到指定屏 */
	public void scrollToScreen(int whichScreen) {
		whichScreen = screen(whichScreen);
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration in ms equals the distance, so 720 px takes 720 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		}
		// Triggers a redraw, which calls computeScroll to run the animation.
		invalidate();
	}

	/** 直接切换到指定屏 */
	public void setToScreen(int whichScreen) {
		whichScreen = screen(whichScreen);
		mCurScreen = whichScreen;
		mScroller.forceFinished(true);
		scrollTo(whichScreen * getWidth(), 0);
	}

	@Override
	public void computeScroll() {
		// Advances the animation one step per frame until the Scroller is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during an unfinished animation is taken at once so the user can stop it.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Horizontal movement past the slop steals the gesture from the children.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger moving left gives a positive delta, which scrolls toward later screens.
			int deltaX = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			// Scrolling stays between the first and last screen.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At least 1 to avoid division by zero before layout.
			int width = Math.max(1, getWidth());
			// Rounds to the nearest screen: with width 720, scrollX 1000 gives 1360 / 720 = 1, and
			// 1100 gives 1460 / 720 = 2.
			scrollToScreen((getScrollX() + width / 2) / width);
			mDragging = false;
			break;
		}
		// Consumes every event while gestures are enabled so the drag continues here.
		return true;
	}
}
