/*
 * Holds an item id, count and title, plus a position and hit flag used as a mob target. Its static
 * helpers read length-prefixed byte blocks, replace substrings, and format numbers and durations.
 * Two more helpers hand SMS sending and URL opening to the MIDlet.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;


public class Hotspot
{
	public short itemId;
	public short count;
	public String title;
	public boolean selected = false;
	// Position and hit flag when a mob uses this as its target node
	public int x;
	public int y;
	public boolean triggered;
	public Hotspot(String title, short itemId, short count)
	{
		this.itemId = itemId;
		this.count = count;
		this.title = title;
	}

	public Hotspot()
	{
	}

	/**
	 * Reads an int length prefix, then exactly that many bytes. Any failure is printed and turns
	 * into null.
	 */
	public static byte[] readBytes(Message source)
	{
		try
		{
			int length = source.reader().readInt();
			return readLength(source.reader(), length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] readBytes(DataInputStream dis)
	{
		try
		{
			int length = dis.readInt();
			return readLength(dis, length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies in chunks of at most 1024 bytes because read may return fewer bytes than asked. A
	 * negative length, or a stream that ends early, throws, and the callers turn that into null.
	 * For example, a length of 2500 takes at least three reads.
	 */
	private static byte[] readLength(InputStream in, int length) throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid length: " + length);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 1024));
		byte[] buffer = new byte[Math.min(length, 1024)];
		int remaining = length;
		while (remaining > 0)
		{
			int n = in.read(buffer, 0, Math.min(remaining, buffer.length));
			if (n < 0)
				throw new EOFException();
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Replaces every occurrence, continuing from the tail after each match so inserted text is
	 * never scanned again.
	 */
	public static String replace(String s, String before, String after)
	{
		StringBuffer answer = new StringBuffer();
		int i = 0;
		while ((i = s.indexOf(before)) != -1)
		{
			answer.append(s.substring(0, i) + after);
			s = s.substring(i + before.length());
		}
		answer.append(s);
		return answer.toString();
	}

	/**
	 * Counts positions from the right and puts a dot before every third digit, so 1234567 becomes
	 * 1.234.567.
	 */
	public static String formatNumber(String str)
	{
		String result = "";
		for (int i = str.length() - 1; i >= 0; i--)
			if ((str.length() - 1 - i) % 3 == 0 && str.length() - 1 - i > 0)
				result = str.charAt(i) + "." + result;
			else
				result = str.charAt(i) + result;

		return result;
	}

	public static void sendSms(String content, short number)
	{
		// Both result callbacks go to GameState as their listener, with actions 88827 and 88828.
		GameMidlet.sendSms(content, "sms://" + number, new Callback("", GameState.getInstance(), 88827, null),
			new Callback("", GameState.getInstance(), 88828, null));
	}

	public static void downloadGame(String url)
	{
		try
		{
			GameMidlet.midlet.platformRequest(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("NinjaUtil.downloadGame()");
		}
		finally
		{
			// Runs in finally, so the MIDlet exits whether or not the platform request succeeded.
			GameMidlet.midlet.notifyDestroyed();
		}
	}

	/**
	 * Shows days and hours when there is at least a day, hours and minutes when there is at least
	 * an hour, and zero-padded mm:ss otherwise. For example, 90061 gives 1d1h, 3725 gives 1h2' and
	 * 65 gives 01:05.
	 */
	public static String formatTime(int second)
	{
		int minute = 0;
		if (second >= 60)
		{
			minute = second / 60;
			second %= 60;
		}
		int hour = 0;
		if (minute >= 60)
		{
			hour = minute / 60;
			minute %= 60;
		}
		int day = 0;
		if (hour >= 24)
		{
			day = hour / 24;
			hour %= 24;
		}
		String string = "";
		if (day > 0)
		{
			string += day;
			string += "d";
			string += hour;
			string += "h";
		}
		else if (hour > 0)
		{
			string += hour;
			string += "h";
			string += minute;
			string += "'";
		}
		else
		{
			if (minute > 9)
				string += minute;
			else
				string += "0" + minute;
			string += ":";
			if (second > 9)
				string += second;
			else
				string += "0" + second;
		}
		return string;
	}
}
