/*
 * Provides the voice note info type: its title and icon, a play/stop button view for a stored
 * note, and the creation, editing and upgrade of its data. A button press builds a file path from
 * the base path and the note's stored value; if that file is missing, a message screen opens, and
 * otherwise playback toggles with a new MediaPlayer. startPlaying and stopPlaying keep the player,
 * the playing flag and the button image in step, and pausing releases the player.
 */
package com.melravel.handicalendar.sortable.voicenote.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.VoiceNoteInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.info.InfoViewLifecycle;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.voicenote.NewVoiceInfoView;
import com.melravel.handicalendar.sortable.voicenote.listviews.VoiceNotesInfoList;

import java.io.File;
import java.io.IOException;

public class VoiceNoteHandiInfoClient implements HandiCustomizableInfoClient,
		InfoItemUpgradeClient {
	/**
	 * The started screen gets INFO_EXTRA set to true; INFO_EXTRA_DATA carries the data being
	 * edited.
	 */
	public static final String INFO_EXTRA = "infoExtra";
	public static final String INFO_EXTRA_DATA = "infoExtraData";
	public static final String OLD_VOICENOTES_INFO_EDIT_ACTION = "se.melravel.info.voice.EDIT_VOICE_INFO";

	private static final long serialVersionUID = -5160114676162820392L;

	/**
	 * mPlayer is non-null from startPlaying until release, and mIsPlaying becomes true only after
	 * start succeeds.
	 */
	private static class VoiceNoteButton extends RelativeLayout implements
			View.OnClickListener, MediaPlayer.OnCompletionListener,
			InfoViewLifecycle {
		private MediaPlayer mPlayer = null;
		private ImageButton mDefaultButton;
		private boolean mIsPlaying;
		private final VoiceNoteInfoData mVoiceNote;

		public VoiceNoteButton(Context context, VoiceNoteInfoData voiceNote) {
			super(context);
			mVoiceNote = voiceNote;
			initLayout();
		}

		@Override
		public void onClick(View view) {
			// The base path and the stored value are joined by plain concatenation, not through
			// PathHandler.relativeOrUriToAbsolute.
			String voiceNoteFileName = PathHandler.getBasePath() + mVoiceNote.getVoiceNote();
			File file = new File(voiceNoteFileName);
			if (!file.exists()) {
				VoiceNoteHandiInfoClient.createMessageIntent(getContext(), voiceNoteFileName);
			} else {
				// Presses alternate: one starts playback when idle, the next stops it and releases
				// the player.
				if (!isPlaying()) {
					startPlaying(voiceNoteFileName);
				} else {
					stopPlaying();
				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			// Reaching the end restores the play icon and releases the player, so the next press
			// starts from the beginning.
			stopPlaying();
		}

		private void initLayout() {
			final View mainView = LayoutInflater.from(getContext()).inflate(
					R.layout.voicenote_info_item_layout, this);
			final LayoutParams mainLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setLayoutParams(mainLayoutParams);

			mDefaultButton = (ImageButton) mainView
					.findViewById(R.id.speak_button);
			mDefaultButton.setOnClickListener(this);
		}

		/**
		 * While playing, playback is stopped, the player released and the play icon restored.
		 * Otherwise it is released and cleared. The playing flag ends up false either way.
		 */
		private void closeMediaPlayer() {
			if (mPlayer != null && mIsPlaying) {
				stopPlaying();
			} else if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			mIsPlaying = false;
		}

		private boolean isPlaying() {
			return mIsPlaying;
		}

		private void startPlaying(String voiceNote) {
			// If prepare throws, mPlayer stays set while mIsPlaying stays false;
			// closeMediaPlayer's second branch releases it on pause.
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setOnCompletionListener(this);
				mPlayer.setDataSource(voiceNote);
				mPlayer.prepare();
				mPlayer.start();
				// The flag and the stop icon are set only after start returns, so a failed prepare
				// leaves the play icon.
				mIsPlaying = true;
				mDefaultButton.setImageResource(R.drawable.info_sound_stop);
			} catch (IOException e) {
				Logg.logAndCrasch("VoiceNoteHandiInfoClient: prepare()"
						+ voiceNote + " failed, " + e);
			}
		}

		private void stopPlaying() {
			// Callers reach this only with a player present: onClick while playing, onCompletion,
			// and closeMediaPlayer while playing.
			mPlayer.release();
			mPlayer = null;
			mIsPlaying = false;
			mDefaultButton.setImageResource(R.drawable.info_sound_play);
		}

		@Override
		public void onPause() {
			// Releases the player whether or not it is playing.
			closeMediaPlayer();
		}

		/**
		 * Nothing is restored here; a player is created again only on the next press.
		 */
		@Override
		public void onResume() {
		}
	}

	@Override
	public String getId() {
		return "com.melravel.info.voice";
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.voice_notes);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.voice_note);
	}

	@Override
	public Drawable getIconFor(InfoData infoData) {
		// Every info data gets the same generic icon.
		return getIcon();
	}

	@Override
	public View getViewFor(InfoData infoData,
			ActivityInstance activityInstance, Context context) {
		// The cast requires VoiceNoteInfoData; any other InfoData throws ClassCastException.
		return new VoiceNoteButton(context, (VoiceNoteInfoData) infoData);
	}

	@Override
	public InfoData upgradeFrom(BaseInfoItem oldInfoItem,
			long oldInfoItemVersion) {
		// The old version number is ignored; the old item's extra is treated as an absolute path
		// and stored in relative or URI form.
		VoiceNoteInfoData infoData = new VoiceNoteInfoData();
		infoData.setVoiceNote(PathHandler.absoluteToRelativeOrUri(oldInfoItem.getExtra()));
		return infoData;
	}

	/**
	 * Logs the missing path, then starts MessageView with the not-found text, no second value and
	 * an OK toolbar.
	 */
	private static void createMessageIntent(Context context, String voiceNoteName) {
		Logg.d("VoiceNoteHandiInfoClient: Couldn't find voicenote "
				+ voiceNoteName);
		Intent intent = new Intent(context, MessageView.class);
		intent.putExtra("messageViewData",
				new MessageView.MessageViewData(R.string.voice_note_not_found, null, MessageView.TOOLBAR_OK));
		context.startActivity(intent);
	}

	@Override
	public void createInfoData(HandiInfoCreateData createData) {
		Bundle extras = new Bundle();
		extras.putBoolean(INFO_EXTRA, true);
		// When editing, the existing data goes to NewVoiceInfoView; a new item starts at
		// VoiceNotesInfoList. Both get INFO_EXTRA set to true.
		if (createData.isEditingInfoData()) {
			extras.putSerializable(INFO_EXTRA_DATA,
					(VoiceNoteInfoData) createData.getInfoDataToEdit());
			createData.startActivityWithExtras(NewVoiceInfoView.class, extras);
		} else {
			createData.startActivityWithExtras(VoiceNotesInfoList.class, extras);
		}
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}
}
