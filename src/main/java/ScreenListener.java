/**
 * Receives the action id and data passed from a fired Callback.
 */
public interface ScreenListener
{
	public abstract void onAction(int action, Object data);
}
