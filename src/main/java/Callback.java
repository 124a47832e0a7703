/*
 * Models a touchable on-screen button that dispatches an action id, and also carries static
 * helpers that keep byte arrays, strings and single bytes in record stores. A screen calls
 * handleTouch on each input pass to update the pressed look and detect a release inside the
 * bounds, then calls fire to dispatch. It calls draw to paint either a custom image or a narrow or
 * wide stock button, chosen by label width.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Callback
{
	/**
	 * Places the button at (x, y) with the size from BaseScreen.buttonWidth and buttonHeight,
	 * replacing the 50x36 default assigned just before.
	 */
	public Callback(String label, ScreenListener listener, int actionId, Object data, int x, int y)
	{
		this.x = 0;
		this.y = 0;
		width = 50;
		height = 36;
		textWidth = 0;
		pressed = false;
		this.label = label;
		this.actionId = actionId;
		this.listener = listener;
		this.data = null;
		this.x = x;
		this.y = y;
		width = BaseScreen.buttonWidth;
		height = BaseScreen.buttonHeight;
		normalImage = null;
		pressedImage = null;
	}

	public Callback(String label, ScreenListener listener, int actionId, Object data)
	{
		x = 0;
		y = 0;
		width = 50;
		height = 36;
		textWidth = 0;
		pressed = false;
		this.label = label;
		this.listener = listener;
		this.actionId = actionId;
		this.data = data;
	}

	public Callback(String label, int actionId, Object data)
	{
		x = 0;
		y = 0;
		width = 50;
		height = 36;
		textWidth = 0;
		pressed = false;
		this.label = label;
		this.actionId = actionId;
		this.data = data;
	}

	public Callback(String label, int actionId)
	{
		x = 0;
		y = 0;
		width = 50;
		height = 36;
		textWidth = 0;
		pressed = false;
		this.label = label;
		this.actionId = actionId;
	}

	/**
	 * With actionId forced to 0, fire never dispatches for this button; it only draws and reports
	 * touches.
	 */
	public Callback(String label, int ignoredId, int x, int y)
	{
		this.x = 0;
		this.y = 0;
		width = 50;
		height = 36;
		textWidth = 0;
		pressed = false;
		this.label = label;
		actionId = 0;
		this.x = x;
		this.y = y;
	}

	/**
	 * Dispatches only for positive ids. The button's own listener is used when set; otherwise the
	 * same id and data go to Layout's global performAction.
	 */
	public final void fire()
	{
		if (actionId > 0)
		{
			if (listener != null)
				listener.onAction(actionId, data);
			else
				Layout.getInstance().performAction(actionId, data);
		}
	}

	public final void draw(Graphics2 g)
	{
		if (image != null)
		{
			// A center anchor at half the image size puts the image's top-left corner exactly at
			// (x, y), matching where the stock buttons are drawn.
			g.drawImage(image, x + Graphics2.getImageWidth(image) / 2, y + Graphics2.getImageHeight(image) / 2, Colors.centerAnchor);
			return;
		}
		if (label != "")
		{
			textWidth = Font.buttonFont.getWidth(label);
		}
		// Labels narrower than 40 pixels fit the 50-pixel stock button, whose middle is x + 25;
		// wider labels use the wide image, with the text centered at x + 36.
		if (textWidth < 40)
		{
			if (!pressed)
				g.drawImage(Layout.buttonImage, x, y, 0);
			else
				g.drawImage(Layout.buttonPressedImage, x, y, 0);
			Font.buttonFont.drawString(g, label, x + 25, y + 6, 2);
		}
		else
		{
			if (!pressed)
				g.drawImage(Layout.wideButtonImage, x, y, 0);
			else
				g.drawImage(Layout.wideButtonPressedImage, x, y, 0);
			Font.buttonFont.drawString(g, label, x + 36, y + 6, 2);
		}
	}

	/**
	 * Pressed follows the pointer only while it is inside the bounds, so sliding off keeps the
	 * last state. The method returns true only when a held pointer is released inside, which the
	 * caller treats as a click.
	 */
	public final boolean handleTouch()
	{
		if (GameState.isPointerIn(x, y, width, height))
		{
			if (GameState.pointerDown)
				pressed = true;
			else
				pressed = false;
			if (GameState.pointerHeld && GameState.pointerReleased)
				return true;
		}
		return false;
	}

	public Callback()
	{
	}

	/**
	 * Each name maps to its own store, prefixed with vj. Record 1 is overwritten when present and
	 * added otherwise, so each store holds one value.
	 */
	public static void saveRecord(String name, byte data[])
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore((new StringBuffer()).append("vj").append(name).toString(), true);
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			// a failed write still closes the store it opened
			try { rs.closeRecordStore(); } catch (Exception e) { }
		}
	}

	public static byte[] loadRecord(String name)
	{
		RecordStore rs = null;
		try
		{
			// Opening without create makes a missing store throw, so the caller gets null.
			rs = RecordStore.openRecordStore((new StringBuffer()).append("vj").append(name).toString(), false);
			byte result[] = rs.getRecord(1);
			rs.closeRecordStore();
			return result;
		}
		catch (Exception ex)
		{
			// a store left empty by a failed write is closed again
			try { rs.closeRecordStore(); } catch (Exception e) { }
			return null;
		}
	}

	public static void saveByte(String record, int value)
	{
		try
		{
			saveRecord(record, new byte[] {(byte)value});
		}
		catch (Exception ex) { }
	}

	public static void saveString(String name, String value)
	{
		try
		{
			saveRecord(name, value.getBytes("UTF-8"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static String loadString(String name)
	{
		byte data[] = loadRecord(name);
		if (data == null)
			return null;
		try
		{
			return new String(data, "UTF-8");
		}
		catch (Exception ex)
		{
			return new String(data);
		}
	}

	/**
	 * Returns -1 when nothing is stored. The byte is read back signed, so a saved 200 comes back
	 * as -56.
	 */
	public static int loadByte(String name)
	{
		byte data[] = loadRecord(name);
		if (data == null)
			return -1;
		else
			return data[0];
	}

	public String label;
	public String options[];
	public int x;
	public int y;
	private int actionId;
	private int width;
	private int height;
	private ScreenListener listener;
	private int textWidth;
	private boolean pressed;
	private Image normalImage;
	private Image pressedImage;
	public Image image;
	private Object data;
}
