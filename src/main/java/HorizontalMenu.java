/*
 * Shows a row of labelled cells above the soft-key bar and fires the chosen cell's Callback,
 * picked by keys or touch. setItems lays out the cells and resets scrolling. handleInput runs each
 * frame: it moves the selection, the target offset scrollX and the drawn offset displayScrollX,
 * and arms cooldown. animate eases the drawn offset toward the target and decays flings; when
 * cooldown runs out it closes the menu and fires the selection, while paint draws the strip. The
 * scroll fields are static, so every instance shares them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class HorizontalMenu
{

	public static Image[] images = new Image[4];

	private Vector items;
	public int selected;

	private int startX;
	private int baseY;

	private int itemWidth;
	private int itemHeight;
	/**
	 * Target offset, always clamped to 0..maxScrollX; displayScrollX may overshoot while dragging
	 * and is what paint uses.
	 */
	private static int scrollX;
	private static int displayScrollX;
	private static int maxScrollX;
	private int currentY;
	private static int bounceOffset;
	
	private boolean closeHidden;
	private int viewWidth;

	private int dragFrames;
	private int dragStartX;
	/**
	 * Last three pointer x values, newest at index 0, used for drag deltas and fling speed.
	 */
	private int[] touchHistory = new int[3];
	private boolean dragging;
	private boolean wasFlinging;

	private Callback selectButton = new Callback("Chọn", 0);
	private Callback closeButton = new Callback("Đóng", 0, GameState.screenWidth - 51, GameState.screenHeight - BaseScreen.softKeyHeight + 1);

	public boolean active;
	// Cleared before a server login is started from the menu
	public boolean connecting;

	/**
	 * Frames left before animate closes the menu and fires the selection.
	 */
	private int cooldown;

	/**
	 * Fling speed in scroll pixels per frame times 100.
	 */
	private int flingVelocity;
	private int scrollDelta;
	/**
	 * Low four bits of easing movement carried between frames.
	 */
	private int scrollFraction;

	public final void showItems(Vector itemList, int ignored)
	{
		setItems(itemList);
		closeHidden = true;
	}

	/**
	 * An empty list returns early, keeping the previous items and active state.
	 */
	public final void setItems(Vector itemList)
	{
		closeHidden = false;
		Popup.current = null;
		Notification.reset();
		if (itemList.size() == 0)
		{
			return;
		}
		items = itemList;
		itemHeight = itemWidth = 60;
		for (int i = 0; i < itemList.size(); i++)
		{
			Callback item = (Callback) itemList.elementAt(i);
			// Labels wider than 52 pixels are wrapped into options, which paint draws instead of
			// the label.
			if (Font.defaultFont.getWidth(item.label) > itemWidth - 8)
			{
				item.options = Font.defaultFont.wrapToArray(item.label, itemWidth - 8);
			}
		}
		// Centres the strip: 3 items on a 240 screen give (240-180)/2=30, while 5 items give -30,
		// clamped to 1 so the strip scrolls instead.
		startX = (GameState.screenWidth - items.size() * itemWidth) / 2;
		if (startX <= 0)
		{
			startX = 1;
		}
		baseY = GameState.screenHeight - itemHeight - (BaseScreen.softKeyHeight + 1);
		if (GameState.touchMode)
		{
			baseY -= 3;
		}
		currentY = baseY;
		active = true;
		selected = 0;
		// With 5 items on a 240 screen this is 300-240=60.
		if ((maxScrollX = items.size() * itemWidth - GameState.screenWidth) < 0)
		{
			maxScrollX = 0;
		}
		displayScrollX = scrollX = 0;
		bounceOffset = 50;
		viewWidth = itemList.size() * itemWidth - 1;
		if (viewWidth > GameState.screenWidth - 2)
		{
			viewWidth = GameState.screenWidth - 2;
		}
		if (GameState.touchMode)
		{
			// In touch mode nothing is highlighted until a tap.
			selected = -1;
		}
	}

	public final void handleInput()
	{
		if (!active)
			return;

		int selectionMoved = 0;
		// Keys 2/4 step left and keys 8/6 step right, both wrapping; keys 5/12 arm a two-frame
		// cooldown that fires the current selection.
		if (GameState.keysDown[2] || GameState.keysDown[4])
		{
			selectionMoved = 1;
			if (--selected < 0)
			{
				selected = items.size() - 1;
			}
		}
		else if (GameState.keysDown[8] || GameState.keysDown[6])
		{
			selectionMoved = 1;
			if (++selected > items.size() - 1)
			{
				selected = 0;
			}
		}
		else if (GameState.keysDown[5] || GameState.keysDown[12])
		{
			cooldown = 2;
		}
		else if (!closeHidden && (GameState.keysDown[13] || BaseScreen.isPressed(closeButton)))
		{
			active = false;
			if (GameCharacter.getInstance().npcTarget != null && GameCharacter.getInstance().npcTarget.menu != null)
			{
				GameCharacter.getInstance().npcTarget.menu = null;
			}
		}

		if (selectionMoved != 0)
		{
			// Puts the selected cell's right edge at mid-screen: selected 3 on a 240 screen gives
			// 240-120=120, clamped to maxScrollX.
			if ((scrollX = selected * itemWidth + itemWidth - GameState.screenWidth / 2) > maxScrollX)
			{
				scrollX = maxScrollX;
			}
			if (scrollX < 0)
			{
				scrollX = 0;
			}
			// At either end the drawn offset jumps instead of easing, so a wrap does not sweep
			// across the whole strip.
			if (selected == items.size() - 1 || selected == 0)
			{
				displayScrollX = scrollX;
			}
		}

		// A release outside the strip while not dragging closes the menu.
		if (!closeHidden && GameState.pointerReleased && !GameState.isPointerIn(startX, baseY, viewWidth, itemHeight) && !dragging)
		{
			dragStartX = dragFrames = 0;
			dragging = false;
			active = false;
			GameState.pointerReleased = false;
			return;
		}

		if (GameState.pointerDown)
		{
			if (!dragging && GameState.isPointerIn(startX, baseY, viewWidth, itemHeight))
			{
				// Filling the history with the current x makes the first delta zero. A press
				// during a fling stops it, and wasFlinging keeps this touch from selecting.
				int index = 0;
				while (index < touchHistory.length)
				{
					touchHistory[index++] = GameState.pointerX;
				}
				dragStartX = GameState.pointerX;
				dragging = true;
				wasFlinging = flingVelocity != 0;
				flingVelocity = 0;
			}
			else if (dragging)
			{
				// a long press without movement selects the item under the pointer
				if (++dragFrames > 5 && dragStartX == GameState.pointerX && !wasFlinging)
				{
					// Moving dragStartX far off stops this from repeating and makes the release
					// tap test fail.
					dragStartX = -1000;
					selected = (scrollX + GameState.pointerX - startX) / itemWidth;
				}
				int delta;
				if ((delta = GameState.pointerX - touchHistory[0]) != 0 && selected != -1)
				{
					selected = -1;
				}
				for (int j = touchHistory.length - 1; j > 0; j--)
				{
					touchHistory[j] = touchHistory[j - 1];
				}
				touchHistory[0] = GameState.pointerX;
				if ((scrollX -= delta) < 0)
				{
					scrollX = 0;
				}
				if (scrollX > maxScrollX)
				{
					scrollX = maxScrollX;
				}
				// Beyond the bounds the drawn offset follows at half speed, while scrollX stays
				// clamped so animate pulls it back.
				if (displayScrollX < 0 || displayScrollX > maxScrollX)
				{
					delta /= 2;
				}
				displayScrollX -= delta;
			}
		}
		if (GameState.pointerReleased && dragging)
		{
			int lastStep = GameState.pointerX - touchHistory[0];
			int flingStep;
			GameState.pointerReleased = false;
			// A short tap within 20 pixels selects the cell under the pointer. The cooldown delays
			// fire() by ten frames so the highlight is drawn first.
			if (MathUtil.abs(lastStep) < 20 && MathUtil.abs(GameState.pointerX - dragStartX) < 20 && !wasFlinging)
			{
				flingVelocity = 0;
				scrollX = displayScrollX;
				dragStartX = -1000;
				// For example scrollX 60, pointer 100 and startX 1 give 159/60=2.
				selected = (scrollX + GameState.pointerX - startX) / itemWidth;
				// Past the last item, as over a strip pulled beyond its end, nothing is chosen.
				if (selected >= items.size())
				{
					selected = -1;
				}
				dragFrames = 0;
				cooldown = 10;
			}
			else if (selected != -1 && dragFrames > 5)
			{
				dragFrames = 0;
				// A long-press selection fires on the next frame.
				cooldown = 1;
			}
			else if (selected == -1 && !wasFlinging)
			{
				if (displayScrollX < 0)
				{
					// A strip released past an end has its target snapped to that bound.
					scrollX = 0;
				}
				else if (displayScrollX > maxScrollX)
				{
					scrollX = maxScrollX;
				}
				else
				{
					// The sum equals pointerX minus touchHistory[2]. Beyond ±10 it is capped at
					// 10, otherwise no fling, so -flingStep*100 gives ±1000, opposite to the
					// finger's motion.
					if ((flingStep = GameState.pointerX - touchHistory[0] + (touchHistory[0] - touchHistory[1]) + (touchHistory[1] - touchHistory[2])) > 10)
					{
						flingStep = 10;
					}
					else if (flingStep < -10)
					{
						flingStep = -10;
					}
					else
					{
						flingStep = 0;
					}
					flingVelocity = -flingStep * 100;
				}
			}
			dragFrames = 0;
			dragging = false;
			GameState.pointerReleased = false;
		}
		// Clears keys and pointer so each press is handled once.
		GameState.resetKeys();
		GameState.resetPointer();
	}

	public final void paint(Graphics2 g)
	{
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(-1000, -1000, 2000, 2000);
		GameState.ui.paintFrame(startX, currentY, viewWidth, itemHeight, g);
		// Clips inside the frame and shifts by the drawn offset so the cells scroll under it.
		g.setClip(startX + 1, currentY + 1, viewWidth - 2, itemHeight - 2);
		g.translate(-displayScrollX, 0);
		for (int i = 0; i < items.size(); i++)
		{
			if (i == selected)
			{
				g.setColor(Ui.highlightColor);
				g.fillRect(startX + i * itemWidth + 1, currentY + 1, itemWidth - 3, itemHeight - 2);
			}
			String[] labels;
			if ((labels = ((Callback) items.elementAt(i)).options) == null)
			{
				labels = new String[]
				{ ((Callback) items.elementAt(i)).label };
			}
			// Centres the lines at 14 pixels each: two lines give (60-28)/2+1=17.
			int y = currentY + (itemHeight - labels.length * 14) / 2 + 1;
			for (int j = 0; j < labels.length; j++)
			{
				Font.defaultFont.drawString(g, labels[j], startX + i * itemWidth + itemWidth / 2, y + j * 14, 2);
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(-1000, -1000, 2000, 2000);
		GameState.ui.paintFrameBorder(startX, currentY, viewWidth, itemHeight, g);
		GameState.ui.paintCommandBar(g);
		Callback closeOrNull;
		closeOrNull = closeHidden ? null : closeButton;
		if (!GameState.touchMode)
		{
			// Without touch mode a select command is shown; the close command appears only when
			// not hidden.
			GameState.ui.paintCommands(g, selectButton, null, closeOrNull);
		}
		else
		{
			GameState.ui.paintCommands(g, null, null, closeOrNull);
		}
	}

	public final void animate()
	{
		if (flingVelocity != 0 && !dragging)
		{
			// At a bound displayScrollX is not copied, so easing brings it to the clamped target.
			if ((scrollX += flingVelocity / 100) < 0)
			{
				scrollX = 0;
			}
			else if (scrollX > maxScrollX)
			{
				scrollX = maxScrollX;
			}
			else
			{
				displayScrollX = scrollX;
			}
			// Decays by 10% per frame, from 1000 to 900 to 810, stopping under 1 pixel per frame.
			flingVelocity = flingVelocity * 9 / 10;
			if (flingVelocity < 100 && flingVelocity > -100)
			{
				flingVelocity = 0;
			}
		}
		// ease the drawn offset towards the target scroll position (fixed point, 4 fractional bits)
		if (displayScrollX != scrollX && !dragging)
		{
			// Moves a quarter of the gap per frame in sixteenths: a gap of 20 adds 80, moving 5
			// pixels and keeping the remainder.
			scrollDelta = scrollX - displayScrollX << 2;
			scrollFraction += scrollDelta;
			displayScrollX += scrollFraction >> 4;
			scrollFraction &= 15;
		}
		if (currentY > baseY)
		{
			int step;
			// Slides the strip up by half the remaining gap, at least one pixel.
			if ((step = currentY - baseY >> 1) <= 0)
			{
				step = 1;
			}
			currentY -= step;
		}
		if (bounceOffset != 0 && (bounceOffset >>= 1) < 0)
		{
			bounceOffset = 0;
		}
		if (cooldown > 0 && --cooldown == 0)
		{
			active = false;
			Callback callback;
			// A selection of -1 closes the menu without firing anything.
			if (selected >= 0 && (callback = (Callback) items.elementAt(selected)) != null)
			{
				callback.fire();
			}
		}
	}
}
