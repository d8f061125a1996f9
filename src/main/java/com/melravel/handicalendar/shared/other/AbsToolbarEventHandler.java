package com.melravel.handicalendar.shared.other;

import android.app.Activity;

import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.List;

/**
 * Routes toolbar clicks 0-5 to onTbBtn1..onTbBtn6. It holds up to six buttons, each stored at the
 * index given by its own button number.
 */
public abstract class AbsToolbarEventHandler implements Toolbar.OnToolbarClickListener {

	protected ToolbarButton[] mButtons;
	private Activity mActivity;
	protected Caption mCaption;
	private Toolbar mToolbar;
	private final static int MAX_NR_OF_BUTTONS = 6;

	abstract protected void onTbBtn1();
	abstract protected void onTbBtn2();
	abstract protected void onTbBtn3();
	abstract protected void onTbBtn4();
	abstract protected void onTbBtn5();
	abstract protected void onTbBtn6();
	abstract protected boolean isValidButtonToChange(ToolbarButton newBtn);

	public AbsToolbarEventHandler() {
		mButtons = new ToolbarButton[MAX_NR_OF_BUTTONS];
	}

	/**
	 * Adds eventhandling to a specific toolbar
	 * @param tb A Toolbar-view which should have its key-functions handled by this class
	 */
	public final void registerToolbar(Toolbar tb){
		mToolbar = tb;
		mToolbar.setOnClickListener(this);
	}

	public void setActivity(Activity activity){
		mActivity = activity;
	}

	public void registerCaption(Caption caption){
		mCaption = caption;
	}

	protected final void setToolbarButtons(List<ToolbarButton> buttons) {
		// Only the count is checked here. Each button's number must also lie in 0-5, or the array
		// store below throws ArrayIndexOutOfBoundsException.
		HandiAssert.isFalse(buttons.size() > MAX_NR_OF_BUTTONS, getClass().getSimpleName() + ": Too many toolbar buttons provided.");
		for(ToolbarButton tbBtn : buttons) {
			// A later button with the same number silently replaces an earlier one.
			mButtons[tbBtn.getBtnNr()] = tbBtn;
		}
	}

	/**
	 * Call after registerToolbar and setActivity; the assertion fails if either is still null.
	 */
	public void initialize(){
		HandiAssert.isTrue(invariant(), getClass().getSimpleName() + ": failed to initialize.");
		setupToolbar();
	}

	protected boolean invariant(){
		return (mToolbar != null && mActivity != null);
	}

	/**
	 * eventlistener for keyevents
	 * @param parent The toolbar being clicked
	 * @param btnNbr Index of the button starting at 0 and increasing from left to right
	 */
	@Override
	public final void onToolbarClick(Toolbar parent, int btnNbr){
		// Any index outside 0-5 is ignored.
		switch (btnNbr) {
		case 0:
			onTbBtn1();
			break;
		case 1:
			onTbBtn2();
			break;
		case 2:
			onTbBtn3();
			break;
		case 3:
			onTbBtn4();
			break;
		case 4:
			onTbBtn5();
			break;
		case 5:
			onTbBtn6();
			break;
		}
	}

	/**
	 * Changes which function a speciffic button has
	 *
	 * Note:
	 * This method has some restrictions depending on the sub-class.
	 * It fails an assertion if changing a button with
	 * restrictions.
	 * @param newBtn The new button
	 */
	public final void changeButton(ToolbarButton newBtn) {
		HandiAssert.isTrue(isValidButtonToChange(newBtn), getClass().getSimpleName() + ": This button is not allowed to change in this implementation");
		mButtons[newBtn.getBtnNr()] = newBtn;
		// Before registerToolbar, only mButtons changes; setupToolbar draws the button later.
		if(getToolbar() != null){
			getToolbar().addButton(newBtn.getBtnNr(), newBtn.getImageResource());
		}
	}

	private void setupToolbar(){
		// Six slots are requested only when index 5 holds a button. Otherwise the toolbar keeps
		// its own count.
		if(mButtons[5] != null){
			mToolbar.setNbrOfButtons(MAX_NR_OF_BUTTONS);
		}
		for(int i = 0; i < mButtons.length; i++){
			if(mButtons[i] != null){
				mToolbar.addButton(mButtons[i].getBtnNr(), mButtons[i].getImageResource());
				if(mButtons[i].isVisible() == false){
					//not visible
					mToolbar.setButtonVisibility(mButtons[i].getBtnNr(), false);
				}
			}
		}
	}

	protected final Toolbar getToolbar(){
		return mToolbar;
	}

	protected Activity getActivity() {
		return mActivity;
	}
}
