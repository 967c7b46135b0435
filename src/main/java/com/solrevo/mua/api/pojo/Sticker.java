package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A sticker or watermark ("mark") for the photo editor. source holds the image URLs (the first is
 * drawn), preview the thumbnail, and svg tells whether the source is an SVG file.
 */
public class Sticker implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> source;
    private String preview;
    private boolean svg;
    private boolean mark;

    public List<String> getSource() {
        return source;
    }

    public String getPreview() {
        return preview;
    }

    public boolean isSvg() {
        return svg;
    }

    public boolean isMark() {
        return mark;
    }

    public void setIsMark(boolean mark) {
        this.mark = mark;
    }
}
