/*
 * Adapts a TimerInfoData to the BaseTimerLocalSortable interface under type "basetimer". Name,
 * duration and icon are read from and written straight to the wrapped object, so changes made
 * through the sortable show up in the object that getTimerInfoData returns.
 */
package com.melravel.handicalendar.info;

import com.melravel.handicalendar.calendarbase.info.data.TimerInfoData;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.timer.BaseTimerLocalSortable;

public class BaseTimerWrapper extends BaseTimerLocalSortable {

	private static final long serialVersionUID = 7047788473683928849L;
	private TimerInfoData mData;
	
	public BaseTimerWrapper(TimerInfoData data){
		super.setType("basetimer");
		mData = data;
	}
	
	@Override
	public String getName() {
		return mData.getName();
	}
	@Override
	public long getDuration() {
		return mData.getDuration();
	}
	@Override
	public LocalSortable setName(String name) {
		mData.setName(name);
		return this;
	}
	@Override
	public void setDuration(long duration) {
		mData.setDuration(duration);
	}
	@Override
	public String getIcon() {
		return mData.getIconUri();
	}
	@Override
	public void setIcon(String icon) {
		mData.setIconUri(icon);
	}
	
	@Override
	public int getHashCodeForItemSpecificData() {
		// Only icon and duration go into the item-specific hash; the name is left out.
		return createHashCode(mData.getIconUri(), mData.getDuration());
	}
	
	public TimerInfoData getTimerInfoData(){
		return mData;
	}
	
}
