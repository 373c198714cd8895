package com.branerix.cloudsuite.portal.core.services;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

/**
 * Controls one service of the operating system's service manager.
 */
public interface OSServiceController {

    /**
     * The state the service manager reports for the service.
     */
    enum Status {
        UNKNOWN,
        RUNNING,
        STOPPED
    }

    /**
     * The directory the service is installed in.
     */
    Path getDirectoryPath();

    /**
     * The service manager's report on the service, as lower-case key and value pairs.
     */
    HashMap<String, String> query() throws IOException, InterruptedException;

    Status getStatus() throws IOException, InterruptedException;

    boolean isInstalled() throws IOException, InterruptedException;

    /**
     * Only install and stop declare TimeoutException.
     */
    void install() throws IOException, InterruptedException, TimeoutException;

    void stop() throws IOException, InterruptedException, TimeoutException;

    void delete() throws IOException, InterruptedException;

    /**
     * deleteDirectory is separate from delete, so the service and its directory can be removed
     * independently.
     */
    void deleteDirectory() throws IOException, InterruptedException;
}
