/*
 * Lists the entries of the info menu's second child group. Each constant's string resource gives
 * both its label and its child id.
 */
package de.galvetix.hornbach.info;

import android.content.Context;

import de.galvetix.hornbach.R;

public enum Informationen {

	IMPRESSUM(R.string.impressum),
	DATENSCHUTZ(R.string.datenschutz),
	AGB(R.string.agb);

	private int stringId; 

	private Informationen(int stringId){
		this.stringId = stringId;
	}

	public String getString(Context context) {
		return context.getString(stringId);
	}

	public int getStringId(){
		return stringId;
	}
}
