// Stand-in for the Kakao SDK (com.kakao.sdk:v2-template), which no registry serves: a button of a template.
package com.kakao.sdk.template.model;

public class Button {

    private final String title;
    private final Link link;

    public Button(String title, Link link) {
        this.title = title;
        this.link = link;
    }
}
