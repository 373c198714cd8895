/*
 * Checks both forms of CSPUIHelper.failSafe. With an action alone, it reruns the action after each
 * exception and rethrows the last exception once the count is used up. With a condition as well,
 * it reruns the action until the condition holds or the count is used up, and it never throws.
 */
package com.branerix.cloudsuite.portal.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CSPUIHelperTest {

    @Test
    public void failSafeRetriesAFailingActionThenRethrows() {
        AtomicInteger runs = new AtomicInteger();
        // The action throws on runs 1 and 2 and returns on run 3, so a count of 3 must allow at
        // least three attempts.
        CSPUIHelper.failSafe(3, () -> {
            if (runs.incrementAndGet() < 3) {
                throw new IllegalStateException("not yet");
            }
        });
        assertEquals(3, runs.get());

        runs.set(0);
        try {
            CSPUIHelper.failSafe(2, () -> {
                runs.incrementAndGet();
                throw new IllegalStateException("never");
            });
            fail("the last failure must be rethrown");
        } catch (IllegalStateException exception) {
            assertEquals("never", exception.getMessage());
        }
        // A count of 2 gave 3 runs before the exception escaped, so in this form the count is the
        // number of retries after the first run.
        assertEquals(3, runs.get());
    }

    @Test
    public void failSafeRepeatsAnActionUntilItsConditionHolds() {
        AtomicInteger runs = new AtomicInteger();
        // Runs stop as soon as the condition sees the counter at 4, well under the limit of 10.
        CSPUIHelper.failSafe(10, () -> runs.get() == 4, runs::incrementAndGet);
        assertEquals(4, runs.get());

        runs.set(0);
        // When the condition never holds, a count of 3 gives exactly 3 runs and no exception,
        // unlike the action-only form, where 2 gave 3 runs.
        CSPUIHelper.failSafe(3, () -> false, runs::incrementAndGet);
        assertEquals(3, runs.get());
    }
}
