/*
 * Contract for replacing the centre screen and stepping back through a history of shown screens.
 */
package com.smart.player.client.myinterface;

import android.support.v4.app.Fragment;

public interface IScreenService {
	
	public void clear();
	
	public boolean goBack();
	
	public boolean show(Fragment mFragment);
	
	public boolean show(Fragment mFragment, boolean isAddHistoryList);
	
}
