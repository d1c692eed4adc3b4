/*
 * Carries one HTML string, fixed at construction, for readers to fetch.
 */
package com.zenrera.evropa.network.eventbus;

public class HtmlContainer {
    private String html;

    public HtmlContainer(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
