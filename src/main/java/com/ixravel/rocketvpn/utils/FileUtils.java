package com.ixravel.rocketvpn.utils;

import android.net.Uri;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File name and type helpers for the web store page cache.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The last segment of the URL's path, without query or fragment, so it has no path separator
     * and can go to openFileOutput: "https://host/css/store.css?v=2" gives "store.css". A URL with
     * no file name gives "index.html".
     */
    public static String extractFileNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            return "index.html";
        }
        // Segments come back percent-decoded, so ".../a%2Fb" yields "a/b". Replacing separators
        // gives "a_b", a single file name.
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * The text after the last dot, lower-cased; "" when the name has none.
     */
    public static String extractFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // "file." gives "", and ".htaccess" gives "htaccess" (dot at index 0).
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        // Locale.US lower-casing makes "PNG" match "png" in the switch under any default locale.
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The MIME type and the text encoding to serve a file with that extension. Text types are
     * UTF-8; binary types have a null encoding. Unknown extensions are application/octet-stream.
     */
    public static Pair<String, String> getMimeTypeEncodingPair(String extension) {
        String mimeType;
        // extension must not be null: a switch on a null String throws NullPointerException.
        switch (extension) {
            case "html":
            case "htm":
                mimeType = "text/html";
                break;
            case "css":
                mimeType = "text/css";
                break;
            case "js":
                mimeType = "application/javascript";
                break;
            case "json":
                mimeType = "application/json";
                break;
            case "svg":
                mimeType = "image/svg+xml";
                break;
            case "png":
                mimeType = "image/png";
                break;
            case "jpg":
            case "jpeg":
                mimeType = "image/jpeg";
                break;
            case "gif":
                mimeType = "image/gif";
                break;
            case "woff":
                mimeType = "font/woff";
                break;
            case "woff2":
                mimeType = "font/woff2";
                break;
            case "ttf":
                mimeType = "font/ttf";
                break;
            default:
                // Any other extension falls back to the platform's table.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
        }

        // SVG is XML text, so it is read as UTF-8. Images and fonts get a null encoding.
        boolean isText = mimeType.startsWith("text/") || mimeType.equals("application/javascript")
                || mimeType.equals("application/json") || mimeType.equals("image/svg+xml");
        return new Pair<>(mimeType, isText ? "UTF-8" : null);
    }
}
