package com.mm.societyguard.utilities;

import java.util.regex.Pattern;

/**
 * The e-mail address pattern that the login and profile screens match whole.
 */
public class EmailValidator {

    public static Pattern pattern = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
}
