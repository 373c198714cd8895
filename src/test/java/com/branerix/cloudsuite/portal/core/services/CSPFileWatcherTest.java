/*
 * Checks that CSPFileWatcher, a thread watching one file, starts out stopped and reports to its
 * listeners changes of that file only, not of a sibling in the same folder. It also checks that
 * the thread ends after stopThread.
 */
package com.branerix.cloudsuite.portal.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSPFileWatcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void reportsChangesOfItsFileOnlyUntilStopped() throws Exception {
        File watched = folder.newFile("cspagent.ini");
        File other = folder.newFile("other.ini");
        LinkedBlockingQueue<File> changes = new LinkedBlockingQueue<>();
        CSPFileWatcher watcher = new CSPFileWatcher(watched);
        watcher.addListener((w, file, type) -> changes.add(file));
        // getIsStopped is true before start and false after it, so the flag follows the thread,
        // not construction.
        assertTrue(watcher.getIsStopped());
        watcher.start();
        assertFalse(watcher.getIsStopped());
        // Pause so the watch is in place before the files change.
        Thread.sleep(300);

        // The other file is written first, so if it were reported it would arrive before the
        // watched file and fail the first poll.
        Files.write(other.toPath(), "x".getBytes());
        Files.write(watched.toPath(), "system.id = 1".getBytes());
        assertEquals(watched, changes.poll(15, TimeUnit.SECONDS));
        Thread.sleep(500);
        // Any further events within half a second must also be for the watched file; a single
        // write may be reported more than once.
        assertTrue(changes.stream().allMatch(watched::equals));

        watcher.stopThread();
        watcher.join(5000);
        assertFalse(watcher.isAlive());
    }
}
