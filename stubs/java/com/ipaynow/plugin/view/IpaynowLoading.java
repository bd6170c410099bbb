// Stand-in for the ipaynow payment SDK's loading view (com.ipaynow.plugin), which no registry serves:
// the stand-in pays nothing and so shows nothing while paying.
package com.ipaynow.plugin.view;

public class IpaynowLoading {
}
