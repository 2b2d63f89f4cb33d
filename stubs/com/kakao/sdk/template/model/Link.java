// Stand-in for the Kakao SDK (com.kakao.sdk:v2-template), which no registry serves: the link of a template
// element.
package com.kakao.sdk.template.model;

import java.util.Map;

public class Link {

    private final String webUrl;
    private final String mobileWebUrl;
    private final Map<String, String> androidExecutionParams;
    private final Map<String, String> iosExecutionParams;

    public Link(String webUrl, String mobileWebUrl, Map<String, String> androidExecutionParams, Map<String, String> iosExecutionParams) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
        this.androidExecutionParams = androidExecutionParams;
        this.iosExecutionParams = iosExecutionParams;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
