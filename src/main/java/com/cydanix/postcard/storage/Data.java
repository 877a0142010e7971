package com.cydanix.postcard.storage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats of the data the server sends.
 */
public class Data {
    /**
     * The server's date_create, e.g. "2014-05-20 18:30:00".
     */
    public static DateFormat decodeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
}
