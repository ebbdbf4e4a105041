package com.deepe.core.image;

/**
 * Stand-in for the image library's request: the URL of the image to load.
 */
public class ImageRequest {

    private final String url;

    private ImageRequest(String url) {
        this.url = url;
    }

    public static ImageRequest fromUrl(String url) {
        return new ImageRequest(url);
    }

    public String getUrl() {
        return url;
    }
}
