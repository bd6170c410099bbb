/*
 * Joins a map of request parameters into a form string of key=value pairs separated by "&", with
 * each value URL-encoded as UTF-8. It also declares ResultCallback, which carries a result and a
 * status string.
 */
package com.lanmevik.aa.framework.base;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QueryStringBuilder {
    public interface ResultCallback<T> {
        void onResult(T t, String status);
    }

    /**
     * Needs at least one entry and no null key or value: the first pair seeds each buffer, and
     * toString is called on every key and value.
     */
    public String buildSignedQuery(HashMap<String, String> params) {
        StringBuffer signed = null;
        StringBuffer  raw= null;
        try {
            List<String> sortedList = null;
            // 赋值成表单串

            Iterator<Map.Entry<String, String>> itr = params.entrySet().iterator();
            sortedList = new ArrayList<String>();
            List<String> signedList = new ArrayList<String>();
            while (itr.hasNext()) {
                Map.Entry<String, String> element = itr.next();
                String key = element.getKey().toString();
                String value = element.getValue().toString();

                sortedList.add(key + "=" + value);

                if ("password".equals(key)) {
                    // For example, the value a b&c is encoded as a+b%26c.
                    signedList.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
                } else {
                    // 所有值都要转成UTF－8编码
                   signedList.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
                }

            }

            Collections.sort(sortedList, Collator.getInstance(Locale.US));

            raw = new StringBuffer(sortedList.get(0));
            // Each buffer starts with element 0 and the loop adds the rest after an "&", so the
            // string has no leading or trailing separator.
            signed = new StringBuffer(signedList.get(0));
            for (int i = 1; i < sortedList.size(); i++) {
                raw.append("&" + sortedList.get(i));
                signed.append("&" + signedList.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signed.toString();
    }

}
