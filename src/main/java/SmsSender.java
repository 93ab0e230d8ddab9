/*
 * Sends one text message on a background thread and records the result as a status the canvas
 * shows. setSmsTarget stores the address and text, startSending runs run on a new thread, and run
 * reports success as status 3 and failure as 4, which updateSendState turns into wrapped hint
 * lines.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	/**
	 * Send status; values 2 and above also pick a text from GameConfig.statusMessages.
	 */
	private static int status = 0;

	
	private static String smsAddress = null;

	private static SudokuCanvas canvas = null;

	


	public static String gameCode = null;
	
	private static String smsMessage = null;
	
	public final static void setCanvas(SudokuCanvas cv)
	{
		canvas = cv;
	}

	/**
	 * Must be called before startSending; the number is given the sms scheme prefix.
	 */
	public static final synchronized void setSmsTarget(String number,String message) {
		smsAddress = "sms://" + number;
		smsMessage = message;
		System.out.println("[SMS] " + number + " | " + message);
	}

	public final static void updateSendState(int s) {
		if (null != canvas) {
			// Resets the canvas scroll so the new hint is shown from its top.
			canvas.scrollOffset = 0;
		}
		status = s;
		if(status >= 2){
			String hintText = GameConfig.statusMessages[status];
			SudokuCanvas.lines = GameUtils.wrapText(hintText, SudokuCanvas.panelWidth);
		}
	}

	public final static int getSendState() {
		return status;
	}

	public final static void resetSendState() {
		status = 0;
	}

	private static SmsSender instance = null;

	public static final void startSending() {
		if (instance == null) {
			instance = new SmsSender();
		}
		// Each call starts a new thread on the shared instance, and every thread sends to whatever
		// target is set when it runs.
		new Thread(instance).start();
	}

	public final void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(smsAddress);
			TextMessage mMessage = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			mMessage.setPayloadText(smsMessage);
			connection.send(mMessage);
			System.out.println("[SMS] SMS sent successfully :)");
			updateSendState(3);
			SudokuCanvas.setSoftKeys(0, -1);
		} catch (Exception e) {
			updateSendState(4);
			SudokuCanvas.setSoftKeys(0, -1);
		} finally {
			if (connection != null)
				try {
					connection.close();
				} catch (IOException e) {
					System.out.println("[SMS] Close SMS connection error caught!");
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Each row pairs a code with message text.
	 */
	public static final String[][] messageTable = {
		{"YXPM15", "score"},
		{"YXTJ00", "\u5f3a\u70c8\u63a8\u8350\u624b\u673a\u6e38\u620f\u300a\u7acb\u5373\u75af\u300b\u770b\u4f3c\u7b80\u5355\uff0c\u7acb\u5373\u8ba9\u4f60\u53d1\u75af\u3002\u8fdbhttp://wap.game.example\uff0c\u6216\u7b49\u4f1a\u6253\u5f00\u5e2e\u4f60\u7533\u8bf7\u7684\u94fe\u63a5\u4e0b\u8f7d\u3002\u6bd4\u6bd4\u8c01\u75af\uff1f"},
		{"YXZJ15", "ZJJ"},
		{"YXGK15", "LV"},
		{"YXJF15", "score"}
	};
}
