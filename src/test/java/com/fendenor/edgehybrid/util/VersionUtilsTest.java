/*
 * Checks how VersionUtils compares and validates dotted version strings, using edge examples:
 * numeric rather than text order, missing parts, and malformed input.
 */
package com.fendenor.edgehybrid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void versionsCompareNumericallyPartByPartWithMissingPartsAsZero() {
        // Parts compare as numbers, so 10 beats 9, even though "2.10" sorts before "2.9" as text.
        assertEquals(1, VersionUtils.compareVersions("2.10", "2.9"));
        assertEquals(-1, VersionUtils.compareVersions("2.1", "2.1.1"));
        // The missing third part counts as 0, so 2.1 equals 2.1.0 and is below 2.1.1.
        assertEquals(0, VersionUtils.compareVersions("2.1", "2.1.0"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anInvalidVersionCannotBeCompared() {
        VersionUtils.compareVersions("2.1", "2.x");
    }

    @Test
    public void onlyDigitsSeparatedByDotsAreValid() {
        assertTrue(VersionUtils.isValidVersion("10.0.3"));
        assertFalse(VersionUtils.isValidVersion(null));
        assertFalse(VersionUtils.isValidVersion("1..2"));
        assertFalse(VersionUtils.isValidVersion("v1.2"));
    }
}
