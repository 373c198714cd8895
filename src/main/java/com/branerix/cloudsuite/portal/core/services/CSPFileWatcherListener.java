/*
 * Callback that CSPFileWatcher invokes with itself, the file and the change kind.
 */
package com.branerix.cloudsuite.portal.core.services;

import java.io.File;

public interface CSPFileWatcherListener {
    void fileDidChange(CSPFileWatcher fileWatcher, File file, CSPFileWatcher.ChangeType changeType);
}
