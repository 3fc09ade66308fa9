/*
 * Contract for a result page: view access, refresh, raw packet input.
 */
package com.lanneTec.indication.ResultPages;

import android.view.View;

public interface PageController {
	
	View getView();

	void update();
	
	void updateByResult(byte[] data);
		
}
