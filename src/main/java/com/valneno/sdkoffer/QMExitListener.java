package com.valneno.sdkoffer;

/**
 * Handed in by the caller: called when the user confirms the exit.
 */
public interface QMExitListener {
	/**
	 * This takes no arguments: the confirmation is the only event reported.
	 */
	public void onExit();
}
