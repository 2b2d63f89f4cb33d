// Stand-in for the Kakao SDK (com.kakao.sdk:v2-template), which no registry serves: one item of a template.
package com.kakao.sdk.template.model;

public class Content {

    private final String title;
    private final String imageUrl;
    private final Link link;
    private final String description;

    public Content(String title, String imageUrl, Link link, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
