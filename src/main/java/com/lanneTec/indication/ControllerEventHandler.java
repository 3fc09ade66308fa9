/*
 * Callback that receives a named controller event together with a Bundle of extras.
 */
package com.lanneTec.indication;

import android.os.Bundle;

//  interface ControllerEventHandler
public interface ControllerEventHandler
{
	void handleControllerEvent(String event, Bundle extras);
}
