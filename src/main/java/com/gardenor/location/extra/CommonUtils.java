/*
 * Turns terminal ids into display data held in GlobalParams: a device-type label, the name from
 * GlobalParams.dict, the userterminalid from GlobalParams.terminalList and back, a gender value,
 * and an unread-message count from a ContentProvider. All of these read shared GlobalParams state,
 * so that state has to be filled before they are called.
 */
package com.gardenor.location.extra;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gardenor.ecare.extra.push.MainService;
import com.gardenor.location.extra.net.TerminalListResult;

public class CommonUtils
{
    /**
     * Type codes 1 to 4 get their own labels; any other code, including 0 or negative values,
     * keeps the generic default label.
     */
    public static String getMachineName(int type)
    {
        String name = "终端";
        switch (type)
        {
        case 1:
            name = "学生卡";
            break;
        case 2:
            name = "手表";
            break;
            
        case 3:
            name = "物流跟踪器";
            break;
        case 4:
            name = "宠物跟踪器";
            break;
        }

        return name;
    }

    public static String getName(String terminalid)
    {
        // Any exception, such as no dict entry for the id, yields an empty string, and when
        // currentAppIsIcare() is false the result is empty too; a stored name abc comes back as
        // "abc" with the quotes.
        try
        {
            String name = "";

            if (GlobalParams.currentAppIsIcare())
            {
                name = "\"" + GlobalParams.dict.get(terminalid).name + "\"";
            }

            return name;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String idToName(String terminalid)
    {
        try
        {
            String name = "";

            if (GlobalParams.currentAppIsIcare())
            {
                name = GlobalParams.dict.get(terminalid).name;
            }

            return name;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getUserTerminalId(String terminalid)
    {
        // Linear search by terminalid that returns the first match's userterminalid, or an empty
        // string if none matches; terminalList must not be null because the loop does not check
        // it.
        for (TerminalListResult item : GlobalParams.terminalList)
        {
            if (item.terminalid.equals(terminalid))
            {
                return item.userterminalid;
            }
        }
        return "";
    }

    public static int userterminalidToGender(String userterminalid)
    {
        String terminalid = null;
        for (TerminalListResult item : GlobalParams.terminalList)
        {
            if (item.userterminalid.equals(userterminalid))
            {
                terminalid = item.terminalid;
                break;
            }
        }

        // The gender is read from dict using the matched terminalid; 0 is returned when no
        // terminal carries this userterminalid.
        if (terminalid != null && GlobalParams.currentAppIsIcare())
        {
            return GlobalParams.dict.get(terminalid).gender;
        }
        return 0;
    }
    
    public static int getMsgCount(Context c, String curTerminalid, Uri uri)
    {
        // Counts rows with isread = 0 for the terminal id after MainService.parserId and the
        // current GlobalParams.userid; a null cursor gives 0, and the cursor is closed once
        // counted.
        Cursor unreadC = c
                .getContentResolver()
                .query(uri,
                        new String[] { "_id" },
                        "terminalid = ? and userid = ? and isread = 0",
                        new String[] { MainService.parserId(curTerminalid), GlobalParams.userid }, null);

        int totleUnRead = 0;
        if (unreadC != null)
        {
            totleUnRead = unreadC.getCount();
            unreadC.close();
        }

        return totleUnRead;
    }

}
