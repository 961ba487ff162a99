// Stand-in for com.esafirm.imagepicker.model.Image (esafirm image picker library), which can't be
// had here: the picked image as the stand-in ImagePicker returns it.
package com.esafirm.imagepicker.model;

public class Image {
    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** Path of a local file that can be read directly. */
    public String getPath() {
        return path;
    }
}
