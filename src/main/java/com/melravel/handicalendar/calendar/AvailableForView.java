/*
 * Lets the user choose who may see a calendar activity (everyone, only themselves, or chosen
 * support persons) and returns that choice to the calling activity. onCreate asks
 * userSupportersHelper for supporters. Either callback then runs renderView, which seeds
 * currentState and the checklist from the intent extras and the supporter list in ConfigSettings.
 * Option clicks and checkbox changes both rebuild currentState, and saveAvailableFor packs it into
 * the result. While speech mode is on, clicks read items aloud instead of changing the choice.
 */
package com.melravel.handicalendar.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityAvailableFor;
import com.melravel.handicalendar.calendarbase.model.AvailableForType;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.data.CheckListAdapter;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.shared.widgets.SelectListWidget;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.whale2.UserSupportersHelper;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AvailableForView extends RootView implements UserSupportersHelper.UserSupportersHelperListener, ToggleSpeakListener {
    /**
     * The two PRE keys carry the caller's current secret flag and exemption string in. The two
     * RESULT keys carry the edited values back with RESULT_OK.
     */
    public static final String AVAILABLE_FOR_PRE_EXEMPTIONS = "preAvailableForExemptions";
    public static final String AVAILABLE_FOR_PRE_SECRET = "preAvailableForSecret";
    public static final String EXEMPTIONS_RESULT = "availableForExemptionsResult";
    public static final String SECRET_RESULT = "availableForSecretResult";

    private Caption mCaption;
    private boolean isSpeechActivated = false;
    private final TTSTimeout ttsTimeout = new TTSTimeout(this);
    private SelectListWidget availableForListWidget;
    private HandiScrollList supportPersonListWidget;
    /**
     * Replaced wholesale by createSupportPersonListItems. Position i must line up with row i of
     * checkListAdapter, which setSelectedSupportPersonsToCurrentState relies on when copying
     * checkbox states.
     */
    private ArrayList<CheckListItem> allSupportPersonListItems = new ArrayList<>();
    private CheckListAdapter checkListAdapter;

    private final UserSupportersHelper userSupportersHelper = new UserSupportersHelper(this);
    /**
     * Null until renderView runs, so saveAvailableFor ignores OK until the supporter fetch has
     * completed or failed.
     */
    private ActivityAvailableFor currentState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.available_for_view);
        mCaption = findViewById(R.id.caption);
        mCaption.setTitle(R.string.availablefor_caption);
        availableForListWidget = findViewById(R.id.select_list_widget);
        supportPersonListWidget = findViewById(R.id.supportPersonList);
        // The answer arrives through getUsersSupportersCompleted or getUsersSupportersFailed, and
        // the lists are only rendered there.
        userSupportersHelper.getUserRolesTo();
        // Button ids 0, 2 and 4 are the ones onToolbarClick switches on; id 4 is also removed and
        // re-added by toggleButton5. The speak button is passed the TTS preference, which defaults
        // to false when unset.
        mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
        mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);
    }

    private boolean showSpeakButton() {
        return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
    }

    /**
     * Removes the OK button (id 4) when isHidden is true and re-adds it otherwise. This keeps OK
     * unavailable while selected-support-persons mode has nobody ticked.
     */
    private void toggleButton5(boolean isHidden) {
        if (isHidden) {
            mToolbar.removeButton(4);
        } else {
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
        }
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int id) {
        switch (id) {
            case 2:
                toggleSpeak();
                break;
            case 0:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case 4:
                saveAvailableFor();
                break;
        }
    }

    private void renderAvailableForView(boolean hasSupportPersons) {
        List<ListItem> selectItems = new ArrayList<>();
        selectItems.add(new ListItem(
            R.string.availablefor_everyone,
                R.drawable.unlock,
                AvailableForType.EVERYONE.getValue()));
        selectItems.add(new ListItem(
                R.string.availablefor_only_me,
                R.drawable.lock,
                AvailableForType.ONLY_ME.getValue()));
        // The third option is offered only when renderView found at least one supporter.
        if (hasSupportPersons) {
            selectItems.add(new ListItem(
                    R.string.availablefor_selected_support_person,
                    R.drawable.selected,
                    AvailableForType.SELECTED_SUPPORT_PERSONS.getValue()));
        }
        availableForListWidget.addItems(selectItems);
        // Preselects the option matching the state that renderView built from the intent extras.
        availableForListWidget.setSelectedId(currentState.getType().getValue());
        availableForListWidget.registerSingleClickListener(this::onAvailableForItemSelected);
    }

    private void onAvailableForItemSelected(ListItem selectedItem) {
        // In speech mode a click only reads the item aloud, and the selection state is left
        // untouched.
        if (isSpeechActivated) {
            TextSpeaker.getInstance().speakText(selectedItem.getText(this));
            return;
        }

        final int itemId = selectedItem.getResultId();
        final boolean supportPersonsSelected;
        if (currentState.getType() == AvailableForType.SELECTED_SUPPORT_PERSONS) {
            supportPersonsSelected = true;
        } else {
            supportPersonsSelected = false;
        }
        boolean showSupportPersonList = supportPersonsSelected;

        // Clicking the selected-support-persons item toggles the visibility of the support person list
        if (itemId == AvailableForType.SELECTED_SUPPORT_PERSONS.getValue()) {
            // If the current type is already SELECTED_SUPPORT_PERSONS, a repeat click hides the
            // list; otherwise the click shows it. Either way the state is rebuilt from the ticked
            // rows.
            showSupportPersonList = !supportPersonsSelected;
            setCurrentState(AvailableForType.SELECTED_SUPPORT_PERSONS);
        } else if (itemId == AvailableForType.ONLY_ME.getValue()) {
            // Picking everyone or only me discards earlier ticks by rebuilding every supporter row
            // unticked.
            createSupportPersonListItems(Collections.emptyList());
            setCurrentState(AvailableForType.ONLY_ME);
            showSupportPersonList = false;
        } else if (itemId == AvailableForType.EVERYONE.getValue()) {
            createSupportPersonListItems(Collections.emptyList());
            setCurrentState(AvailableForType.EVERYONE);
            showSupportPersonList = false;
        }
        // INVISIBLE hides the list but keeps its layout space, unlike GONE.
        supportPersonListWidget.setVisibility(showSupportPersonList ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCurrentState(AvailableForType type) {
        switch (type) {
            case ONLY_ME:
                // ONLY_ME is stored as secret with no exemptions, while the default branch
                // (EVERYONE) is stored as not secret. Both branches re-enable OK.
                currentState = new ActivityAvailableFor(true, Collections.emptyList());
                toggleButton5(false);
                break;
            case SELECTED_SUPPORT_PERSONS:
                setSelectedSupportPersonsToCurrentState();
                break;
            default:
                currentState = new ActivityAvailableFor(false, Collections.emptyList());
                toggleButton5(false);
                break;
        }
    }

    /**
     * Copies each checkbox state from the adapter into the items, collects the ids of ticked rows
     * and stores them as a secret state. Example: with supporters 7 and 9 and only 9 ticked, this
     * gives ActivityAvailableFor(true, [9]) and OK stays. With nothing ticked, OK is removed. It
     * also runs on every checkbox change through the adapter's listener.
     */
    private void setSelectedSupportPersonsToCurrentState() {
        List<Integer> secretExemptions = new ArrayList<>();
        for (int i = 0; i < allSupportPersonListItems.size(); i++) {
            allSupportPersonListItems.get(i).setChecked(checkListAdapter.isChecked(i));
            boolean itemIsChecked = allSupportPersonListItems.get(i).isChecked();
            if (itemIsChecked) {
                secretExemptions.add(allSupportPersonListItems.get(i).getResultId());
            }
        }

        currentState = new ActivityAvailableFor(true, secretExemptions);
        toggleButton5(currentState.getSecretExemptionsAsList().isEmpty());
    }

    /**
     * In speech mode OK is only spoken. Otherwise the secret flag and the exemptions as a
     * comma-separated string go back with RESULT_OK.
     */
    private void saveAvailableFor() {
        if (isSpeechActivated) {
            TextSpeaker.getInstance().speakText(getString(R.string.ok));
            return;
        }
        if (currentState == null) {
            return;
        }
        Intent availableForResult = new Intent();
        availableForResult.putExtra(SECRET_RESULT, currentState.isSecret());
        availableForResult.putExtra(EXEMPTIONS_RESULT, currentState.getSecretExemptionsAsCommaSeparated());

        setResult(Activity.RESULT_OK, availableForResult);
        finish();
    }

    /**
     * Runs from both supporter callbacks, so a failed fetch still renders, using whatever
     * supporter list ConfigSettings holds at that moment.
     */
    private void renderView() {
        String preExemptions = getIntent().getStringExtra(AVAILABLE_FOR_PRE_EXEMPTIONS);
        boolean preSecret = getIntent().getBooleanExtra(AVAILABLE_FOR_PRE_SECRET, false);
        List<Integer> secretExemptions = ActivityAvailableFor.transformSecretExemptions(preExemptions);

        createSupportPersonListItems(secretExemptions);
        currentState = new ActivityAvailableFor(preSecret, secretExemptions);
        supportPersonListWidget.setAdapter(getAdapter());
        supportPersonListWidget.setVisibility(currentState.getType() == AvailableForType.SELECTED_SUPPORT_PERSONS ? View.VISIBLE : View.INVISIBLE);
        // Rows react here only in speech mode, where they read their title aloud. Ticking is
        // handled by the adapter's check listener.
        supportPersonListWidget.setOnSingleClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view, long id, int position) {
                if (isSpeechActivated) {
                    ListItem itemView = allSupportPersonListItems.get(position);
                    TextSpeaker.getInstance().speakText(itemView.getTitleString());
                }
            }
        });
        renderAvailableForView(allSupportPersonListItems.size() > 0);
    }

    /**
     * Builds one checklist row per supporter, ticked when its id is in secretExemptions. An empty
     * list gives all rows unticked.
     */
    private void createSupportPersonListItems(List<Integer> secretExemptions) {
        UserSupporter[] userSupporters = ConfigSettings.WHALE_USER_SUPPORTERS.get();
        allSupportPersonListItems = new ArrayList<>();
        Arrays.stream(userSupporters).forEach(userSupporter -> {
            boolean isChecked = secretExemptions.contains(userSupporter.getId());
            allSupportPersonListItems.add(new CheckListItem(
                    userSupporter.getName(),
                    userSupporter.getId(),
                    isChecked));
        });
    }

    /**
     * Created on the first call only. Later calls return the same adapter, which keeps the list it
     * was built with.
     */
    private BaseAdapter getAdapter() {
        if (checkListAdapter == null) {
            checkListAdapter = new CheckListAdapter(this, allSupportPersonListItems);
            checkListAdapter.setOnCheckChangeListener(this::setSelectedSupportPersonsToCurrentState);
        }
        return checkListAdapter;
    }

    @Override
    public void getUsersSupportersFailed() {
        Logg.d("Failed to fetch user supporters from whale");
        renderView();
    }

    @Override
    public void getUsersSupportersCompleted() {
        renderView();
    }

    @Override
    public void toggleSpeak() {
        // Mirrors the flag into the caption and the option widget, and starts or stops ttsTimeout
        // along with the speak icon.
        isSpeechActivated = !isSpeechActivated;
        mCaption.setIsSpeakSelected(isSpeechActivated);
        availableForListWidget.isSpeechActivated = isSpeechActivated;
        if (isSpeechActivated) {
            mToolbar.changeIcon(2, R.drawable.btn_tts_pressed);
            ttsTimeout.start();
        } else {
            mToolbar.changeIcon(2, R.drawable.btn_tts_active);
            ttsTimeout.stop();
        }
    }
}
