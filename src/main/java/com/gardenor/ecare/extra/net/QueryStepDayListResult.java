/*
 * Carries the per-day step entries as StepItem objects in daylist.
 */
package com.gardenor.ecare.extra.net;

import java.util.List;

public class QueryStepDayListResult {
	public List<StepItem> daylist;
}
