/*
 * Sends one text message per call. send builds the address from the scheme, the number and an
 * optional port; a new thread then opens the connection, sends, closes and reports a code to
 * handleSmsResult. setScheme must come first, otherwise the address begins with the text null.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message on its own thread and reports to GameScreen.handleSmsResult: 0 sent, 1
 * refused by the user, 2 failed, -1 no recipient.
 */
public class SmsSender implements Runnable {

	private GameScreen screen;
	private String scheme;
	private String address, text;

	public SmsSender(GameScreen screen) {
		this.screen = screen;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * port, if not null, is added to the address as ":port".
	 */
	public void send(String number, String text, String port) {
		if (number == null || number.length() == 0) {
			screen.handleSmsResult(-1);
			return;
		}
		address = scheme + number + (port == null ? "" : ":" + port);
		this.text = text;
		// send returns at once. run reads address and text on the new thread, while the -1 report
		// happens on the caller's thread.
		new Thread(this).start();
	}

	public void run() {
		int result;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			result = 0;
		} catch (SecurityException e) {
			// SecurityException is caught ahead of the general catch so that a refusal is reported
			// apart from other failures.
			result = 1;
		} catch (Throwable e) {
			result = 2;
		}
		// The close is tried whatever happened, and its own failure is swallowed so the result is
		// still reported.
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
		}
		screen.handleSmsResult(result);
	}
}
