/*
 * Sends a study-log record to the service on the shared thread pool, so the caller never waits.
 */
package com.qm.park.helper;

import com.qm.common.ManagerInterface;
import com.qm.park.service.NewParkService;

public class MultIntelStudyLogHelper {
	public static void submitLog(final int resType, final String resId, final int durtion,
			final boolean isComplete) {
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				// Completion is inverted into the status argument: complete sends 0 and incomplete
				// sends 1.
				NewParkService.addSY(resType, resId, isComplete ? 0 : 1, durtion);
			}
		});
	}
}
