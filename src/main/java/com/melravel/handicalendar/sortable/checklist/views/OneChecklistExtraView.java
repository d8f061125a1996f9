/*
 * Shows a single checklist item in full, with a caption made of its first line, its check mark and
 * its icon, and lets the user hear it, edit it or delete it. onCreate reads the item and its list
 * position from the starting intent, then reads the settings, builds the views and sets up the
 * toolbar. Editing and deleting open pop-up activities, and their answers come back through
 * onActivityResult. An edit that leaves neither text nor an icon shows a notice and then reopens
 * the editor. The activity finishes by returning the item and its position with either RESULT_OK
 * or RESULT_CHECKLIST_ITEM_DELETED.
 */
package com.melravel.handicalendar.sortable.checklist.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.LinedEditText;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class OneChecklistExtraView extends RootView implements View.OnClickListener {

	/**
	 * When true, the spoken caption has the item's checked or not-checked wording appended.
	 */
	private boolean mSpeakCheckStatus;
	private boolean mShowDeleteBtn;
	private boolean mShowEditBtn;
	/**
	 * Result code sent back when deletion is confirmed; the returned intent still carries the item
	 * and its position so the caller can find the entry to remove.
	 */
	public static final int RESULT_CHECKLIST_ITEM_DELETED = 2341;
	public static final String CHECKLIST_ITEM = "checklistItem";
	public static final String CHECKLIST_ITEM_POSITION = "checklistItemPosition";
	private TextView mCapText;
	private ImageView mCapCheckIcon;
	private ImageView mCapIcon;
	private boolean mIsInfoChecklist;
	private CheckItem mCheckItem;
	private LinedEditText mTextView;
	private int mPosition;
	/**
	 * Request codes that tell onActivityResult which pop-up has just closed.
	 */
	private static final int CHECKPOINT_EDIT_CODE = 1111;
	private static final int CHECKPOINT_DELETE_CODE = 2222;
	private static final int CHECKPOINT_EMPTY_CODE = 3333;


	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.checklist_extra_view);
		
		// Order matters here: setupView and initCaption read mCheckItem, so the intent must be
		// read first, and initToolbar reads the flags that getSettings fills.
		fetchIncludedInfo();
		getSettings();
		setupView();
		initCaption();
		initToolbar();
	}

	private void setupView() {
		mTextView = (LinedEditText)findViewById(R.id.text_view);
		mTextView.setText(mCheckItem.getName());
		findViewById(R.id.speak_button).setOnClickListener(this);
		findViewById(R.id.base_caption_title).setOnClickListener(this);
		findViewById(R.id.base_caption_icon).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Settings are read again on every start, so the toolbar follows the current preference
		// values.
		getSettings();
		initToolbar();
	}

	private void getSettings() {
		HandiPreferences preferences = new HandiPreferences(this);
		// The setting is stored as an int; 0 turns on speaking the check status and any other
		// value turns it off.
		mSpeakCheckStatus = preferences.getInt(R.string.setting_checklist_speech, 0) == 0;
		mShowDeleteBtn =  preferences.getBoolean(R.string.setting_checklist_delete, false);
		mShowEditBtn = preferences.getBoolean(R.string.setting_checklist_edit, false);		
	}
	
	private void fetchIncludedInfo () {
		Intent i = getIntent();
		// For an info checklist the delete and edit buttons are never shown.
		mIsInfoChecklist = i.getBooleanExtra(OneChecklistWidget.CHECKLIST_IS_INFO, false);
		mCheckItem = (CheckItem) i.getSerializableExtra(CHECKLIST_ITEM);
		// -1 is the default when the extra is absent; 0 is a valid position, so only a negative
		// value is treated as missing below.
		mPosition = i.getIntExtra(CHECKLIST_ITEM_POSITION, -1);
		
		HandiAssert.isNotNull(mCheckItem, "OneChecklistExtraView: No Checklist item");
		if(mPosition < 0) Logg.logAndCrasch("OneChecklistExtraView: No position included in intent.");
		
	}

	private void initCaption() {
		// CAPTION
		mCapCheckIcon = (ImageView)findViewById(R.id.caption_check_icon);
		mCapIcon = (ImageView) findViewById(R.id.base_caption_icon);
		mCapText = (TextView) findViewById(R.id.base_caption_title);
		// The icon is only set when the path is non-empty and a thumbnail loads; otherwise the
		// icon view keeps whatever visibility the layout gives it.
		String filePath = mCheckItem.getAbsoluteIconPath();
		if(!StringsUtil.isNullOrEmpty(filePath)) {
			Bitmap bm = ImageUtil.getThumbnail(filePath, this);
			if(bm != null) {
				mCapIcon.setImageBitmap(bm);
				mCapIcon.setVisibility(View.VISIBLE);
			}
		}
		if (mCheckItem.isChecked()) mCapCheckIcon.setImageResource(R.drawable.checkitem_checked);
		else mCapCheckIcon.setImageResource(R.drawable.checkitem_not_checked);
		// With limit -1 the split always yields at least one element, even for an empty name; for
		// example "Buy milk\n2 litres" gives the caption "Buy milk".
		String[] strSplit = mCheckItem.getName().split("\n", -1);
		mCapText.setText(strSplit[0]);
	}

	private void initToolbar() {
		// Buttons 0 and 1 are cleared; 2 is delete, 3 is edit and 4 is OK, matching the cases in
		// onToolbarClick.
		mToolbar.removeButton(0);
		mToolbar.removeButton(1);
		if (mShowDeleteBtn && !mIsInfoChecklist) {
			mToolbar.addButton(2, R.drawable.btn_delete_pressed);
		} else mToolbar.removeButton(2);
		if (mShowEditBtn && !mIsInfoChecklist) {
			mToolbar.addButton(3, R.drawable.btn_edit_pressed);
		} else mToolbar.removeButton(3);
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);
	}
	
	@Override
	public void onToolbarClick(Toolbar toolbar, int buttonNumber) {
		// Any speech in progress is stopped before any toolbar button is acted on.
		TextSpeaker.getInstance().stopSpeaker();
		switch (buttonNumber) {
		case 3:
			editCheckpoint();
			break;
		case 2:
			deleteCheckpoint();
			break;
		case 4:
			onFinish(RESULT_OK);
			break;
		}
	}
	
	private void editCheckpoint() {
		// The editing pop-up will call onActivityResult when finished
		Intent editCheckpointIntent = new Intent(this, TextInputView.class);
		// Multi-line text with sentence capitals, pre-filled with the current name so the user
		// edits it rather than retypes it.
		editCheckpointIntent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editCheckpointIntent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.checklist_enter_task));
		editCheckpointIntent.putExtra("handiTextInputPreFilledText", mCheckItem.getName());
		startActivityForResult(editCheckpointIntent, CHECKPOINT_EDIT_CODE);
	}
	
	private void deleteCheckpoint() {
		// The delete confirmation pop-up will call onActivityResult when finished
		Intent deleteMessage = new Intent(this, MessageView.class);
		// A Yes/No pop-up; onActivityResult treats RESULT_OK from it as confirmation.
		final MessageView.MessageViewData message = new MessageView.MessageViewData(
				R.string.checklist_delete_task, null,
				MessageView.TOOLBAR_YES_NO);
		deleteMessage.putExtra("messageViewData", message);
		startActivityForResult(deleteMessage, CHECKPOINT_DELETE_CODE);
	}

	private void emptyMessage() {
		Intent emptyMessageIntent = new Intent(this, MessageView.class);
		final MessageView.MessageViewData message = new MessageView.MessageViewData(
				R.string.checklist_no_task, null,
				MessageView.TOOLBAR_OK);
		emptyMessageIntent.putExtra("messageViewData", message);
		startActivityForResult(emptyMessageIntent, CHECKPOINT_EMPTY_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the notice returns, the editor opens again, so the user is looped back until a
		// valid text is given or the editor is left without RESULT_OK.
		if (requestCode == CHECKPOINT_EMPTY_CODE) {
			editCheckpoint();
			return;
		}
		// Any other result, such as a cancelled edit or a declined delete, leaves the item
		// unchanged and keeps this view open.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHECKPOINT_DELETE_CODE) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(CHECKLIST_ITEM, mCheckItem );
				returnIntent.putExtra(CHECKLIST_ITEM_POSITION, mPosition );
				setResult(RESULT_CHECKLIST_ITEM_DELETED, returnIntent);
				onFinish(RESULT_CHECKLIST_ITEM_DELETED);
				return;
			} else if (requestCode == CHECKPOINT_EDIT_CODE) {
				String editedString = data.getStringExtra("handiTextInputResult");
				if (isCheckpointValid(editedString)) {
					// The new name reaches the caller only through the item placed in the result
					// by onFinish when OK is pressed.
					mCheckItem.setName(editedString);
					refreshView();
				} else {
					emptyMessage();
				}
				return;
			}
		}
	}
	
	/**
	 * The item and its position are returned with every result type, so the caller can match the
	 * entry.
	 */
	private void onFinish(int resultType) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(CHECKLIST_ITEM, mCheckItem );
		returnIntent.putExtra(CHECKLIST_ITEM_POSITION, mPosition );
		setResult(resultType, returnIntent);
		finish();
	}

	private void refreshView() {
		mTextView.setText(mCheckItem.getName());
		String filePath = mCheckItem.getAbsoluteIconPath();
		if(!StringsUtil.isNullOrEmpty(filePath)) {
			Bitmap bm = ImageUtil.getThumbnail(filePath, this);
			if(bm != null) {
				mCapIcon.setImageBitmap(bm);
				mCapIcon.setVisibility(View.VISIBLE);
			}
		}
		// Unlike initCaption there is no -1 limit, so trailing empty parts are dropped; a name
		// made only of newlines gives an empty array, and the length check then leaves the old
		// caption in place.
		String[] strSplit = mCheckItem.getName().split("\n");
		if(strSplit.length > 0) mCapText.setText(strSplit[0]);
		mTextView.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Only the caption title, caption icon and speak button have this listener; caption taps
		// speak just the first line, and the speak button speaks the whole text shown.
		if(v == mCapText || v == mCapIcon) {
			String textToSpeak = mCheckItem.getName();
			String[] strSplit = textToSpeak.split("\n", -1);
			if(mSpeakCheckStatus) {
				// For example "Buy milk" becomes "Buy milk ," followed by the checked wording.
				if(mCheckItem.isChecked()) strSplit[0] = strSplit[0] + " ," + getString(R.string.checklist_checked);
				else strSplit[0] = strSplit[0] + " ," + getString(R.string.checklist_not_checked);
			}
			TextSpeaker.getInstance().speakText(strSplit[0]);
		} else {
			final String textToSpeak = mTextView.getText().toString();
			TextSpeaker.getInstance().speakText(textToSpeak);
		}
	}

	/**
	 * An empty text is accepted only when the item has an icon, so an edited item keeps either a
	 * name or a picture.
	 */
	private boolean isCheckpointValid(final String text) {
		if (StringsUtil.isNullOrEmpty(mCheckItem.getAbsoluteIconPath()))
			return !StringsUtil.isNullOrEmpty(text);
		else
			return true;
	}
}
