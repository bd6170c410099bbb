// Stand-in for the ipaynow payment SDK's result receiver (com.ipaynow.plugin), which no registry
// serves: the app implements it to hear the stand-in IpaynowPlugin's answer.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
