// Stand-in for the Kakao SDK (com.kakao.sdk:v2-template), which no registry serves: the kind of message
// template ShareClient.shareDefault takes.
package com.kakao.sdk.template.model;

public interface DefaultTemplate {
}
