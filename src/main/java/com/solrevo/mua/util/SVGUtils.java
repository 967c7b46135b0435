/*
 * Loads AndroidSVG documents from app assets or from the file system. Each loader prints and
 * swallows parse and I/O errors, so it returns null on failure. svg2Drawable builds on the asset
 * loader: it can override the document size, then renders the document to a Picture wrapped in a
 * PictureDrawable.
 */
package com.solrevo.mua.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SVGUtils {

    /**
     * svgPath is relative to the assets directory. Null comes back when the asset is missing or
     * does not parse.
     */
    public static SVG getSvg(Context context, String svgPath) {
        SVG svg = null;
        try {
            svg = SVG.getFromAsset(context.getAssets(), svgPath);
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return svg;
    }

    /**
     * Decodes an SVG from a file resource.
     */
    public static SVG decodeFile(File f) {
        SVG svg = null;
        try {
            InputStream fileInputStream = new FileInputStream(f);
            svg = SVG.getFromInputStream(fileInputStream);
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return svg;
    }

    /**
     * Reads svgPath as a file-system path rather than an asset, and returns null on a read or
     * parse failure.
     */
    public static SVG getSvgFromFile(Context context, String svgPath) {
        SVG svg = null;
        try {
            InputStream fileInputStream = new FileInputStream(svgPath);
            svg = SVG.getFromInputStream(fileInputStream);
        } catch (SVGParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return svg;
    }

    /**
     * @param svgPath   path in assets dir
     * @param height 0:not change  and not px
     */
    public static Drawable svg2Drawable(Context context, String svgPath, int height, int width) {
        SVG svg = SVGUtils.getSvg(context, svgPath);
        // A zero height or width keeps the value from the SVG. Non-zero values are set on the
        // document before it is rendered.
        if (height != 0)
            svg.setDocumentHeight(height);
        if (width != 0)
            svg.setDocumentWidth(width);
        // The PictureDrawable draws the recorded Picture at the document's resulting size.
        Drawable drawable = new PictureDrawable(svg.renderToPicture());
        return drawable;
    }
}
