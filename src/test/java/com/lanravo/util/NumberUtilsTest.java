package com.lanravo.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Ticketz as the footer, account and transaction screens show them. */
public class NumberUtilsTest {

    @Test
    public void ticketzGroupThousands() {
        assertEquals("0", NumberUtils.formatTicketz(0));
        assertEquals("999", NumberUtils.formatTicketz(999));
        assertEquals("1,234,567", NumberUtils.formatTicketz(1234567));
        assertEquals("-2,500", NumberUtils.formatTicketz(-2500));
    }
}
