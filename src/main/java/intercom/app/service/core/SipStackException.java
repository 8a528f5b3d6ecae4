/*
 * Checked failure of SipStackHelper; among the methods shown, only start throws it.
 */
package intercom.app.service.core;

public class SipStackException extends Exception {

	public SipStackException(String message) {
		super(message);
	}
}
