/*
 * Checks isSdkAtLeast against the API level Robolectric runs on: true for 35 and false for 36.
 */
package util.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {
    @Test
    public void comparesWithTheRunningApiLevel() {
        assertTrue(VersionUtils.isSdkAtLeast(35));
        assertFalse(VersionUtils.isSdkAtLeast(36));
    }
}
