/*
 * Stand-in carrier for "sms://" addresses, found by MicroEmulator's Connector by this class name.
 * The game's messages are its billing, and this stand-in bills nothing: every send is refused,
 * so the game answers with its failure text and grants nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setPayloadText(String data) {
			}
		};
	}

	public void send(Message msg) throws IOException {
		throw new IOException("not delivered to " + address + ": no carrier bills this message");
	}

	public void close() {
	}
}
