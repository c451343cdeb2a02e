/*
 * Sends one text message to many phone numbers by normalizing each number, pairing it with the
 * message, and passing the pairs to a sender class named in the SMS configuration and loaded by
 * reflection.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.ServerException;

import java.io.IOException;

/**
 * SMS Notification message utility.
 */
public final class SmsUtils {
    
    private SmsUtils() {
        super();
    }
    
    /**
     * Implementations receive rows of [phone number, message] and need a public no-argument
     * constructor, since dispatch creates them by reflection.
     */
    public interface SmsSender {
        void sendSMS(SMSConfiguration smsConfiguration, String[][] destinations) throws IOException, ServerException;
    }

    private static String normalizePhone(SMSConfiguration smsConfiguration, String destNumber) {
        String destCountryCode = null;
        String destLocalNumber = null;
        // A leading "+" is dropped and the rest kept as is: "+33123" gives "33123"; otherwise a
        // single leading "0" is removed and the default country code prefixed, so with code 44
        // both "0123" and "123" give "44123".
        if (destNumber.startsWith("+")) {
            destCountryCode = destNumber.substring(1);
        } else {
            if (destNumber.startsWith("0")) {
                destLocalNumber = destNumber.substring(1);
            } else {
                destLocalNumber = destNumber;
            }
            String code = String.valueOf(smsConfiguration.getSmsDefaultCountryCode());
            destCountryCode = new StringBuilder(code).append(destLocalNumber).toString();
        }
        return destCountryCode;
    }

    public static void sendToAll(SMSConfiguration smsConfiguration, String[] destinationPhones, String message)
            throws ServerException {
        // Each row pairs one normalized number with the same message text.
        String[][] destinations = new String[destinationPhones.length][2];
        for (int i = 0; i < destinationPhones.length; ++i) {
            destinations[i][0] = normalizePhone(smsConfiguration, destinationPhones[i]);
            destinations[i][1] = message;
        }
        dispatch(smsConfiguration, destinations);
    }

    public static void dispatch(SMSConfiguration smsConfiguration, String[][] destinations) 
                                throws ServerException {
        String className = smsConfiguration.getImplementationClass();
        try {
            LogManager.logDebug("SMS: Implementation class: " + className);
            // A new sender instance is created on every call, so implementations keep no state
            // between dispatches.
            Class<?> clazz = Class.forName(className);
            SmsSender sms = (SmsSender) clazz.newInstance();
            sms.sendSMS(smsConfiguration, destinations);
        } catch (Exception ex) {
            LogManager.logError("Error sending SMS ", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public static void checkNumbers(String[] destinationPhones) throws Exception {
        return;
    }

}
