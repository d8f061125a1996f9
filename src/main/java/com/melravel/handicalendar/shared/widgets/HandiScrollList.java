/*
 * Wraps a ListView between two arrow images, centred at the top and bottom edges, that fade in and
 * out as the list scrolls to show whether more rows lie above or below. setupListView builds the
 * children and puts a transparent spacer view before and after the rows, so list positions run one
 * higher than adapter positions; getFirstVisiblePosition, setSelectedItem and the click listener
 * convert between the two. Selection state lives in the adapter, so setAdapter must be called
 * before any selection method. Taps reach the OnSingleClickListener only while the widget is
 * unlocked.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.listinterfaces.HandiListInterface;
import com.melravel.handicalendar.shared.listinterfaces.HandiScrollModeInterface;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiAssert;

/**
 * Widget for scrolling Lists with arrows if needed
 * 
 */
public class HandiScrollList extends BaseListLayout implements HandiListInterface, HandiScrollModeInterface, AbsListView.OnScrollListener {
	private ListView mListView;
	private BaseAdapter mAdapter;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private OnSingleClickListener mListener;
	private View mHeaderView;
	private View mFooterView;
	private boolean mIsLocked;
	private View mCustomHeader;
	/**
	 * Pixel inset on each side of the list, applied in onMeasure and onLayout, so a new value
	 * shows on the next measure pass.
	 */
	private int mMarginLeftRight = MARGIN_LEFT_RIGHT_PX;

	public HandiScrollList(Context context) {
		super(context);
		setupListView(context);
	}

