/*
 * Shows a grid of buttons, one per string in a key array, and reports the first character of a
 * tapped button's label to a listener. The constructor reads the key array, column count and
 * spacing from XML attributes, and every setKeyboardKeyLayout overload ends in the three-argument
 * version, which replaces all buttons through updateKeyLayout. onMeasure asks for a height
 * proportional to the width, and onLayout places square keys centred in the width, with an
 * incomplete last row spread across the full width.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melravel.handicalendar.R;

public class Keyboard extends ViewGroup implements OnClickListener {
	private Context mContext;

	private Button[] mKeys;
	private OnKeyboardClickListener mListener;

	private String[] mKeyValues;

	public static final int NBR_OF_KEY_COLUMNS = 6;
	private int mKeyColumns = NBR_OF_KEY_COLUMNS;
	
	/**
	 * Pixel gap between neighbouring keys, split half on each side of a key.
	 */
	private int mDistanceBetweenKeys = 2;

	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Handi);
		int layout = a.getResourceId(R.styleable.Handi_handi33Keys, R.array.keyboard_lc_letters);
		mKeyColumns = a.getInt(R.styleable.Handi_handi31KeyColumns, NBR_OF_KEY_COLUMNS);
		mDistanceBetweenKeys = a.getInt(R.styleable.Handi_handi32KeySpacing, 2);
		mKeyValues = context.getResources().getStringArray(layout);
		a.recycle();
		updateKeyLayout();
	}

	/**
	 * @param keyResourceID
	 */
	public void setKeyboardKeyLayout(int keyResourceID) {
		setKeyboardKeyLayout(mContext.getResources().getStringArray(
				keyResourceID));
	}

	/**
	 * @param keyArray
	 */
	public void setKeyboardKeyLayout(String[] keyArray) {
		setKeyboardKeyLayout(keyArray, mKeyColumns);
	}
	
	/**
	 * @param keyResourceID
	 * @param keyColumns
	 */
	public void setKeyboardKeyLayout(int keyResourceID, int keyColumns) {
		setKeyboardKeyLayout(keyResourceID, keyColumns, mDistanceBetweenKeys);
		
	}
	
	/**
	 * @param keyArray
	 * @param keyColumns
	 */
	public void setKeyboardKeyLayout(String[] keyArray, int keyColumns) {
		setKeyboardKeyLayout(keyArray, keyColumns, mDistanceBetweenKeys);
		
	}

	/**
	 * @param keyResourceID
	 * @param keyColumns
	 * @param distanceBetweenKeys
	 */
	public void setKeyboardKeyLayout(int keyResourceID, int keyColumns,
			int distanceBetweenKeys) {
		setKeyboardKeyLayout(
				mContext.getResources().getStringArray(keyResourceID),
				keyColumns, distanceBetweenKeys);
	}

	/**
	 * @param keyArray
	 * @param keyColumns
	 * @param distanceBetweenKeys
	 */
	public void setKeyboardKeyLayout(String[] keyArray, int keyColumns,
			int distanceBetweenKeys) {
		// The copy keeps onMeasure's row count tied to the labels shown even if the caller later
		// edits its array.
		this.mKeyValues = keyArray.clone();
		this.mKeyColumns = keyColumns;
		mDistanceBetweenKeys = distanceBetweenKeys;
		updateKeyLayout();
	}

	private void updateKeyLayout() {
		// Only the previous buttons are removed; no other child is touched.
		if (mKeys != null) {
			for (int i = 0; i < mKeys.length; i++) {
				removeView(mKeys[i]);
			}
		}

		mKeys = new Button[mKeyValues.length];
		for (int i = 0; i < mKeys.length; i++) {
			mKeys[i] = (Button) inflate(mContext, R.layout.keyboard_button, null);
			mKeys[i].setText(mKeyValues[i]);
			mKeys[i].setOnClickListener(this);
			addView(mKeys[i]);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		int distance = mDistanceBetweenKeys;


		int useableHeight = getMeasuredHeight();
		// Rounds up: 33 keys in 6 columns give 5 + 1 = 6 rows.
		int numberOfRows = mKeys.length / mKeyColumns + Math.min(mKeys.length
				% mKeyColumns, 1);

		// Keys are square, sized by the tighter of row height and column width: a 600x400 view
		// with 6 rows gives min(66, 100) = 66.
		int keyHeight = Math.min(useableHeight / numberOfRows, getMeasuredWidth()/ mKeyColumns);
		int keyWidth = keyHeight;

		//Centering the keys if there is any spare space
		int xMargin = getMeasuredWidth() - keyWidth * mKeyColumns > 0? (getMeasuredWidth() - keyWidth * mKeyColumns) /2 : 0;
		
		//Keys on an incomplete last row share the full width
		int lastRowKeys = mKeys.length / mKeyColumns;
		// Number of keys on the last row, the full column count when the keys divide evenly; with
		// 30 keys in 6 columns the last row index is 5, which no key reaches, so no key gets the
		// last-row treatment.
		int lastRowKeysNumber = mKeys.length % mKeyColumns != 0? mKeys.length % mKeyColumns : mKeyColumns ;
		int lastRowKeysWidth = getMeasuredWidth() / lastRowKeysNumber;
		// Keeps last-row keys the same drawn size as the others: 600 px, 3 keys and side 66 give
		// slots of 200 and a gap of 134 + 2 = 136, so each key is 200 - 136 = 64 px wide, centred
		// in its slot.
		int lastRowDistance = (getMeasuredWidth() - keyWidth * lastRowKeysNumber)/ lastRowKeysNumber + distance; 
		
		for (int i = 0; i < mKeys.length; i++) {
			
			//on the last row
			if (i / mKeyColumns == lastRowKeys) {
				keyWidth = lastRowKeysWidth;
				distance = lastRowDistance;
				xMargin = 0;
			}
			
			// Column times slot width, plus the centring margin, plus half the gap.
			int x = i % mKeyColumns *  keyWidth  + xMargin + distance / 2;
			int y = i / mKeyColumns * keyHeight + mDistanceBetweenKeys / 2;
			int widthSpec = MeasureSpec.makeMeasureSpec(keyWidth- distance , MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(keyHeight - mDistanceBetweenKeys, MeasureSpec.EXACTLY);
			mKeys[i].measure(widthSpec, heightSpec);
			mKeys[i].layout(x, y, x + keyWidth- distance, y + keyHeight - mDistanceBetweenKeys);
			mKeys[i].setGravity(Gravity.CENTER);
		}

		
		

		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred width 0, so an UNSPECIFIED width measures as 0.
		int width = measureSize(widthMeasureSpec, 0);
		int numberOfRows = mKeyValues.length / mKeyColumns + (mKeyValues.length % mKeyColumns > 0 ? 1 : 0);
		// Height is width times rows over columns, so each cell is square: 600 px wide with 6 rows
		// and 6 columns asks for 600 px.
		double multiplyer = (double) numberOfRows / (double) mKeyColumns;
		// The width measured in this pass scales the preferred height.
		int multiplyerScale = width;
		setMeasuredDimension(
		        width,
		        measureSize(heightMeasureSpec, (int) (multiplyer * multiplyerScale)));
	}

	/**
	 * EXACTLY takes the spec size, AT_MOST the smaller of preferred and spec size, and any other
	 * mode the preferred size.
	 */
	private int measureSize(int measureSpec, int preferedSize) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int size = 0;
		if (specMode == MeasureSpec.EXACTLY)
			size = specSize;
		else if (specMode == MeasureSpec.AT_MOST)
			size = Math.min(preferedSize, specSize);
		else
			size = preferedSize;
		return size;
	}

	@Override
	public void onClick(View view) {
		if (mListener != null) {
			String clickText = ((Button) view).getText().toString();
			
			// An empty label sends a space; otherwise only the first character of the label is
			// sent.
			mListener.onKeyboardClick(clickText.equals("")? ' ' : clickText.charAt(0));
		}
	}

	public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
		mListener = listener;
	}

	public interface OnKeyboardClickListener {
		public void onKeyboardClick(char text);
	}

}
