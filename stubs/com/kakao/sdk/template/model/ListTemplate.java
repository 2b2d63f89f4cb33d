// Stand-in for the Kakao SDK (com.kakao.sdk:v2-template), which no registry serves: the list message
// template (a header, its items and buttons).
package com.kakao.sdk.template.model;

import java.util.List;

public class ListTemplate implements DefaultTemplate {

    private final String headerTitle;
    private final Link headerLink;
    private final List<Content> contents;
    private final List<Button> buttons;

    public ListTemplate(String headerTitle, Link headerLink, List<Content> contents, List<Button> buttons) {
        this.headerTitle = headerTitle;
        this.headerLink = headerLink;
        this.contents = contents;
        this.buttons = buttons;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public Link getHeaderLink() {
        return headerLink;
    }

    public List<Content> getContents() {
        return contents;
    }
}
