/*
 * Shows a list of alarmed activity instances, each drawn with an alarm style that includes the
 * date, and keeps a disabled flag per position that greys out the title. setList must run first:
 * it stores the list, builds the flag table with every position enabled and notifies observers;
 * the disable and enable calls then change those flags by list position.
 */
package com.melravel.handicalendar.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.util.ImageLoader;
import com.melravel.handicalendar.util.ActivityStyle;
import com.melravel.handicalendar.util.AlarmActivityStyle;
import com.melravel.handicalendar.util.CategoryUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class AlarmActivityAdapter extends BackgroundSelectedBaseAdapter {

	private Context mContext;
	private List<ActivityInstance> mAlarms;
    private ActivityStyle mActivityStyle;
    /**
     * Maps list position to disabled; it stays null until setList fills it, and each setList
     * rebuilds it with all false, so flags never carry over to a new list.
     */
    private Hashtable<Integer, Boolean> mDisabledAlarms = null;

	public AlarmActivityAdapter(Context context) {
		super(context);
		mContext = context;
        mActivityStyle = new AlarmActivityStyle().setImageLoader(new ImageLoader(context));
	}
	
	@Override
	protected int getViewBackgroundResource(int position, boolean pressed) {
		// A position outside the list leaves this null, and that null is what CategoryUtil
		// receives to pick the background.
		ActivityInstance actInst = null;
		if(position >= 0 && position < mAlarms.size())
		    actInst = mAlarms.get(position);
		
		if (pressed)
			return CategoryUtil.getPressedBackroundResourceForActivity(actInst);
		else
			return CategoryUtil.getUnpressedBackroundResourceForActivity(actInst);
	}

	@Override
	public View getBaseView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = View.inflate(mContext, R.layout.activity_list_item, null);
		else
			view = convertView;

		// The colour is set on both branches because convertView may be a recycled row still grey
		// from another position.
		if (isDisabledAlarm(position))
		    ((TextView) view.findViewById(R.id.title)).setTextColor(Color.GRAY);
		else
		    ((TextView) view.findViewById(R.id.title)).setTextColor(Color.BLACK);

		mActivityStyle.setView(view).setShowDate(true).fillFromActivityInstance(mAlarms.get(position));
		return view;
	}
	
	private boolean isDisabledAlarm(int position) {
        // A position with no entry counts as enabled; containsKey runs first so get never unboxes
        // a missing value.
        return mDisabledAlarms.containsKey(position) && mDisabledAlarms.get(position);
    }

    @Override
	public int getCount() {
		if(mAlarms != null)
			return mAlarms.size();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return mAlarms.get(position);
	}

	@Override
	public boolean isEmpty() {
		return (mAlarms==null || mAlarms.isEmpty());
	}

	public void setList(List<ActivityInstance> alarms) {
		mAlarms = alarms;
        mDisabledAlarms = new Hashtable<>();
        for (int i = 0; i < mAlarms.size(); i++) {
            mDisabledAlarms.put(i, false);
        }

        updateObservers();
	}
	
	public void enableAlarmsFor(int position) {
        // Only positions already in the table change, so a position past the list never gains an
        // entry; unlike disableAlarmForActivity, this does not call updateObservers.
        if (mDisabledAlarms != null && mDisabledAlarms.containsKey(position)) {
            mDisabledAlarms.put(position, false);
        }
    }
	
	public void disableAlarmForActivity(int position) {
		mDisabledAlarms.put(position, true);
		updateObservers();
	}
	
	public void enableAllAlarms() {
		if (mDisabledAlarms != null) { // null until setList has been called
			Set<Integer> positions = mDisabledAlarms.keySet();
			for (Integer integer : positions) {
				enableAlarmsFor(integer);
			}
		}
	}
	
	@Override
	public void updateObservers() {
		super.updateObservers();
	}
}
