package cn.smssdk;

/**
 * Stand-in for the SMS verification SDK's event callback (the SDK cannot be had here):
 * SMSSDK calls afterEvent with the event, RESULT_COMPLETE or an error code, and the data.
 */
public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
