/*
 * Collects a web address for the info data passed under EDIT_WEB_ADDRESS_INFO by launching
 * TextInputView straight away. On OK, it writes the entered text into that object and returns it
 * through HandiInfoCreateData before finishing. Any other result finishes with RESULT_CANCELED.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.WebAddressInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;

public class WebAddressInfoView extends RootView{
    public static final String EDIT_WEB_ADDRESS_INFO = "se.melravel.handicalendar.info.EDIT_WEB_ADDRESS_INFO";
    /**
     * Request code that ties the TextInputView result back to onActivityResult.
     */
    private static final int ENTER_WEB_ADDRESS_INFO = 1;

	private WebAddressInfoData mWebAddressInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras().containsKey(EDIT_WEB_ADDRESS_INFO)) {
            mWebAddressInfoData = (WebAddressInfoData) getIntent().getSerializableExtra(EDIT_WEB_ADDRESS_INFO);
        }
        // The input screen is only launched on a fresh start. After recreation it is already open,
        // and its result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            openInputWebAddressView();
        }
    }

    private void openInputWebAddressView() {
        final Intent inputWebAddressIntent = new Intent(this, TextInputView.class);
        // Asks for a URI-style text keyboard that allows several lines; the flags are OR-ed into
        // one input type.
        inputWebAddressIntent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputWebAddressIntent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.link_info_input));
		
		// An existing address is prefilled so editing starts from the current value; a new, empty
		// entry opens a blank field.
		if (!StringsUtil.isNullOrEmpty(mWebAddressInfoData.getWebAddress())) {
			inputWebAddressIntent.putExtra("handiTextInputPreFilledText", mWebAddressInfoData.getWebAddress());
        }
        startActivityForResult(inputWebAddressIntent, ENTER_WEB_ADDRESS_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ENTER_WEB_ADDRESS_INFO) {
            if (resultCode == RESULT_OK) {
                String webAddress = data.getStringExtra("handiTextInputResult");
                mWebAddressInfoData.setWebAddress(webAddress);
                HandiInfoCreateData.setInfoDataAsResult(this, mWebAddressInfoData);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

}
