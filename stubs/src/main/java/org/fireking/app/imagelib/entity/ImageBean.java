// Stand-in for the image picker library's ImageBean: one picked picture, by its file path
// (stored as JSON with Gson).
package org.fireking.app.imagelib.entity;

public class ImageBean {
    public String path;
}
