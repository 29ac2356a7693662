// Stand-in for the Mob SMSSDK: EventHandler, subclassed by the app to hear how an SMS request ended.
package cn.smssdk;

public class EventHandler {
	/**
	 * Called on a background thread once per request.
	 *
	 * @param event  which request, e.g. {@link SMSSDK#EVENT_GET_VERIFICATION_CODE}
	 * @param result {@link SMSSDK#RESULT_COMPLETE} or {@link SMSSDK#RESULT_ERROR}
	 * @param data   null when complete, the Throwable that says what failed otherwise
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
