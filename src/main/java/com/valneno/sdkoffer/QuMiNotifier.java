package com.valneno.sdkoffer;

/**
 * Handed in by the caller: receives the point balance from QmOs and the offer wall.
 */
public interface QuMiNotifier {
	/**
	 * Which overload is called, and with what, is up to the sender.
	 */
	public void getUpdatePoints(int pointTotal);

	public void getUpdatePoints(int pointSum, int vcType);

	/**
	 * Receives a message text in place of a balance.
	 */
	public void getUpdatePointsFailed(String error);
}
