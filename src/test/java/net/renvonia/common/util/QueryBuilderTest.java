package net.renvonia.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.URLDecoder;

public class QueryBuilderTest {

    @Test
    public void startsWithTheBaseAndAppendsTextVerbatim() {
        QueryBuilder qb = new QueryBuilder("http://127.0.0.1:8080/");
        qb.append("MobileAction_track.action?devIdno=");
        qb.append("50001");
        assertEquals("http://127.0.0.1:8080/MobileAction_track.action?devIdno=50001", qb.toString());
    }

    @Test
    public void firstParameterGetsQuestionMarkThenAmpersand() {
        QueryBuilder qb = new QueryBuilder("http://127.0.0.1/a.action");
        qb.append("currentPage", "1");
        qb.append("pageRecords", "50");
        assertEquals("http://127.0.0.1/a.action?currentPage=1&pageRecords=50", qb.toString());
    }

    @Test
    public void encodesParameterValues() throws Exception {
        QueryBuilder qb = new QueryBuilder("http://127.0.0.1/a.action?x=1");
        qb.append("begintime", "2024-03-05 09:07:03");
        String url = qb.toString();
        assertEquals(-1, url.indexOf(' '));
        assertEquals("http://127.0.0.1/a.action?x=1&begintime=2024-03-05 09:07:03", URLDecoder.decode(url, "UTF-8"));
    }
}
