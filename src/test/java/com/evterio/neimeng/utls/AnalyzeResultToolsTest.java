/*
 * Each of nine bad replies, from null, empty and non-JSON text to error codes, a data value that
 * is not a list, and lists with an incomplete item, must give an empty list from both parsers
 * without throwing; the reply string serves as the failure message.
 */
package com.evterio.neimeng.utls;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnalyzeResultToolsTest {

    @Test
    public void brokenRepliesGiveEmptyLists() {
        String[] broken = {null, "", "null", "not json", "[]", "{\"code\":\"1\",\"message\":\"x\"}",
                "{\"code\":\"0\",\"data\":\"x\"}", "{\"code\":\"0\",\"data\":[{\"name\":\"a\",\"id\":\"1\",\"url\":\"u\"},{\"name\":\"b\"}]}",
                "{\"code\":\"0\",\"data\":{\"list\":[{\"id\":\"1\",\"title\":\"t\"},{\"title\":\"no id\"}]}}"};
        for (String reply : broken) {
            assertEquals(reply, 0, AnalyzeResultTools.analyzeLanmuList(reply).size());
            assertEquals(reply, 0, AnalyzeResultTools.analyzeShortVideoList(reply).size());
        }
    }
}
