package com.branerix.cloudsuite.portal.core.services;

import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the CSP Action Manager. Actions are stored in a file; actions with dependencies wait for their
 * dependencies to run before executing.
 */
public class CSPActionManager implements
        CSPFileWatcherListener {
    /**
     * Static and replaced by each new manager, so the last constructed manager owns the watcher
     * that stopThread affects.
     */
    private static CSPFileWatcher fileWatcher;

    public class CSPActionFailedException
            extends Exception {

        public CSPActionFailedException(String message) {
            super(message);
        }
    }

    public interface CSPActionItemPredicate {
        boolean evaluate(CSPActionItem actionItem);
    }

    private static String dbFileName = "CSPActionManagerList.txt";
    private static String dbDirectoryPath = CSPLogger.projectDirectoryPath();
    private static String dbFilePath = dbDirectoryPath + File.separator + dbFileName;
    private static CSPLogger<CSPActionItem> logger = new CSPLogger<>(dbFilePath, CSPActionItem.class);

    /**
     * The cached actions, loaded from the {@link #dbFilePath} file.
     */
    private static volatile List<CSPActionItem> actions;

    /**
     * Loads the list lazily on first use; afterwards the cache is refreshed only by the file
     * watcher.
     */
    private List<CSPActionItem> getActions()
            throws InterruptedException, IOException {
        if (actions == null) {
            loadActions();
        }

        return actions;
    }

    /**
     * Creating the log file may fail; the error is printed and construction continues.
     */
    public CSPActionManager() {
        try {
            logger.create();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File dbFile = new File(dbFilePath);
        fileWatcher = new CSPFileWatcher(dbFile);
        fileWatcher.
                addListener(this);

        // A thread can be started only once; the check avoids starting it again, but the fresh
        // watcher is always stopped here.
        if (fileWatcher.getIsStopped()) {
            fileWatcher.
                    start();
        }
    }

    @Override
    public void fileDidChange(CSPFileWatcher fileWatcher, File file, CSPFileWatcher.ChangeType changeType) {
        try {
            loadActions();
        } catch (Exception e) {
            e.
                    printStackTrace();
        }
    }

    /**
     * Matches dependencies by name, taking the newest logged action of each name; names in the
     * dependency list that have no logged action yield nothing.
     */
    private List<CSPActionItem> dependenciesForAction(CSPActionItem action)
            throws InterruptedException, IOException {
        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        ArrayList<CSPActionItem> actionItems = new ArrayList<>();
        getActions().forEach(a -> {
            if (action.dependencies.contains(a.name)) {
                actionItems.removeIf(d -> d.name.equals(a.name));
                actionItems.add(a);
            }
        });

        return actionItems;
    }

    private boolean didLoadDependenciesForAction(CSPActionItem action)
            throws InterruptedException, IOException {
        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        List<CSPActionItem> dependencies = dependenciesForAction(action);
        // True only when every dependency name has a logged action; duplicate names in the
        // dependency list can break this count.
        return dependencies.size() == action.
                dependencies.
                size();
    }

    /**
     * True when no found dependency is still NotCompleted; an empty list also counts as run.
     */
    private boolean didRunDependenciesForAction(CSPActionItem action)
            throws InterruptedException, IOException {
        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        List<CSPActionItem> dependencies = dependenciesForAction(action);
        ArrayList<CSPActionItem> runningDependencies = new ArrayList<>();
        dependencies.forEach(d -> {
            if (d.currentState == CSPActionItem.State.NotCompleted) {
                runningDependencies.add(d);
            }
        });

        return runningDependencies.size() == 0;
    }

    private boolean didDependenciesFailForAction(CSPActionItem action)
            throws InterruptedException, IOException {
        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        List<CSPActionItem> dependencies = dependenciesForAction(action);
        ArrayList<CSPActionItem> failedDependencies = new ArrayList<>();
        dependencies.forEach(d -> {
            if (d.currentState == CSPActionItem.State.Failed) {
                failedDependencies.add(d);
            }
        });
        return failedDependencies.size() > 0;
    }

    /**
     * Waits until all dependencies exist in the file and none are still running; failed ones count
     * as finished.
     */
    private boolean isReadyToRunAction(CSPActionItem action)
            throws InterruptedException, IOException {
        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        return didLoadDependenciesForAction(action) && didRunDependenciesForAction(action);
    }

    /**
     * Returns the first matching action in file order, or null when none matches.
     */
    public CSPActionItem action(CSPActionItemPredicate predicate)
            throws InterruptedException, IOException {
        CSPActionItem action = null;
        for (CSPActionItem actionItem : getActions()) {
            if (predicate.evaluate(actionItem)) {
                action = actionItem;
                break;
            }
        }

        return action;
    }

    /**
     * Loads actions from the {@link #dbFilePath} file.
     */
    private static void loadActions()
            throws InterruptedException, IOException {
        actions = logger.fetchObjects();
    }

    /**
     * Adds an action and the name of the action to a text file.
     *
     * @param name         The name of the action. Cannot be null.
     * @param dependencies The optional list of dependencies. Passing null is acceptable.
     */
    public void addAction(String name, List<String> dependencies)
            throws InterruptedException, IOException, CSPActionFailedException {
        CSPDebugHelper.debugPrint("Adding action...");

        if (name == null) {
            throw new NullPointerException("The action name cannot be null.");
        }

        CSPActionItem action = new CSPActionItem();
        action.name = name;
        action.dependencies = dependencies;
        // The action is appended to the file before waiting, so other clients can see it as
        // NotCompleted.
        logger.log(action);
        // Blocks the caller until dependencies finish; throws if any of them failed.
        waitForActionDependencies(action);
    }

    /**
     * Saves an existing action to the {@link #dbFilePath} file. Useful for updating an action's {@link
     * CSPActionItem.State}.
     *
     * @param action The action item to save.
     */
    public void saveAction(CSPActionItem action)
            throws InterruptedException, IOException {
        CSPDebugHelper.debugPrint("Saving action...");

        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        // The list index is used as the file line number, so the file must hold one action per
        // line in the same order.
        int lineNumber = -1;
        List<CSPActionItem> actions = getActions();
        for (int i = actions.size() - 1; i >= 0; i--) {
            // Replaces the last action with the same name, the one addAction appended most recently.
            if (actions.get(i).name.equals(action.name)) {
                lineNumber = i;
                break;
            }
        }

        // An unknown name is silently ignored rather than appended.
        if (lineNumber == -1) {
            return;
        }

        logger.replaceLine(lineNumber, action);
    }

    private void waitForActionDependencies(CSPActionItem action)
            throws InterruptedException, IOException, CSPActionFailedException {
        CSPDebugHelper.debugPrint("Waiting for dependencies...");

        if (action == null) {
            throw new NullPointerException("The action cannot be null.");
        }

        if (action.dependencies != null && action.
                dependencies.
                        size() > 0) {
            // Polls once a second with no timeout; a dependency that never finishes blocks
            // forever.
            while (!isReadyToRunAction(action)) {
                Thread.sleep(1_000);
            }

            // Stops watching once dependencies are settled, so later file changes no longer
            // refresh the cache.
            fileWatcher.
                    stopThread();
            // Marks this action failed in the file so actions that depend on it stop waiting and
            // also fail.
            if (didDependenciesFailForAction(action)) {
                action.currentState = CSPActionItem.State.Failed;
                saveAction(action);
                throw new CSPActionFailedException("Action (name=" + action.name + ") cannot run due to dependency failure!");
            }

            CSPDebugHelper.debugPrint("Dependencies Passed. Running action...");
        } else {
            CSPDebugHelper.debugPrint("No dependencies. Running action...");
        }
    }
}
