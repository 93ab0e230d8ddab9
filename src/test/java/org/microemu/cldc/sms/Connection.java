package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' carrier: it takes the place of the stand-in in stubs/ on the tests' classpath and
 * refuses like it, but delivers as many of the next messages as a test sets in paid. It keeps
 * every message handed to it.
 */
public class Connection implements ClosedConnection, MessageConnection {
	public static int paid = 0;
	public static final Vector<String> sent = new Vector<String>();

	private String address;
	private String text;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setPayloadText(String data) {
				text = data;
			}
		};
	}

	public void send(Message msg) throws IOException {
		sent.add(address.substring("sms://".length()) + " | " + text);
		if (paid == 0) {
			throw new IOException("unpaid");
		}
		paid--;
	}

	public void close() {
	}
}
