// Stand-in for the ipaynow payment SDK's merchant helpers (com.ipaynow.plugin), which no registry
// serves: UTF-8 URL encoding of the pre-sign message.
package com.ipaynow.plugin.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MerchantTools {

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
