/*
 * Lists base timers for arranging in settings, with an option to add a new one. Adding and editing
 * both open AddTimerWizard with the base-timer flag set.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.data.BaseTimerAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.ArrangeLocalSortableItemView;

public class BaseTimerSettingsView extends ArrangeLocalSortableItemView {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        
    init(new BaseTimerAdapter(this), "basetimer");
    
    confAddNewItemOption(R.string.new_base_timer, R.drawable.basetimers_icn);
    confSetListType(AbsLocalSortableItemList.ListType.List);
  }
 
  @Override
  protected Intent getEditItemIntent(LocalSortable item) {
    // The edit intent is built the same way as the add intent and puts no reference to the chosen
    // item.
    return createEditIntent();
  }
  
  @Override
  protected Intent getAddItemIntent() {
    return createEditIntent();
  }

  private Intent createEditIntent() {
    Intent intent = new Intent(this, AddTimerWizard.class);
    // This flag tells AddTimerWizard to work in base-timer mode.
    intent.putExtra("handiIsTimeBaseActivityWizard", true);
    
    return intent;
  }
  
}
