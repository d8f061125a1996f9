/*
 * Shows a message screen configured by a MessageViewData parcelable passed in the intent extras
 * and reports the user's answer. When the data's message is non-empty, the base layout shows that
 * message and a base image, and the picture layout is hidden; otherwise only the picture view is
 * filled. The body text comes from a string or, failing that, a string resource. The toolbar set
 * comes from the data. By default a yes or no press finishes with a boolean MESSAGEVIEW_RESULT;
 * with CLEAR_WHEN_YES present, yes starts INTENT_TO_START instead. MessageViewData writes its
 * fields to a Parcel in a fixed order and reads them back in that same order.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class MessageView extends RootView {

	/**
	 * Toolbar sets; TOOLBAR_OK_CANCEL and any value not listed below fall through to the OK and
	 * Cancel pair in onCreate.
	 */
	public static final int TOOLBAR_OK = 0;
	public static final int TOOLBAR_OK_CANCEL = 1;
	public static final int TOOLBAR_YES_NO = 2;
	public static final int TOOLBAR_NEXT_BACK = 3;

	/**
	 * Read only when the key is present in the extras; otherwise mClearStackWhenYes stays false
	 * and both answers are returned as a result.
	 */
	public static final String CLEAR_WHEN_YES = "messageViewClearWhenyes";
	public static final String INTENT_TO_START = "messageViewIntentToStart";
	public static final String MESSAGEVIEW_RESULT = "messageViewResult";

	public static final String MESSAGE_DATA = "messageViewData";
	public static final String IGNORE_LICENSE_CHECK = "messageViewIgnoreLicenseCheck";
	private boolean mClearStackWhenYes;
	private Intent mIntentToStart;
	private String mText;

	@Override
	protected void checkAndAskForMissingPermissions() {
		// No permissions are requested from this view
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ignoreLoginCheck();
		drawLayout(R.layout.message_view);

		if (getIntent().getBooleanExtra(IGNORE_LICENSE_CHECK, false)) {
			ignoreLoginCheck();
		}

		MessageViewData messageViewData = null;
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Rebuilt from the extras through MessageViewData.CREATOR.
			messageViewData = (MessageViewData) extras.get(MESSAGE_DATA);
		}

		// Without MESSAGE_DATA the screen shows empty text, no picture and a single OK button.
		if (messageViewData == null) {
			messageViewData = new MessageViewData("", 0, TOOLBAR_OK);
		}

		ImageView pictureView = (ImageView) findViewById(R.id.message_picture);

		ImageView baseImageView = (ImageView) findViewById(R.id.image);

		TextView message = (TextView) findViewById(R.id.images_message);
		// A non-empty message switches to the base layout; an empty or null message leaves the
		// picture layout in use.
		if (!TextUtils.isEmpty(messageViewData.getMessage())) {
			LinearLayout baseLayout = (LinearLayout) findViewById(R.id.base_message);
			baseLayout.setVisibility(View.VISIBLE);

			View pictureLayout = findViewById(R.id.message_picture_layout);
			pictureLayout.setVisibility(View.GONE);

			message.setText(messageViewData.getMessage());
			setBaseImage(baseImageView, messageViewData);
		} else {
			setImage(pictureView, messageViewData);
		}

		TextView text = (TextView) findViewById(R.id.message_text);
		mText = messageViewData.getText();
		// The resource is used only when the text is null or empty and the resource id is
		// positive.
		if (StringsUtil.isNullOrEmpty(mText) && messageViewData.getTextResource() > 0) {
			mText = getString(messageViewData.getTextResource());
		}
		text.setText(mText);

		if (extras != null && extras.containsKey(CLEAR_WHEN_YES)) {
			mClearStackWhenYes = extras.getBoolean(CLEAR_WHEN_YES, false);
			mIntentToStart = (Intent) extras.get(INTENT_TO_START);
		}

		// Toolbar slots: 0 back/no/cancel, 2 speech, 4 ok/yes
		if (messageViewData.getToolbarButtons() == TOOLBAR_YES_NO) {
			mToolbar.addButton(4, R.drawable.tb_btn_yes);
			mToolbar.addButton(0, R.drawable.tb_btn_no);
		} else if (messageViewData.getToolbarButtons() == TOOLBAR_NEXT_BACK) {
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
		} else if (messageViewData.getToolbarButtons() == TOOLBAR_OK) {
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		} else {
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
			mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
		}
	}

	/**
	 * Sources are tried in order: picture path, resource id, then bitmap; with none, the view is
	 * made INVISIBLE so it still keeps its space in the layout.
	 */
	private void setImage(final ImageView icon, final MessageViewData info) {
		if (!StringsUtil.isNullOrEmpty(info.getPicture())) {
			// getDimension returns pixels as a float, which the cast truncates.
			int imageSize = (int) getResources().getDimension(R.dimen.message_view_image_view_size);
			icon.setImageBitmap(ImageUtil.getBitmap(info.getPicture(), this, imageSize));
		} else if (info.getPictureResource() > 0) {
			icon.setImageDrawable(getResources().getDrawable(info.getPictureResource()));
		} else if (info.getBitmap() != null) {
			icon.setImageBitmap(info.getBitmap());
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same precedence as setImage, but with no source the whole image holder is set to GONE, so it
	 * takes no space.
	 */
	private void setBaseImage(final ImageView baseImageView, final MessageViewData info) {
		if (!StringsUtil.isNullOrEmpty(info.getPicture())) {
			int imageSize = (int) getResources().getDimension(R.dimen.message_view_image_view_size);
			baseImageView.setImageBitmap(ImageUtil.getBitmap(info.getPicture(), this, imageSize));
		} else if (info.getPictureResource() > 0) {
			baseImageView.setImageDrawable(getResources().getDrawable(info.getPictureResource()));
		} else if (info.getBitmap() != null) {
			baseImageView.setImageBitmap(info.getBitmap());
		} else {
			findViewById(R.id.image_holder).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Added on each start with its visibility taken from the speech preference, so a changed
		// setting shows on return.
		mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
	}
	
	private void onSpeak() {
	    // Empty or null text leaves the press without effect.
	    if(!StringsUtil.isNullOrEmpty(mText)) {
	        TextSpeaker.getInstance().speakText(mText);
	    }
    }

	@Override
	public void onToolbarClick(final Toolbar toolBar, int command) {
		final Intent intent = new Intent();

		switch (command) {
		case 0:
			if (!mClearStackWhenYes) {
				intent.putExtra(MESSAGEVIEW_RESULT, false);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
			    // No result is set on this path, so the caller gets RESULT_CANCELED with no data.
			    finish();
			}
			break;
		case 4:
			if (!mClearStackWhenYes) {
				intent.putExtra(MESSAGEVIEW_RESULT, true);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// On the clear-stack path, yes opens the stored intent instead of returning an
				// answer.
				startActivity(mIntentToStart);
				finish();
			}
			break;
		case 2:
		    onSpeak();
		    break;
		}
	}

	protected boolean showSpeakButton() {
		return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
	}

	public static class MessageViewData implements Parcelable {

		/**
		 * Used as the picture resource by the bitmap constructor; the resource check needs a value
		 * above zero, so -1 skips that branch, and with the picture set to "" the bitmap is the
		 * source that gets shown.
		 */
		public static final int NO_IMAGE = -1;
		private String mText;
		private String mPicture;
		private String mMessage;
		private int mTextResource = 0;
		private int mPictureResource = 0;
		/**
		 * Zero equals TOOLBAR_OK.
		 */
		private int mToolbarButtons = 0;
		private Bitmap mBitmap;

		public MessageViewData(final int textResource, final int pictureResource, final int toolbarButtons) {
			setData(null, textResource, null, pictureResource, toolbarButtons);
		}

		public MessageViewData(final int textResource, final String picture, final int toolbarButtons) {
			setData(null, textResource, picture, 0, toolbarButtons);
		}

		public MessageViewData(final Parcel parcel) {
			readFromParcel(parcel);
		}

		public MessageViewData(final String text, final int pictureResource, final int toolbarButtons) {
			setData(text, 0, null, pictureResource, toolbarButtons);
		}

		public MessageViewData(final String text, final int pictureResource, final int toolbarButtons,
				final String message) {
			setData(text, null, pictureResource, toolbarButtons, message);
		}

		public MessageViewData(final String text, final int toolbarButtons, final Bitmap bitmap) {
			setData(text, bitmap, toolbarButtons);
		}

		public MessageViewData(final String text, final String picture, final int toolbarButtons) {
			setData(text, 0, picture, 0, toolbarButtons);
		}

		public MessageViewData(final String text, final String picture, final int toolbarButtons, final String message) {
			setData(text, picture, 0, toolbarButtons, message);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getText() {
			return mText;
		}

		public String getMessage() {
			return mMessage;
		}

		int getTextResource() {
			return mTextResource;
		}

		public String getPicture() {
			return mPicture;
		}

		int getPictureResource() {
			return mPictureResource;
		}

		int getToolbarButtons() {
			return mToolbarButtons;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		/**
		 * Sets the message to "", so the constructors that use this overload always select the
		 * picture layout.
		 */
		private void setData(final String text, int textResource, final String picture, int pictureResource,
				int toolbarButtons) {
			mText = text;
			mTextResource = textResource;
			mPicture = picture;
			mPictureResource = pictureResource;
			mToolbarButtons = toolbarButtons;
			mMessage = "";
		}

		/**
		 * Forces the text resource to 0, so these constructors need a literal text to show any
		 * body.
		 */
		private void setData(final String text, final String picture, int pictureResource, int toolbarButtons,
				final String message) {
			this.mText = text;
			this.mTextResource = 0;
			this.mPicture = picture;
			this.mPictureResource = pictureResource;
			this.mToolbarButtons = toolbarButtons;
			this.mMessage = message;
		}

		private void setData(final String text, Bitmap bitmap, int toolbarButtons) {
			setData(text, 0, "", NO_IMAGE, toolbarButtons);
			mBitmap = bitmap;
		}

		@Override
		public void writeToParcel(final Parcel dest, int flags) {
			// The order here must match readFromParcel field for field: three strings, three ints,
			// then the bitmap, which may be null.
			dest.writeString(mText);
			dest.writeString(mPicture);
			dest.writeString(mMessage);
			dest.writeInt(mTextResource);
			dest.writeInt(mPictureResource);
			dest.writeInt(mToolbarButtons);
			dest.writeParcelable(mBitmap, flags);
		}

		private void readFromParcel(final Parcel parcel) {
			mText = parcel.readString();
			mPicture = parcel.readString();
			mMessage = parcel.readString();
			mTextResource = parcel.readInt();
			mPictureResource = parcel.readInt();
			mToolbarButtons = parcel.readInt();
			mBitmap = parcel.readParcelable(getClass().getClassLoader());
		}

		/**
		 * Android needs this static CREATOR to rebuild the object when it is read from intent
		 * extras.
		 */
		public static final Parcelable.Creator<MessageViewData> CREATOR = new Parcelable.Creator<MessageViewData>() {

			@Override
			public MessageViewData createFromParcel(final Parcel parcel) {
				return new MessageViewData(parcel);
			}

			@Override
			public MessageViewData[] newArray(final int size) {
				return new MessageViewData[size];
			}
		};
	}
}
