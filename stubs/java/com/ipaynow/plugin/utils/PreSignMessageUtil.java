// Stand-in for the ipaynow payment SDK's order fields (com.ipaynow.plugin), which no registry serves:
// generatePreSignMessage joins the fields that are set as key=value pairs, in key order, with "&".
package com.ipaynow.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keys come out in TreeMap's String order, so appId is first and payChannelType last. Null and
 * empty fields are left out, and values are joined as given, with no URL encoding.
 */
public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderStartTime;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderTimeOut;
    public String notifyUrl;
    public String mhtCharset;
    public String mhtReserved;
    public String consumerId;
    public String consumerName;
    public String payChannelType;

    public String generatePreSignMessage() {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appId", appId);
        fields.put("mhtOrderStartTime", mhtOrderStartTime);
        fields.put("mhtOrderNo", mhtOrderNo);
        fields.put("mhtOrderName", mhtOrderName);
        fields.put("mhtOrderType", mhtOrderType);
        fields.put("mhtCurrencyType", mhtCurrencyType);
        fields.put("mhtOrderAmt", mhtOrderAmt);
        fields.put("mhtOrderDetail", mhtOrderDetail);
        fields.put("mhtOrderTimeOut", mhtOrderTimeOut);
        fields.put("notifyUrl", notifyUrl);
        fields.put("mhtCharset", mhtCharset);
        fields.put("mhtReserved", mhtReserved);
        fields.put("consumerId", consumerId);
        fields.put("consumerName", consumerName);
        fields.put("payChannelType", payChannelType);
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                if (message.length() > 0) {
                    message.append('&');
                }
                message.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return message.toString();
    }
}
