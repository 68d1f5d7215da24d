/*
 * Shows adapter items in a row that scrolls sideways, creating views only for items that overlap
 * the visible width and keeping removed views in a queue for the adapter to reuse. Gestures and
 * scrollTo only change scrollX or start the Scroller, then request layout. Each onLayout clamps
 * scrollX, turns the change since currentX into a shift dx, drops children that leave the view,
 * adds children at both ends and lays them out from displayOffset. While the Scroller runs,
 * onLayout posts another layout pass.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Custom View that can be used to display Horizontal ListView.
 */

public class HorizontalListView extends AdapterView<ListAdapter> {
	public boolean scrollEnabled = true;

	protected ListAdapter adapter;
	/**
	 * Adapter position just before the first child (-1 when item 0 is shown); rightIndex is the
	 * position of the next item to add on the right.
	 */
	private int leftIndex = -1;
	private int rightIndex = 0;
	// Scroll position at the last layout pass.
	protected int currentX;
	// Scroll position to lay out next.
	protected int scrollX;
	/**
	 * x of the first child's left edge, which is negative while that child is partly scrolled off
	 * the left.
	 */
	private int displayOffset = 0;
	// The Maximum size of the scroll View.
	private int maxX = Integer.MAX_VALUE;
	// Scroller that will be responsible for scrolling operations
	protected Scroller scroller;

	// Recycler that is used to hold the recycled views sorting queue
	private Queue<View> recycler = new LinkedList<>();

