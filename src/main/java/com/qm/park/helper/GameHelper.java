/*
 * Maps game type codes 5, 6 and 7 to a title string resource and a control icon drawable resource;
 * any other type gives 0, meaning no resource.
 */
package com.qm.park.helper;

import com.fennovo.qmpark.R;

public class GameHelper {
	public static int getTitleByType(int type) {
		int result = 0;
		switch (type) {
		case 5:
			result = R.string.fc_game_draw;
			break;
		case 6:
			result = R.string.fc_game_diff;
			break;
		case 7:
			result = R.string.fc_game_pin;
			break;
		}
		return result;
	}

	public static int getIconByType(int type) {
		int result = 0;
		switch (type) {
		case 5:
			result = R.drawable.fc_control_game_draw;
			break;
		case 6:
			result = R.drawable.fc_control_game_diff;
			break;
		case 7:
			result = R.drawable.fc_control_game_pin;
			break;
		}
		return result;
	}

}
