/*
 * Shows text as a read-only notebook page. The constructor disables editing, and each draw tiles a
 * line image under every text row before drawing the text. The lineTheme attribute selects the
 * line image.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import com.melravel.handicalendar.R;

public class LinedEditText extends AppCompatEditText {
	private Bitmap mBitmap;

	public LinedEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LinedEditText);

		// A value of 0 selects the default line image, and any other value selects the blue one.
		int theme = a.getInt(R.styleable.LinedEditText_lineTheme, 0);

		switch (theme) {
		case 0:
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note_line_sep);
			break;
        default:
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note_line_sep_blue);
		}

		a.recycle();

		// Adds 5 pixels between lines; onDraw steps by getLineHeight, so the painted rules follow
		// this spacing.
		this.setLineSpacing(5f, 1f);
		this.setTextColor(Color.BLACK);
		this.setEnabled(false);
		this.setKeyListener(null);
		this.setGravity(Gravity.TOP);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		int count = getMeasuredHeight();
		int width = getMeasuredWidth();
		int lineHeight = getLineHeight();

		// Rules start at the first line's baseline and tile across the width from x=2, repeating
		// every lineHeight down to the measured height. Drawing them before super keeps the text
		// above them.
		int y = getLineBounds(0, null);

		while (y < count) {
			int x = 2;
			while (x < width) {
				canvas.drawBitmap(mBitmap, x, y - 1, null);
				x += mBitmap.getWidth();
			}
			y = y + lineHeight;
		}
		super.onDraw(canvas);
	}
}
