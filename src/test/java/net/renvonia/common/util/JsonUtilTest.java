package net.renvonia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.renvonia.gdispatch.cmsv6.model.DeviceBase;
import net.renvonia.gdispatch.model.ServerInfo;
import net.renvonia.gdispatch.model.WifiParam;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilTest {

    public static class Base {
        private String hidden;

        String hidden() {
            return hidden;
        }
    }

    public static class Child extends Base {
        private Integer count;

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count * 10;
        }
    }

    private static DeviceBase device(String json) throws JSONException {
        return (DeviceBase) JsonUtil.fromJsonToJava(null, new JSONObject(json), DeviceBase.class);
    }

    @Test
    public void fillsPropertiesOfTheSuperclassByKeyName() throws JSONException {
        DeviceBase d = device("{\"idno\":\"50001\",\"chnCount\":4,\"chnName\":\"Front,Back\",\"devGroupId\":7}");
        assertEquals("50001", d.getIdno());
        assertEquals(Integer.valueOf(4), d.getChnCount());
        assertEquals(Integer.valueOf(7), d.getDevGroupId());
        assertEquals("Back", d.getChannelName(1));
    }

    @Test
    public void convertsBetweenNumbersAndStrings() throws JSONException {
        DeviceBase d = device("{\"idno\":50001,\"devType\":\"1\"}");
        assertEquals("50001", d.getIdno());
        assertEquals(Integer.valueOf(1), d.getDevType());
    }

    @Test
    public void skipsNullsAndUnknownKeys() throws JSONException {
        DeviceBase d = device("{\"module\":null,\"noSuchKey\":3,\"icon\":2}");
        assertNull(d.getModule());
        assertEquals(Integer.valueOf(2), d.getIcon());
    }

    @Test
    public void fillsNestedBeans() throws JSONException {
        DeviceBase d = device("{\"status\":{\"online\":1},\"userAccount\":{\"name\":\"Car 1\",\"account\":\"50001\"}}");
        assertTrue(d.isOnline());
        assertEquals("Car 1", d.getUserAccount().getName());
        assertFalse(device("{\"status\":{\"online\":0}}").isOnline());
    }

    @Test
    public void usesTheSetterElseTheFieldOfASuperclass() throws JSONException {
        Child c = (Child) JsonUtil.fromJsonToJava(null, new JSONObject("{\"count\":2,\"hidden\":\"x\"}"), Child.class);
        assertEquals(Integer.valueOf(20), c.getCount());
        assertEquals("x", c.hidden());
    }

    @Test
    public void jsonHelperParsesText() throws JSONException {
        ServerInfo s = JSONHelper.parseObject("{\"devid\":\"9001\",\"ipaddress\":\"127.0.0.1\",\"port\":6608}", ServerInfo.class);
        assertEquals("9001", s.getDevid());
        assertEquals("127.0.0.1", s.getIpaddress());
        assertEquals(6608, s.getPort());
    }

    @Test(expected = JSONException.class)
    public void jsonHelperRejectsBadText() throws JSONException {
        JSONHelper.parseObject("not json", ServerInfo.class);
    }

    @Test
    public void jsonHelperWritesNonNullFields() throws JSONException {
        WifiParam w = new WifiParam();
        w.setSsid("office");
        JSONObject json = new JSONObject(JSONHelper.toJSON(w));
        assertEquals("office", json.getString("ssid"));
        assertFalse(json.has("pwd"));
        WifiParam back = JSONHelper.parseObject(json.toString(), WifiParam.class);
        assertEquals("office", back.getSsid());
    }
}
