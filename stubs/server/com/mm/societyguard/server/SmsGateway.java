/*
 * Part of the server stand-in (stubs/server) for the society's back end, which can't be had:
 * the SMS / e-mail gateway. Each request gets a new random six-digit code; the message is printed
 * on the server's console as the gateway would send it ("... code is: 123456", the form the app's
 * SMS reader parses), and a test can read the last code sent to an address through
 * SocietyServer.getLastOtp.
 */
package com.mm.societyguard.server;

import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SmsGateway {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final PrintStream console;

    public SmsGateway(PrintStream console) {
        this.console = console;
    }

    /**
     * Makes a new code, "sends" "<text>: <code>" to the mobile number or e-mail address, and
     * answers the code.
     */
    public synchronized String sendCode(String to, String text) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        lastCodes.put(addressKey(to), code);
        String channel = to != null && to.contains("@") ? "E-mail" : "SMS";
        console.println("[" + channel + " to " + to + "] " + text + ": " + code);
        return code;
    }

    /**
     * The last code sent to this mobile number (any formatting; the last ten digits count) or
     * e-mail address (any case); null when none was sent.
     */
    public synchronized String getLastCode(String to) {
        return lastCodes.get(addressKey(to));
    }

    /**
     * E-mail addresses in lower case; mobile numbers as their last ten digits.
     */
    static String addressKey(String address) {
        if (address == null) {
            return "";
        }
        String trimmed = address.trim();
        if (trimmed.contains("@")) {
            return trimmed.toLowerCase(Locale.US);
        }
        String digits = trimmed.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return trimmed.toLowerCase(Locale.US);
        }
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }
}
