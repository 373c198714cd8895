/*
 * A background thread that watches one file's directory and tells registered listeners when that
 * file is modified. start clears the stopped flag before the thread runs. run polls the watch
 * service every 25 ms and filters events to the file's name. It loops until stopThread sets the
 * flag, the key becomes invalid or an error is thrown. Listeners are kept in a copy-on-write list,
 * so they can be added or removed while events are delivered.
 */
package com.branerix.cloudsuite.portal.core.services;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CSPFileWatcher extends Thread {
    private final File file;

    public enum ChangeType {
        MODIFIED
    }
    /**
     * Starts true, so owners can tell a watcher that was never started and call start only in that
     * case.
     */
    private AtomicBoolean isStopped = new AtomicBoolean(true);
    private List<CSPFileWatcherListener> listeners = new CopyOnWriteArrayList<>();

    public CSPFileWatcher(File file) {
        this.file = file;
    }

    @Override
    public void start() {
        // Cleared before super.start, so the loop condition already reads as running when run
        // begins.
        isStopped.set(false);
        super.start();
    }

    /**
     * When isStopped is true, the thread will not run.
     */
    public boolean getIsStopped() {
        return this.isStopped.get();
    }

    /**
     * Stops the thread.
     */
    public void stopThread() {
        isStopped.set(true);
    }

    public void addListener(CSPFileWatcherListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(CSPFileWatcherListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void run() {
        try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            // A WatchService registers directories, not files, so the parent is watched. A path
            // with no parent makes getParent null, and the thread then ends through the catch
            // block.
            Path path = file.toPath().getParent();
            path.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);
            while (!getIsStopped()) {
                WatchKey key;
                try {
                    // A short timed poll instead of take lets the loop notice stopThread within
                    // about 25 ms.
                    key = watcher.poll(25, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    return;
                }

                if (key == null) {
                    Thread.yield();
                    continue;
                }

                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();

                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> ev = (WatchEvent<Path>) event;
                    Path filename = ev.context();

                    // OVERFLOW means events were lost and carries no filename; it is skipped
                    // without notifying anyone.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        Thread.yield();
                        continue;
                    } else if (kind == StandardWatchEventKinds.ENTRY_MODIFY &&
                            filename.toString().equals(file.getName())) {
                        // Listeners run on this watcher thread, so a slow listener delays further
                        // polling.
                        this.listeners.forEach(l -> l.fileDidChange(this, file, ChangeType.MODIFIED));
                    }
                }

                // The key must be reset once its events are taken or no further events arrive; an
                // invalid key means the directory is no longer watched.
                boolean valid = key.reset();
                if (!valid) {
                    break;
                }

                Thread.yield();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // However the thread ends, the watcher reports stopped.
            isStopped.set(true);
        }
    }
}
