/*
 * Checks that EncodingDetector tells the UTF-8 and GBK bytes of one short statement with Chinese
 * characters apart. It also checks that the detected index names a charset that decodes the GBK
 * bytes back to the original text.
 */
package com.norrolix.common.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EncodingDetectorTest {

    @Test
    public void tellsUtf8FromGbk() {
        String text = "select '中文字符' from dual;";
        EncodingDetector detector = new EncodingDetector();
        assertEquals("UTF-8", Encoding.javaname[detector.detectEncoding(text.getBytes(StandardCharsets.UTF_8))]);
        byte[] gbk = text.getBytes(Charset.forName("GBK"));
        int index = detector.detectEncoding(gbk);
        assertEquals("GBK", EncodingDetector.javaname[index]);
        assertEquals(text, new String(gbk, Charset.forName(EncodingDetector.javaname[index])));
    }
}
