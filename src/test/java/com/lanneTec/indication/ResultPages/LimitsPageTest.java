/*
 * Checks the limits page of the indication screen. A profile with both control limits on its U1
 * parameter is stored and selected, and the instrument is started connected. The pager is then
 * moved to the limits page and one result frame is sent. The first row of the control table must
 * show each reading with its distance to both limits. A negative distance and its reading must be
 * painted 0xff660000, and every other cell black.
 */
package com.lanneTec.indication.ResultPages;

import static com.lanneTec.indication.ResultPages.AdcProcessResultTest.adc;
import static com.lanneTec.indication.ResultPages.AdcProcessResultTest.values;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.indication.ResultPages.CustomeViews.ControlValueView;
import com.lanneTec.settings.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitsPageTest {

	@Test
	public void controlledValueShowsBothMarginsAndBrokenLimitsInDarkRed() {
		Profile p = new Profile();
		p.name = "Контроль";
		Profile.Parameter u = p.getParam(Profile.MP_U1);
		u.setFlag(Profile.Parameter.FLG_CTL_MIN, true);
		u.setFlag(Profile.Parameter.FLG_CTL_MAX, true);
		// The asserted margins show that true sets the upper limit (230) and false the lower one
		// (210). For the reading 205, column 1 holds 205 - 210 = -5 and column 2 holds 230 - 205 =
		// 25.
		u.setCtlValue(230, true);
		u.setCtlValue(210, false);
		MeasurementPageTest.select(p);
		Instrument inst = new Instrument();
		inst.startConnected();
		((ViewPager) inst.activity.findViewById(R.id.pager)).setCurrentItem(1);
		inst.send(0x42, adc(values(50f, 220f, 205f, 235f)));
		ControlValueView vv = (ControlValueView) MeasurementPageTest.row(inst.activity, R.id.indication_control_paramsFtable, 0);
		String[][] texts = {{"220.00", "10.000", "10.000"}, {"205.00", "-5.0000", "25.000"}, {"235.00", "25.000", "-5.0000"}};
		// Only the reading and the margin it broke are coloured 0xff660000. The margin on the
		// other side, still positive, stays 0xff000000.
		int[][] bg = {{0xff000000, 0xff000000, 0xff000000}, {0xff660000, 0xff660000, 0xff000000}, {0xff660000, 0xff000000, 0xff660000}};
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++) {
				assertEquals(texts[r][c], vv.getRow(r).getCell(c).value);
				assertEquals(bg[r][c], vv.getRow(r).getCell(c).valBgColor);
			}
	}
}
