/*
 * Builds a time-based code string from a secret and a user context, and separately checks a
 * supplied open-report code against the database configuration. generateCode turns the current
 * time into a period counter since a fixed base date. buildCode combines that counter with the day
 * of month and the weights of both strings into a digit string. encodeDigits splits the digits
 * into four groups by position, and shuffleParts joins them in one of ten randomly chosen orders.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class SecurityCodeGenerator
{
    private static Date baseDate = null;
    private static final int seedA = 9928;
    private static final int seedB = 91061;
    private static final long seedC = 79;

    private SecurityCodeGenerator()
    {
    }

    static
    {
        try
        {
            // If parsing fails, baseDate stays null and the error is only logged.
            baseDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").parse("2001-01-01-00-00-00-000");
        }
        catch (Exception exe)
        {
            exe.printStackTrace();
            LogManager.logError("SecurityManager", exe);
        }
    }

    public static String generateCode(String openCode, String userContext, long period)
    {
        Calendar now = GregorianCalendar.getInstance();
        // Elapsed milliseconds since the base date are divided by period and rounded, so the
        // counter keeps one value for about period milliseconds and every call within that window
        // uses it.
        long dateTime = Math.round(((double) (now.getTime().getTime() - baseDate.getTime())) / period);
        int daysFromMonth = now.get(Calendar.DAY_OF_MONTH);
        String plain = buildCode(dateTime, daysFromMonth, openCode, userContext);

        return encodeDigits(plain);
    }

    /**
     * Compares the supplied code with the database's configured code through the shared equality
     * helper; a null or empty supplied code returns false without any comparison.
     */
    public static boolean checkOpenReportSecurity(String databaseName, String openReportSecurityCode, String reportName, String userContext, long interval)
    {
        SMDDatabaseConfiguration cacheConfig = SMDConfiguration.getInstance().getDatabase(databaseName);

        // check if empty now cause we can't compare
        if (Utils.checkNullEmpty(openReportSecurityCode))
        {
            return false;
        }
        else // be warned this is not case friendly must be same string
        {
            return Utils.checkEqualsIgnoreNull(cacheConfig.getOpenReportSecurityCode(), openReportSecurityCode);
        }
    }

    private static String buildCode(long dateTime, int daysFromBaseMonth, String openReportSecurityCode, String userContext)
    {
        int sumOfTime = 0;
        String dateTimeString = String.valueOf(dateTime);

        // Keeps the last five digits, so dateTime must have at least five digits or substring
        // throws.
        String minimisedDateTime = dateTimeString.substring(dateTimeString.length() - 5);
        StringBuffer timeDigits = new StringBuffer();

        // Walks those digits from the end, so they are appended in reverse and summed; for
        // example, 34567 gives 76543 and a sum of 25.
        for (int i = 0; i < minimisedDateTime.length(); i++)
        {
            String digit = minimisedDateTime.substring(minimisedDateTime.length() - i - 1, minimisedDateTime.length() - i);
            sumOfTime += Integer.parseInt(digit);
            timeDigits.append(digit);
        }

        String finalCode = (seedC - daysFromBaseMonth) + timeDigits.toString();
        // Each key weight is subtracted from a seed, and the digit sum is subtracted in one term
        // and added in the other; both numbers are appended as decimal text with no separator.
        finalCode = finalCode + (seedA - keyWeight(openReportSecurityCode) - sumOfTime) + (seedB - keyWeight(userContext) + sumOfTime);

        return finalCode;
    }

    private static String encodeDigits(String code)
    {
        StringBuffer firstPos = new StringBuffer();
        StringBuffer secondPos = new StringBuffer();
        StringBuffer thirdPos = new StringBuffer();
        StringBuffer fourthPos = new StringBuffer();

        // Positions are grouped by index modulo 4; at remainder 2 the digits at i and i+1 are read
        // together, so the digit at i+1 also lands in the fourth group.
        for (int i = 0; i < code.length(); i++)
        {
            if (i % 4 == 0)
            {
                firstPos.append(code.substring(i, i + 1));
            }
            else if (i % 4 == 1)
            {
                secondPos.append(code.substring(i, i + 1));
            }
            else if (i % 4 == 2)
            {
                // create a 2 digit string of the hex representation for the two digits.
                int codeInt = Integer.parseInt(code.substring(i, i + 2));

                // Two decimal digits give 0 to 99, whose hex form is one or two characters and is
                // padded to two; for example, 42 becomes 2a and 07 becomes 07.
                thirdPos.append(Integer.toHexString(codeInt).length() < 2 ? "0" + Integer.toHexString(codeInt) : Integer.toHexString(codeInt));
            }
            else if (i % 4 == 3)
            {
                fourthPos.append(code.substring(i, i + 1));
            }
        }

        return shuffleParts(firstPos.toString(), secondPos.toString(), thirdPos.toString(), fourthPos.toString());
    }

    private static int randomInt(int max)
    {
        // Rounding a value in [0, max) yields results from 0 to max inclusive.
        return (int) Math.round(Math.random() * max);
    }

    private static String shuffleParts(String firstPos, String secondPos, String thirdPos, String fourthPos)
    {
        // The ordering digit leads the result, and a second random digit is placed before the last
        // group; 0 to 8 each pick their own order and 9 falls to the final branch.
        int choice = randomInt(9);

        if (choice == 0)
        {
            return choice + firstPos + thirdPos + fourthPos + randomInt(9) + secondPos;
        }
        else if (choice == 1)
        {
            return choice + firstPos + secondPos + thirdPos + randomInt(9) + fourthPos;
        }
        else if (choice == 2)
        {
            return choice + secondPos + fourthPos + thirdPos + randomInt(9) + firstPos;
        }
        else if (choice == 3)
        {
            return choice + secondPos + thirdPos + firstPos + randomInt(9) + fourthPos;
        }
        else if (choice == 4)
        {
            return choice + fourthPos + firstPos + thirdPos + randomInt(9) + secondPos;
        }
        else if (choice == 5)
        {
            return choice + fourthPos + thirdPos + secondPos + randomInt(9) + firstPos;
        }
        else if (choice == 6)
        {
            return choice + thirdPos + firstPos + secondPos + randomInt(9) + fourthPos;
        }
        else if (choice == 7)
        {
            return choice + thirdPos + firstPos + fourthPos + randomInt(9) + secondPos;
        }
        else if (choice == 8)
        {
            return choice + thirdPos + secondPos + firstPos + randomInt(9) + fourthPos;
        }
        else
        {
            return choice + thirdPos + secondPos + fourthPos + randomInt(9) + firstPos;
        }
    }

    private static int keyWeight(String key)
    {
        int weight = 0;

        // A null key weighs 99, while an empty key weighs 0.
        if (key == null)
        {
            return 99;
        }

        // always use uppercase
        String str = key.toUpperCase();

        // Each character adds a fixed amount for the set it belongs to, and digits also add their
        // own value; characters in no set add nothing, so "a1" becomes "A1" and weighs 49 plus 24,
        // which is 73.
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);

            if ("0123".indexOf(c) != -1)
            {
                weight += 23 + (Integer.parseInt("" + c));
            }
            else if ("456".indexOf(c) != -1)
            {
                weight += 34 + (Integer.parseInt("" + c));
            }
            else if ("789".indexOf(c) != -1)
            {
                weight += 12 + (Integer.parseInt("" + c));
            }
            else if ("ASDFGHJKL".indexOf(c) != -1)
            {
                weight += 49;
            }
            else if ("ZXCVBNM_-".indexOf(c) != -1)
            {
                weight += 23;
            }
            else if ("QWERTYUIOP".indexOf(c) != -1)
            {
                weight += 38;
            }
            else if (".".indexOf(c) != -1)
            {
                weight += 53;
            }
            // ignore all other characters
        }
        return weight;
    }

    public static void main(String[] args)
    {
    }
}
