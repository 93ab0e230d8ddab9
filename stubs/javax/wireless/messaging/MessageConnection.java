/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: the members the game
 * calls, and nothing more. It runs from the emulator's classpath, beside the game's jar.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
