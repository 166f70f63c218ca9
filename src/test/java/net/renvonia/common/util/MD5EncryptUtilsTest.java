package net.renvonia.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5EncryptUtilsTest {

    @Test
    public void givesLowerCaseHexMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5EncryptUtils.encryptBk("123456", false));
    }

    @Test
    public void givesUpperCaseHexWhenAsked() {
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", MD5EncryptUtils.encryptBk("123456", true));
    }
}
