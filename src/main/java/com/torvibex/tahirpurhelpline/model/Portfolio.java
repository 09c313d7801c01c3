package com.torvibex.tahirpurhelpline.model;

/**
 * One piece of an IT support service's work, stored under itSupport/{id}/portfolio: its name, the
 * link it opens and the URL of its logo.
 */
public class Portfolio {

    private String name;
    private String link;
    private String logo;

    public Portfolio() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
