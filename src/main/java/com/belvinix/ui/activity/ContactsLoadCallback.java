package com.belvinix.ui.activity;

import com.belvinix.AndroidUtilities;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;

/**
 * Result callback for a contacts request
 * Posts the response to the UI thread
 */
class ContactsLoadCallback implements ResultCallback {

	final ContactsScreen screen;
	final int userId;

	ContactsLoadCallback(ContactsScreen screen, int userId) {
		this.screen = screen;
		this.userId = userId;
	}

	@Override
	public void onResult(TlObject response, StatusNotice error) {
		AndroidUtilities.runOnUIThread(new LoadContactsTask(this, error, response));
	}
}