	public HandiScrollList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListView(context);
	}

	public void setMarginLeftRight(int margin) {
		mMarginLeftRight = margin;
	}

	public void setDividerHeight(int height) {
		mListView.setDividerHeight(height);
	}

	public void setOnListTouchedListener(OnTouchListener listener) {
		mListView.setOnTouchListener(listener);
	}

	public int getFirstVisiblePosition() {
		// List position 0 is the spacer header, so one is subtracted to get an adapter row: list
		// position 3 gives row 2, and both 0 and 1 give 0.
		int position = mListView.getFirstVisiblePosition() - 1;
		return position <= 0 ? 0 : position;
	}

	public void setHeaderHeight(int height) {
		this.mHeaderView.setMinimumHeight(height);
	}

	public void setFooterHeight(int height) {
		this.mFooterView.setMinimumHeight(height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int arrowWidth = mArrowUp.getMeasuredWidth();
		final int arrowHeight = mArrowUp.getMeasuredHeight();

		// The list starts at x = margin and was measured as the full width minus two margins, so
		// the inset is equal on both sides.
		mListView.layout(mMarginLeftRight, 0,
				mListView.getMeasuredWidth() + mMarginLeftRight,
				mListView.getMeasuredHeight());

		// Centres the up arrow on the top edge: a 300 px wide layout with a 40 px arrow gives
		// 130..170; halving an odd width drops a pixel.
		mArrowUp.layout(getMeasuredWidth() / 2 - arrowWidth / 2, 0,
				getMeasuredWidth() / 2 + arrowWidth / 2, arrowHeight);

		// The down arrow sits on the bottom edge, drawn over the list rather than beside it.
		mArrowDown.layout(getMeasuredWidth() / 2 - arrowWidth / 2,
				getMeasuredHeight() - arrowHeight, getMeasuredWidth() / 2
						+ arrowWidth / 2, getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With a 480 px layout and a 20 px margin, the list is measured at exactly 440 px wide and
		// the full layout height.
		int listViewWidth = getMeasuredWidth() - (mMarginLeftRight * 2);
		int listViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(listViewWidth, MeasureSpec.EXACTLY);
		int listViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		mListView.measure(listViewWidthMeasureSpec, listViewHeightMeasureSpec);

		// UNSPECIFIED, so the arrows take their drawable's own size.
		int arrowWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int arrowHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mArrowDown.measure(arrowWidthMeasureSpec, arrowHeightMeasureSpec);
		mArrowUp.measure(arrowWidthMeasureSpec, arrowHeightMeasureSpec);
	}

	/**
	 * Set the BaseAdapter to this widget.
	 * 
	 * @param adapter
	 */
	@Override
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	/**
	 * Select the item at Position and scroll Listview if needed
	 * 
	 * @param position
	 */
	@Override
	public void setSelectedAndScrollIfNeeded(int position) {
		mAdapter.selectItem(position);
		// Visible positions count the header while position is an adapter row, so
		// setSelection(position) puts row position-1 at the top and the target shows second. It
		// scrolls only when the target is within two rows of the last visible row or at most one
		// row below the first.
		if (mListView.getLastVisiblePosition() <= position + 2)
			mListView.setSelection(position);
		else if (mListView.getFirstVisiblePosition() >= position - 1)
			mListView.setSelection(position);
	}

	/**
	 * Set the item at Position as selected
	 * 
	 * @param position
	 */
	@Override
	public void setSelectedItem(int position) {
		mAdapter.selectItem(position);
		// Adding one for the header puts the selected row itself at the top of the list.
		mListView.setSelection(position + 1);
	}

	/**
	 * Check if HandiScrollList has a selected item
	 * 
	 * @return true if selected
	 */
	@Override
	public boolean hasSelectedItem() {
		return mAdapter.hasSelectedItem();
	}

	/**
	 * Get the selected item in the Adapter if one exists
	 * 
	 * @return Object that is selected
	 */
	@Override
	public Object getSelectedItem() {
		HandiAssert.isTrue(mAdapter.hasSelectedItem(),
				"HandiScrollListLayout: Trying to get selected item but no item is selected");
		return mAdapter.getSelectedItem();
	}

	/**
	 * Set a OnSingleClickListener to the listLayout
	 * 
	 * @param listener
	 */
	@Override
	public void setOnSingleClickListener(OnSingleClickListener listener) {
		mListener = listener;
	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Get Position in adapter of selected item
	 * 
	 * @return position
	 */
	@Override
	public int getSelectedItemPosition() {
		return mAdapter.getSelectedPosition();
	}

	@Override
	public void unSelectItems() {
		// Only the adapter's selection is changed; the list keeps its scroll position.
		mAdapter.selectItem(-1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The up arrow hides when the header row is first and shows once the first visible row is
		// past 1; at exactly 1 neither branch runs, so the arrow keeps its state. The visibility
		// checks make each fade run once per change, since onScroll fires on every scroll step.
		if (firstVisibleItem == 0 && mArrowUp.getVisibility() == VISIBLE) {
			mArrowUp.setVisibility(INVISIBLE);
			Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
					R.anim.fade_out);
			mArrowUp.startAnimation(fadeOut);
		} else if (firstVisibleItem > 1 && mArrowUp.getVisibility() == INVISIBLE) {
			mArrowUp.setVisibility(VISIBLE);
			Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.fade_in);
			mArrowUp.startAnimation(fadeIn);
		}

		// The bottom is reached when the first visible row plus the visible count equals the
		// total, headers and footers included: 20 rows with 8 on screen hides the arrow at first
		// row 12.
		if (firstVisibleItem == totalItemCount - visibleItemCount
				&& mArrowDown.getVisibility() == VISIBLE) {
			mArrowDown.setVisibility(INVISIBLE);
			Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
					R.anim.fade_out);
			mArrowDown.startAnimation(fadeOut);
		} else if (firstVisibleItem < totalItemCount - visibleItemCount
				&& mArrowDown.getVisibility() == INVISIBLE) {
			mArrowDown.setVisibility(VISIBLE);
			Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.fade_in);
			mArrowDown.startAnimation(fadeIn);
		}

	}

	/**
	 * Left empty; only onScroll drives the arrows.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void scrollToTop() {
		// Selecting list position 0, the spacer header, scrolls to the very top.
		mListView.setSelection(0);
	}

	public void setTranscriptMode(int newState) {
		mListView.setTranscriptMode(newState);

	}

	public void setStackFromBottom(boolean stackFromBottom) {
		mListView.setStackFromBottom(stackFromBottom);
	}

	public void setEmptyView(View emptyView) {
		mListView.setEmptyView(emptyView);
	}

	public void addCustomHeader(View customHeader) {
		// Kept so the click listener can ignore taps on this header.
		this.mCustomHeader = customHeader;
		mListView.addHeaderView(customHeader);
	}

	public void removeStandardHeader() {
		// Only the spacer header is removed; the footer spacer stays.
		mListView.removeHeaderView(mHeaderView);
	}

	private void setupListView(Context context) {
		mArrowUp = new ImageView(context);
		mArrowDown = new ImageView(context);

		mArrowUp.setImageResource(R.drawable.arrow_up);
		// Both arrows start INVISIBLE, the state onScroll compares against before fading one in,
		// so GONE would keep an arrow hidden.
		mArrowUp.setVisibility(View.INVISIBLE);

		mArrowDown.setVisibility(View.INVISIBLE);
		mArrowDown.setImageResource(R.drawable.arrow_down);

		mHeaderView = new View(context);
		mHeaderView.setMinimumHeight(10);
		mHeaderView.setBackgroundColor(0x00000000);
		mFooterView = new View(context);
		mFooterView.setMinimumHeight(10);
		mFooterView.setBackgroundColor(0x00000000);

		mListView = new ListView(context);
		mListView.setSelector(R.drawable.empty);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0x00000000);

		// Reuses whatever background this layout has once the super constructor returns, for the
		// overscroll areas and the dividers.
		mListView.setOverscrollFooter(getBackground());
		mListView.setOverscrollHeader(getBackground());
		mListView.setOnScrollListener(this);
		mListView.setDivider(getBackground());
		mListView.setDividerHeight(DIVIDER_HEIGHT_PX);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFadingEdgeLength(0);

		// The spacers are added here, before any adapter is set, as older ListView versions
		// require for header and footer views.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);

		mListView.setOnItemClickListener(new MyOnItemClickListener());

		ViewGroup.LayoutParams listViewParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		ViewGroup.LayoutParams arrowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The arrows are added after the list so they are drawn on top of it.
		this.addView(mListView, listViewParams);
		this.addView(mArrowDown, arrowParams);
		this.addView(mArrowUp, arrowParams);

	}

	protected class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		public MyOnItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are offset by one because of the standard header view
			if (view != mHeaderView && view != mFooterView && view != mCustomHeader 
					&& mListener != null && !isLocked()) {
				// Header views shift positions by one, so tapping list position 3 selects adapter
				// row 2; the id is passed on unchanged.
				mAdapter.selectItem(position - 1);
				mListener.onSingleClick(view, id, position - 1);
			}
		}

	}

	@Override
	public void lock() {
		// Blocks only tap selection through the listener; the setSelected methods still work while
		// locked.
		mIsLocked = true;
	}

	@Override
	public void unlock() {
		mIsLocked = false;
	}

	@Override
	public boolean isLocked() {
		return mIsLocked;
	}
}
