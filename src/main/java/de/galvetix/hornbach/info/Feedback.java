/*
 * Lists the feedback entries shown as the first child group of the info menu, each tied to a
 * string resource for its label.
 */
package de.galvetix.hornbach.info;

import android.content.Context;

import de.galvetix.hornbach.R;

public enum Feedback {
	EMPFEHLEN(R.string.empfehlen),
	BEWERTEN(R.string.bewerten);
	
	private int stringId; 
	
	private Feedback(int stringId){
		this.stringId = stringId;
	}

	public String getString(Context context) {
		return context.getString(stringId);
	}

	public int getStringId(){
		return stringId;
	}
}
