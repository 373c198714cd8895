/*
 * Checks that CSPBulkTenantPropertyReader parses key=value settings, as text and as integers, from
 * its fixed settings path. It also checks that getCount fails with NumberFormatException when no
 * file exists there. The file is written per test and deleted afterwards, so the missing-file case
 * holds whatever order the tests run in.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class CSPBulkTenantPropertyReaderTest {

    /** On Linux the reader's Windows path is one relative file name in the working directory. */
    private final Path file = Paths.get(System.getProperty("user.dir"),
        "D:\\Applications\\RedwoodHQ\\public\\automationscripts\\CloudSuitePortal\\admin\\CSPBulkTenant.properties");

    @After
    public void removeFile() throws Exception {
        // deleteIfExists, so the cleanup does not throw after the missing-file test, which writes
        // nothing.
        Files.deleteIfExists(file);
    }

    @Test
    public void readsTheSettingsFileNamedByItsPath() throws Exception {
        // Numbers come back as ints and text exactly as written, including the mixed case of
        // UnCheck.
        Files.write(file, Arrays.asList("url=http://127.0.0.1:9/", "count=3", "startCount=2", "customer=ACME",
            "delayTimeInMilliSeconds=250", "usemingletenantCheckbox=UnCheck"));
        CSPBulkTenantPropertyReader reader = new CSPBulkTenantPropertyReader();
        assertEquals("http://127.0.0.1:9/", reader.getUrl());
        assertEquals(3, reader.getCount());
        assertEquals(2, reader.getStartCount());
        assertEquals("ACME", reader.getCustomer());
        assertEquals(250, reader.getDelayTimeInMilliSeconds());
        assertEquals("UnCheck", reader.getUsemingletenantCheckbox());
    }

    @Test(expected = NumberFormatException.class)
    public void withoutTheFileTheCountCannotBeRead() {
        // With no file there is no count to parse, and the integer conversion throws
        // NumberFormatException.
        new CSPBulkTenantPropertyReader().getCount();
    }
}
