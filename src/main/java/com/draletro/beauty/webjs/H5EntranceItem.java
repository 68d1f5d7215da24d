/*
 * Mutable value object for one H5 entrance: the image to show, the URL to open, a project tag sent
 * with reports, and a weight. WebJsBridge builds these from config JSON and for the survey entry.
 */
package com.draletro.beauty.webjs;

public class H5EntranceItem {

    private String imageUrl;
    private String jumpUrl;
    private String project;
    /**
     * Weight is only stored and returned here. The survey entry uses 0, and other entries take it
     * from the weight key.
     */
    private int weight;

    public H5EntranceItem(String imageUrl, String jumpUrl, String project, int weight) {
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.project = project;
        this.weight = weight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
