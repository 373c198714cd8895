/*
 * Exercises CSPActionManager coordination through a shared list file that CSPLogger reads back as
 * CSPActionItem records. One manager adds a dependency and later saves its end state. A second
 * manager, on its own thread, adds an action that depends on it and stays blocked in addAction
 * until that saved state decides the outcome. Passed lets addAction return. Failed makes it throw
 * CSPActionFailedException, and the dependent is recorded as Failed. Every action name carries a
 * per-run suffix, so entries that earlier runs left in the file cannot match.
 */
package com.branerix.cloudsuite.portal.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Two clients share the action list: one waits on an action that the other runs.
 */
public class CSPActionManagerTest {

    /**
     * Nanosecond clock value appended to every action name, keeping this run's entries apart from
     * older ones in the same list file.
     */
    private static final String RUN = Long.toString(System.nanoTime());
    /**
     * List file the managers write; logged reads it back directly instead of asking a manager.
     */
    private static final String FILE = CSPLogger.projectDirectoryPath() + File.separator + "CSPActionManagerList.txt";

    /**
     * Reads the whole file anew on each call and returns the first item with that name, or null
     * while it has not been written yet.
     */
    private CSPActionItem logged(String name) throws Exception {
        return new CSPLogger<>(FILE, CSPActionItem.class).fetchObjects().stream()
            .filter(a -> a.name.equals(name)).findFirst().orElse(null);
    }

    /** A second client adds "dependent"; this one then runs "dependency" to the given end. */
    private Future<?> runDependentAfter(String dependency, String dependent, CSPActionItem.State end) throws Exception {
        CSPActionManager manager = new CSPActionManager();
        Thread.sleep(500);
        ExecutorService client = Executors.newSingleThreadExecutor();
        Future<?> waiting = client.submit(() -> {
            new CSPActionManager().addAction(dependent, Collections.singletonList(dependency));
            return null;
        });
        client.shutdown();
        // Polls the file until the dependent has been written, so the dependency is added only
        // once the other client is already waiting on it.
        while (logged(dependent) == null) {
            Thread.sleep(100);
        }

        manager.addAction(dependency, null);
        CSPActionItem item;
        // addAction may not have stored the item yet, so this polls until action() finds it; item
        // is the instance that is later marked and saved.
        while ((item = manager.action(a -> a.name.equals(dependency))) == null) {
            Thread.sleep(100);
        }
        // After 1.5 s the dependent must still be blocked, showing that it waits for an end state
        // and not merely for the dependency to exist.
        Thread.sleep(1500);
        assertFalse("the dependent action must wait", waiting.isDone());

        // Setting the state and saving it through this manager is what releases the other client's
        // addAction, either to return or to throw.
        item.currentState = end;
        manager.saveAction(item);
        return waiting;
    }

    @Test(timeout = 60000)
    public void runsAnActionOnceItsDependencyPassed() throws Exception {
        Future<?> waiting = runDependentAfter("build" + RUN, "deploy" + RUN, CSPActionItem.State.Passed);
        // get() returns the callable's null only because addAction returned normally; the
        // dependency list is stored exactly as it was given.
        assertNull(waiting.get());
        assertEquals(CSPActionItem.State.Passed, logged("build" + RUN).currentState);
        assertEquals(Collections.singletonList("build" + RUN), logged("deploy" + RUN).dependencies);
    }

    @Test(timeout = 60000)
    public void failsAnActionWhoseDependencyFailed() throws Exception {
        Future<?> waiting = runDependentAfter("provision" + RUN, "activate" + RUN, CSPActionItem.State.Failed);
        try {
            waiting.get();
            throw new AssertionError("the dependent action must fail");
        } catch (ExecutionException exception) {
            // ExecutionException wraps what the client's addAction threw; the message names the
            // dependent action, not the dependency.
            assertTrue(exception.getCause() instanceof CSPActionManager.CSPActionFailedException);
            assertEquals("Action (name=activate" + RUN + ") cannot run due to dependency failure!",
                exception.getCause().getMessage());
        }
        assertEquals(CSPActionItem.State.Failed, logged("activate" + RUN).currentState);
    }

    @Test(timeout = 60000)
    public void waitsForTheNewRunOfAnActionThatFailedInAnEarlierSession() throws Exception {
        // An entry saved as Failed for the dependency must not count as its result: the dependent
        // has to wait for the rerun registered afterwards.
        String dependency = "migrate" + RUN;
        CSPActionManager manager = new CSPActionManager();
        manager.addAction(dependency, null);
        CSPActionItem run;
        while ((run = manager.action(a -> a.name.equals(dependency))) == null) {
            Thread.sleep(100);
        }
        run.currentState = CSPActionItem.State.Failed;
        manager.saveAction(run);
        // this session runs it again
        manager.addAction(dependency, null);
        // Waits until a NotCompleted entry for the name is visible, meaning the rerun has been
        // registered.
        while (manager.action(a -> a.name.equals(dependency) && a.currentState == CSPActionItem.State.NotCompleted) == null) {
            Thread.sleep(100);
        }
        ExecutorService client = Executors.newSingleThreadExecutor();
        Future<?> waiting = client.submit(() -> {
            new CSPActionManager().addAction("seed" + RUN, Collections.singletonList(dependency));
            return null;
        });
        client.shutdown();
        Thread.sleep(1500);
        assertFalse("the dependent action must wait for the new run", waiting.isDone());

        // Saving the same item, now marked Passed, is what lets the seed action's addAction
        // return.
        run.currentState = CSPActionItem.State.Passed;
        manager.saveAction(run);
        assertNull(waiting.get());
    }
}