	private AdapterView.OnItemSelectedListener onItemSelectedListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	/**
	 * Set by the observer and consumed by the next onLayout, both under the view's lock.
	 */
	private boolean dataChanged = false;
	/**
	 * Data setObserver which handles data set changes
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized(HorizontalListView.this){
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}

	};

	/**
	 * Posted after a layout pass while the Scroller is still running, so the next frame also gets
	 * laid out.
	 */
	Runnable requestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Also replaces the Scroller and GestureDetector, so a running fling stops.
	 */
	private synchronized void initView(){
		leftIndex = -1;
		rightIndex = 0;
		displayOffset = 0;
		currentX = 0;
		scrollX = 0;
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener){
		onItemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
		onItemLongClickListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if(this.adapter != null) {
			 this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		reset();
	}

	private synchronized void reset(){
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {

	}

	/**
	 * Missing layout params default to filling the parent, and addViewInLayout adds the child
	 * without requesting another layout. A viewPos of -1 appends and 0 prepends. The child is
	 * measured at most as large as the list.
	 */
	private void addAndMeasureChild(final View child, int viewPos){
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if(params == null){
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(adapter == null){
			return;
		}

		// After a data change every child is rebuilt but the scroll position is kept. With
		// currentX reset to 0 and scrollX set to the old value, dx becomes that value's negative,
		// so filling starts at item 0 and shifts the items left by that amount.
		if(dataChanged){
			int oldCurrentX = currentX;
			initView();
			removeAllViewsInLayout();
			scrollX = oldCurrentX;
			dataChanged = false;
		}

		if(scroller.computeScrollOffset()){
			scrollX = scroller.getCurrX();
		}

		// scrollX is clamped to [0, maxX], and a fling that reaches either end is stopped.
		if (scrollX <= 0){
			scrollX = 0;
			scroller.forceFinished(true);
		}
		if (scrollX >= maxX){
			scrollX = maxX;
			scroller.forceFinished(true);
		}

		// Example: currentX 300 and scrollX 350 give dx -50, which moves every child 50 pixels
		// left.
		int dx = currentX - scrollX;

        removeNonVisibleChildren(dx);
        fillList(dx);
        positionItems(dx);

		currentX = scrollX;

		if(!scroller.isFinished()){
			HorizontalListView.this.post(requestLayoutRunnable);
		}
	}

	private void fillList(final int dx) {
		View rightChild = getChildAt(getChildCount() - 1);
		int rightEdge = 0;
		if(rightChild != null){
			rightEdge = rightChild.getRight();
		}
		fillListRight(rightEdge, dx);

		View leftChild = getChildAt(0);
		int leftEdge = 0;
		if(leftChild != null){
			leftEdge = leftChild.getLeft();
		}
		fillListLeft(leftEdge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		// Adds items while the shifted right edge is still inside the width. Adding the last item
		// fixes maxX: with currentX 0, items totalling 1500 and a width of 1080, maxX is 420, and
		// content narrower than the view gives 0.
		while(rightEdge + dx  < getWidth() && rightIndex < adapter.getCount()){

			View child = adapter.getView(rightIndex, recycler.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			if(rightIndex == adapter.getCount() - 1){
				maxX = currentX + rightEdge - getWidth();
			}

			if (maxX < 0){
				maxX = 0;
			}
			rightIndex++;
		}

	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Prepends items while the shifted left edge is still right of 0, moving displayOffset
		// left by each new width so positionItems starts earlier.
		while(leftEdge + dx > 0 && leftIndex >= 0){
			View child = adapter.getView(leftIndex, recycler.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleChildren(final int dx) {
		View child = getChildAt(0);
		// Left children that end at or past the left edge after the shift are recycled and their
		// width is added to displayOffset, so the remaining children keep their place. Right
		// children that start at or past the width are recycled too.
		while(child != null && child.getRight() + dx <= 0){
			displayOffset += child.getMeasuredWidth();
			recycler.offer(child);
			removeViewInLayout(child);
			leftIndex++;
			child = getChildAt(0);

		}

        child = getChildAt(getChildCount()-1);
        while(child != null && child.getLeft() + dx >= getWidth()){
            recycler.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount()-1);
        }
	}

	private void positionItems(final int dx) {
		if(getChildCount() > 0){
			// Children are placed side by side from the shifted displayOffset at their measured
			// size from top 0, and each step also adds the child's right padding.
			displayOffset += dx;
			int left = displayOffset;
			for(int index = 0; index < getChildCount(); index ++){
				View child = getChildAt(index);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth + child.getPaddingRight();
			}
		}
	}

	/**
	 * Scrolls to the x-coordinate
	 * @param x  x-coordinate to scroll to
	 */
	public synchronized void scrollTo(int x) {
		// Starts a smooth scroll from the current scrollX; onLayout reads the Scroller and keeps
		// posting layouts until it finishes.
		scroller.startScroll(scrollX, 0, x - scrollX, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see each event first, and the gesture detector always sees it as well, so
		// scrolling works over children that consume touches.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// velocityX is negated because a rightward fling moves toward the start, and the fling
			// is bounded to [0, maxX].
			scroller.fling(scrollX, 0, (int)-velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();

		return true;
	}

	protected boolean onDown(MotionEvent e) {
		// Stops any fling, and returning true keeps the detector tracking the gesture.
		scroller.forceFinished(true);
		return true;
	}

	private GestureDetector gestureDetector;
	/**
	 * Simple on gesture listener to listen the touch events
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized(HorizontalListView.this){
				// distanceX is positive when the finger moves left, which scrolls further along;
				// onLayout clamps the result.
				scrollX += (int)distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if(isInsideView(e, child)){
					if(onItemClickListener != null){
						// Child i shows adapter position leftIndex + 1 + i. Only the first child
						// under the tap is reported, to both the click and the selection
						// listeners.
						onItemClickListener.onItemClick(HorizontalListView.this, child, leftIndex + 1 + i, adapter.getItemId(leftIndex + 1 + i));
					}
					if(onItemSelectedListener != null){
						onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftIndex + 1 + i, adapter.getItemId(leftIndex + 1 + i));
					}
					break;
				}

			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if(isInsideView(e, child)){
					if(onItemLongClickListener != null){
						onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftIndex + 1 + i, adapter.getItemId(leftIndex + 1 + i));
					}
					break;
				}

			}
		}

		// Compares the event's raw screen point with the child's on-screen rectangle, so the
		// list's own position on screen does not matter.
		private boolean isInsideView(MotionEvent e, View child){
			Rect viewRect = new Rect();
			int[] childPosition = new int[2];
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0];
			int right = left + child.getWidth();
			int top = childPosition[1];
			int bottom = top + child.getHeight();
			viewRect.set(left, top, right, bottom);
			return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
		}
	};
}
