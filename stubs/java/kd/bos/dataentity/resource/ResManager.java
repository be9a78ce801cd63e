/*
 * Stand-in for the host platform: resource texts; it gives the default text itself, formatted when args are given.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String group, Object... args) {
        return args.length > 0 ? MessageFormat.format(text, args) : text;
    }

    public static LocaleString getLocaleString(String text, String key, String group) {
        return new LocaleString(text);
    }
}
