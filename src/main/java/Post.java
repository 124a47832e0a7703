/*
 * Holds a post record with a sender Level, attachments and a time, and answers display questions
 * about it. Date text reads time as epoch milliseconds in GMT+7, while age text reads it as
 * elapsed milliseconds and picks the largest whole unit. Several predicates group type and
 * sender.type codes. The slot helpers map the sender's level to a slot-count tier.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Post {

    /**
     * Accepts sender types 0 through 15, inclusive.
     */
    public final boolean isValidRank()
    {
        if(sender.type >= 0 && sender.type <= 15)
            return true;
        else
            return false;
    }

    public final String getDateString()
    {
        // A non-positive time returns a fixed text instead of a date.
        if(time <= 0L)
            return "vĩnh viễn";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        calendar.setTime(new Date(time));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1. Minutes are not padded, so 9:05 prints as
        // 9h5'.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        return (new StringBuffer()).append(day).append("/").append(month).append("/").append(year).append(" ").append(hour).append("h").append(minute).append("'").toString();
    }

    public final String getTimeAgo()
    {
        if(time <= 0L)
            return "vĩnh viễn";

        // Checks units from largest to smallest (30-day months, weeks, days, hours, minutes) using
        // integer division. For example, 200000000 ms is 200000 s, which is under a week, so it
        // prints 2 days. Under 60 s the result is empty.
        if(time / 1000L >= 2592000L)
            return (new StringBuffer()).append(time / 1000L / 2592000L).append(" ").append(GameTextStrings.monthUnit).toString();
        if(time / 1000L >= 604800L)
            return (new StringBuffer()).append(time / 1000L / 604800L).append(" ").append(GameTextStrings.weekUnit).toString();
        if(time / 1000L >= 86400L)
            return (new StringBuffer()).append(time / 1000L / 86400L).append(" ").append(GameTextStrings.dayUnit).toString();
        if(time / 1000L >= 3600L)
            return (new StringBuffer()).append(time / 1000L / 3600L).append(" ").append(GameTextStrings.hourUnit).toString();
        if(time / 1000L >= 60L)
            return (new StringBuffer()).append(time / 1000L / 60L).append(" ").append(GameTextStrings.minuteUnit).toString();
        else
            return "";
    }


    public final boolean isTypeA()
    {
        if(type == 5 || type == 3 || type == 4)
            return true;
        else
            return false;
    }
    public final boolean isTypeB()
    {
        if(type == 20 || type == 21 || type == 22 || type == 23 || type == 24 || type == 25 || type == 26 || type == 27 || type == 28
            || type == 29 || type == 16 || type == 17 || type == 18 || type == 19 || type == 2 || type == 6 || type == 8)
            return true;
        else
            return false;
    }
    public final boolean isTypeC()
    {
        if(type == 7 || type == 9)
            return true;
        else
            return false;
    }
    public final boolean isTypeD()
    {
        if(type == 14)
            return true;
        else
            return false;
    }
    public final boolean isTypeE()
    {
        if(type == 15)
            return true;
        else
            return false;
    }


    /**
     * True only when slotCount equals the tier for the sender's level, the same tiers getSlotCount
     * returns. A level of 0 or below never matches.
     */
    public final boolean hasSlot()
    {
        if((sender.level > 0 && sender.level < 20) && slotCount == 4)
            return true;
        if((sender.level >= 20 && sender.level < 40) && slotCount == 8)
            return true;
        if((sender.level >= 40 && sender.level < 60) && slotCount == 12)
            return true;
        if((sender.level >= 60 && sender.level < 70) && slotCount == 14)
            return true;
        return (sender.level >= 70) && slotCount == 16;
    }

    public final int getSlotCount()
    {
        if(sender.level > 0 && sender.level < 20)
            return 4;
        if(sender.level >= 20 && sender.level < 40)
            return 8;
        if(sender.level >= 40 && sender.level < 60)
            return 12;
        // Reached for levels 60 and up, or 0 and below: 60 to 69 give 14 and everything else gives
        // 16. So level 65 yields 14 and level 0 yields 16.
        return (sender.level < 60 || sender.level >= 70) ? 16 : 14;
    }

    /**
     * Tests sender.type, not level, against 0, 2, 4, 6 and 8. Type 1 is covered by isLevelOne, and
     * odd types from 3 by isOddLevel.
     */
    public final boolean isEvenLevel()
    {
        if(sender.type == 0 || sender.type == 2 || sender.type == 4 || sender.type == 6 || sender.type == 8)
            return true;
        else
            return false;
    }

    public final boolean isOddLevel()
    {
        if(sender.type == 3 || sender.type == 5 || sender.type == 7 || sender.type == 9)
            return true;
        else
            return false;
    }

    public final boolean isLevelOne()
    {
        if(sender.type == 1)
            return true;
        else
            return false;
    }


    public int index;
    public Image icon;
    public boolean visible;
    public int type;
    public boolean read;

    public int ownerFlag;
    public Slots attachments;
    public Level sender;

    /**
     * Used as epoch milliseconds by getDateString and as elapsed milliseconds by getTimeAgo. When
     * it is non-positive, both return the same fixed text.
     */
    public long time;

    public int rank;
    public int score;
    public int replyCount;
    public Vector replies;
    public int oddness;
    public int parity;
    public int slotLevel;
    public int slotCount;
    public int visits;

    public int flags;
    public int pageCount;
}
