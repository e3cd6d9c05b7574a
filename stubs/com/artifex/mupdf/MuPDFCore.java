/*
 * Plain stand-in for com.artifex.mupdf.MuPDFCore (the MuPDF renderer, a native engine that can't be had):
 * it opens the PDF file and reports how many pages it has, read from the file's page objects. It renders
 * nothing.
 */
package com.artifex.mupdf;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final String path;
    private final int pages;

    public MuPDFCore(Context context, String path) throws Exception {
        this.path = path;
        byte[] data = read(new File(path));
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new Exception("not a PDF file: " + path);
        }
        int n = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            n++;
        }
        pages = n;
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            for (int r; off < data.length && (r = in.read(data, off, data.length - off)) > 0; ) {
                off += r;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public int countPages() {
        return pages;
    }

    /** Releases the document; this stand-in holds no native memory, so there is nothing to free. */
    public void onDestroy() {
    }

    String getPath() {
        return path;
    }
}
