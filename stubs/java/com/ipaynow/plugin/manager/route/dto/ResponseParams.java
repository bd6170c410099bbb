// Stand-in for the ipaynow payment SDK's result (com.ipaynow.plugin), which no registry serves:
// respCode "00" paid, "01" failed, "02" cancelled, "03" unknown; errorCode and respMsg say why.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
