package com.elvalio.itelmobiledialer.signalling;

/**
 * The SIP provider's settings that the recharge requests read.
 */
public final class SIPProvider {
	/**
	 * Created once with the class and shared by every caller, so a changed flag stays for the
	 * whole process.
	 */
	private static final SIPProvider instance = new SIPProvider();

	/** Whether a card recharge sends the card serial with the card number. */
	public boolean isVoucherPassRequired = true;

	/**
	 * @return The one SIPProvider instance
	 */
	public static SIPProvider getInstance() {
		return instance;
	}
}
