/*
 * Declares one no-argument callback, loadDataComplete, that returns nothing.
 */
package com.gardenor.ecare.extra.push;

public interface RefreshListener {
	void loadDataComplete();
}
