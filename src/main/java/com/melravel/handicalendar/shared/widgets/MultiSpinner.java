/*
 * A spinner that opens a multi-choice dialog instead of a dropdown and shows a one-line summary of
 * the checked items. The checked state lives in both the CheckListItem objects and a parallel
 * boolean array, and each checkbox click updates both. setItems must be called before the spinner
 * is clicked. Cancelling the dialog rebuilds the summary and passes the array to the listener.
 */
package com.melravel.handicalendar.shared.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.CheckListItem;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
	
	public interface MultiSpinnerListener {
		public void onItemsSelected(boolean[] selected);
	}

	private String defaultText;
	private List<CheckListItem>items;
	/**
	 * Same order and length as items; the dialog reads and displays this array.
	 */
	private boolean[] selected;
	private CharSequence[] names;
	private MultiSpinnerListener listener;
	private int titleResource;
	
	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The item and the array are kept in step so that both the summary and the listener see
		// the change.
		if (isChecked) {
			items.get(which).setChecked(true);
			selected[which] = true;
		}
		else {
			items.get(which).setChecked(false);
			selected[which] = false;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// refresh text on spinner
		String text = getSpinnerText();
		// The spinner's adapter holds only the summary string, so that is all the spinner shows.
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
		// Notify listener
		if (listener != null) {
			listener.onItemsSelected(selected);
		}
	}

	@Override
	public boolean performClick() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    // A title resource of 0 (the default) means no title.
	    if (titleResource > 0 ) {
	    	builder.setTitle(titleResource);
	    }
	    builder.setMultiChoiceItems(names, selected, this);

	    builder.setOnCancelListener(this);
	    builder.create().show();
	    return true;
	}
	
	public void setItems(List<CheckListItem> items, String allText) {
		setItems(items, allText, null);
	}

	public void setItems(List<CheckListItem> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
        this.defaultText = allText;
        this.listener = listener;

        // selection state taken from the items
        selected = new boolean[items.size()];

        // item names shown in the dialog
        names = new CharSequence[this.items.size()];

		// The initial state is copied from each item's checked flag.
		for (int i = 0; i < this.items.size(); ++i) {
			selected[i] = this.items.get(i).isChecked();
			names[i] = this.items.get(i).getText(getContext());
		}
		String text = getSpinnerText();
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
	}
	
	public List<CheckListItem> getSelectedItems() {
		List<CheckListItem> selectedItems = new ArrayList<CheckListItem>();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isChecked()) {
            	selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
	}

	public void setTitle(int resource) {
		this.titleResource = resource;
	}

	private String getSpinnerText() {
    	List<String> selectedStrings = new ArrayList<String>();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isChecked()) {
            	selectedStrings.add(items.get(i).getText(getContext()));
            }
        }

        String text = null;
        // No items checked shows defaultText, one shows its name, and two show both names. Three
        // or more show the first name and a count of the others, so four checked give the first
        // name and 3.
        if (selectedStrings.size() == 0) {
        	text = defaultText;
        }
        else if (selectedStrings.size() == 1) {
        	text = selectedStrings.get(0);
        } else if(selectedStrings.size() == 2) {
        	text = String.format(getContext().getString(R.string.two_reminders_selected), selectedStrings.get(0), selectedStrings.get(1));
		} else {
            text = String.format(getContext().getString(R.string.many_reminders_selected), selectedStrings.get(0), selectedStrings.size() - 1);
		}
        return text;
	}

}
