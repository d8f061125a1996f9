package com.melravel.handicalendar.shared.io;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads text in the encoding given by the stream's byte order mark, which is skipped. Without a
 * mark the default encoding is used, or UTF-8 when that is null.
 */
public class UnicodeReader extends Reader {
    private final Reader mReader;

    public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
        BOMInputStream bomIn = new BOMInputStream(in, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE,
                ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_32LE, ByteOrderMark.UTF_32BE);
        String encoding = bomIn.getBOMCharsetName();
        if (encoding == null) {
            encoding = defaultEncoding != null ? defaultEncoding : "UTF-8";
        }
        mReader = new InputStreamReader(bomIn, encoding);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return mReader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        mReader.close();
    }
}
