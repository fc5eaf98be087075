package com.gardenor.ecare.extra.net;

import java.util.List;

public class QueryStepHourListResult {
	/**
	 * Each entry is a StepItem, the same type the day list uses.
	 */
	public List<StepItem> hourlist;
}
