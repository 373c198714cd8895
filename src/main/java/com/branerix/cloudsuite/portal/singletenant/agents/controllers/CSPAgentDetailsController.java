package com.branerix.cloudsuite.portal.singletenant.agents.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPNavigationController;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPAgentServiceController;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPLinuxAgentServiceController;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPWindowsAgentServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Agent details view that sends test and update commands and waits for their rows in the commands
 * grid to reach given states.
 */
public class CSPAgentDetailsController extends CSPViewController {
    
    private CSPTable table;
    private CSPInput versionInput;
    
    private CSPButton restartButton;
    private CSPButton shutdownButton;    
    private CSPButton viewCommandsButton;
    private CSPButton updateVersionButton;
    private CSPButton sendTestCommandsButton;
    
    private CSPAgentServiceController agentServiceController;
    
    public static final String ModuleColumnId = "CommandsModuleGridCol";
    public static final String CommandIdColumnId = "CommandsIDSubGridCol";
    public static final String ActionColumnId = "CommandsActionSubGridCol";
    public static final String StatusColumnId = "CommandsStatusSubGridCol";
    public static final String CategoryColumnId = "CommandsCategorySubGridCol";
    public static final String UpdatedAtColumnId = "CommandsUpdateDateGridCol";
    public static final String CreatedAtColumnId = "CommandsCreateDateSubGridCol";
    
    public CSPTable getTable() {
        // Every call reloads the grid, so each read sees fresh rows, at the cost of a reload on
        // every access.
        table.reloadData();
        return table;
    }
    
    public CSPAgentDetailsController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPAgentDetails");
        
        // Pick the agent service controller matching the local operating system.
        if (System.getProperty("os.name").contains("Windows")) {
            agentServiceController = new CSPWindowsAgentServiceController();
        } else if (System.getProperty("os.name").contains("Linux")) {
            agentServiceController = new CSPLinuxAgentServiceController();
        }

        table = new CSPTable(null, "CommandsGrid");
        getView().addSubview(table);
        
        versionInput = new CSPInput(null, "VersionEdit"); 
        getView().addSubview(versionInput);
        
        viewCommandsButton = new CSPButton(null, "buttonViewCommands");
        getView().addSubview(viewCommandsButton);
       
        sendTestCommandsButton = new CSPButton(null, "button1");
        getView().addSubview(sendTestCommandsButton);
                
        updateVersionButton = new CSPButton(null, "buttonUpdate");
        getView().addSubview(updateVersionButton);
        
        restartButton = new CSPButton(null, "restartBtn");
        getView().addSubview(restartButton);
        
        shutdownButton = new CSPButton(null, "buttonShutdown");
        getView().addSubview(shutdownButton);
    }

    /*
    This method returns the command row for the given id.
     */
    public CSPTableRow commandRowForId(String id) throws org.openqa.selenium.NotFoundException {
        
        // Exact id match. This goes through getTable, so the grid is reloaded before the search.
        return getTable().row((CSPTableRow r) -> r.textForColumn(CommandIdColumnId).equals(id));
    }
    
    /*
    Purpose: This method will verify the communication between the portal and the agent by sending commands and 
    verifying that the commands appear under this entity's "Recent Commands" grid.
    Step 1: The "Send Test Commands" button will be clicked.
    Step 2: The commands should appear in the "Recent Commands" grid.
    Step 3: Download the log and response for one command.
    */
    public void verifyAgentCommunication() throws IOException, NotFoundException, TimeoutException, InterruptedException { 
        
        CSPDebugHelper.debugPrint("Verifying communication with the agent with the following GUID: " + agentServiceController.fetchGUID());

        // Step 1: Send Test Commands.
        sendTestCommandsButton.click();
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        present(messageBox);
        // The same button index is clicked twice, which covers two successive prompts in the same
        // message box, before it is dismissed.
        messageBox.click("0");
        messageBox.click("0");
        messageBox.dismiss();

        // Step 2: Wait for the test commands to appear in the agent command table.
        waitForTestCommands();
        // Test commands must first be seen as QUEUED and only then as SUCCESS; if a command
        // already succeeded before the first check, the QUEUED wait cannot pass.
        waitForTestCommandsStatus("SUCCESS");

        // Step 3: Click on the first test command for log and response download.
        CSPTableRow row = getTable().getRows().get(0);
        String commandId = row.textForColumn(CommandIdColumnId);
        clickCommand(commandId);

        CSPAgentCommandDetailsController agentCommandDetails = new CSPAgentCommandDetailsController();
        CSPNavigationController navigationController = ((CSPNavigationController)getParentViewController());
        // The details page is pushed onto the navigation stack and popped at the end, so the
        // caller returns to this view. An exception before the pop leaves the details page on top.
        navigationController.push(agentCommandDetails);
        
        CSPDebugHelper.debugPrint("Downloading log for command with the following id: " + commandId);
        agentCommandDetails.downloadLogForCommand(commandId);
        
        CSPDebugHelper.debugPrint("Downloading response for command with the following id: " + commandId);
        agentCommandDetails.downloadResponseForCommand(commandId);
        
        navigationController.pop();
    }
    
    /*
    This method will wait for the test commands to appear in the "Recent Commands" grid.
    */
    public void waitForTestCommands() throws InterruptedException {
        
        CSPDebugHelper.debugPrint("Waiting for test commands...");
        
        int timeout = 600;
        int refreshRate = 15;
        String timeoutMessage = "The test commands did not appear!";
        
        CSPUIHelper.refreshAndPerform(timeout, refreshRate, timeoutMessage, () -> { // Refresh the browser.
        
            boolean testCommandsAreVisible = false;
            // subList(0, 5) throws if the grid holds fewer than five rows. The copy is taken so
            // that removing rows does not change the grid's own list.
            List<CSPTableRow> firstFiveRows = new ArrayList<>(getTable().getRows().subList(0, 5));

            while(firstFiveRows.size() > 0) {

                CSPTableRow row = firstFiveRows.remove(0); // Remove the first row each time.
            
                String module = row.textForColumn(ModuleColumnId);
                String status = row.textForColumn(StatusColumnId);
                
                // All five top rows must be AGENT_TEST commands in QUEUED state; the first row
                // that is not ends the check with false.
                testCommandsAreVisible = module.equals("AGENT_TEST") && status.equals("QUEUED");
                
                if (!testCommandsAreVisible) {
                    break;
                }
            }
            
            return testCommandsAreVisible;
        });
    }
    
    /*
    This method will wait for the test commands to have the provided status.
    Expected behaviour:
    1. Check to see if the text of the command status matches the require status.
    2. Press F5 and start again.
        - If the text of the command status does not match the require status, it refreshes the page.
        - If the text of the command status matches the require status, it stops refreshing the page.
     */
    public void waitForTestCommandsStatus(String status) throws InterruptedException {
        
        CSPDebugHelper.debugPrint("Waiting for test commands status: " + status);
        
        int timeout = 600;
        int refreshRate = 15;
        String timeoutMessage = "Agent command status did not change to " + status;
        
        CSPUIHelper.refreshAndPerform(timeout, refreshRate, timeoutMessage, () -> { // Refresh the browser.

            boolean containsStatus = false;
            List<CSPTableRow> firstFiveRows = new ArrayList<>(getTable().getRows().subList(0, 5));
            
            while(firstFiveRows.size() > 0) {
                
                CSPTableRow row = firstFiveRows.remove(0); // Remove the row each time.
                
                try {
                    // Each row gets up to refreshRate seconds to show the status before the page
                    // is refreshed. The other rows must then also match, so one slow row can take
                    // several refresh cycles.
                    WebDriverWait webDriverWait = new WebDriverWait(getWebDriver(), refreshRate);
                    containsStatus = webDriverWait.until((WebDriver d) -> {
                        return row.textForColumn(StatusColumnId).equals(status);
                    });
                } catch (NotFoundException | TimeoutException e) {
                    containsStatus = false;
                }
                
                if (!containsStatus) {
                    break; // Break out of loop if the test commands status are not correct.
                }
            }
            
            return containsStatus;
        }); // Refresh the browser.
    }
    
    /*
    This method will update the agent version.
    Step 1: Click on the "Update Version" button. This should create an agent command in the database.
    Step 2: Agent command status will check for the following status: RECEIVED_BY_AGENT
    Step 3: The version input should update to what is passed by the test.
    */
    public void updateAgent(String version) throws IOException, TimeoutException, InterruptedException {
        
        CSPDebugHelper.debugPrint("Updating agent with the following GUID: " + agentServiceController.fetchGUID());
        
        // Action: Click on the "Update Version" button
        updateVersionButton.click();
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        present(messageBox);
        messageBox.click("0");
        messageBox.click("0");
        messageBox.dismiss();
        
        // Wait for the "UPDATE" command to appear in the command table. This might take a while...
        CSPDebugHelper.debugPrint("Waiting for update command...");
        
        // The top row is taken once, before the wait starts. If the grid re-renders, the lambda
        // keeps checking that stale row, and only the exception path ends the wait.
        CSPTableRow row = getTable().getRows().get(0); // 0 is the first row which will be the latest update command after pressing the update version button.
        WebDriverWait webDriverWait = new WebDriverWait(getWebDriver(), 300);
        webDriverWait.withMessage("Update Agent command did not appear in the Recent Commands tables.");
        webDriverWait.until((WebDriver d) -> {
             return row.textForColumn(ActionColumnId).equals("UPDATE");
        });
        
        // Wait for the "UPDATE" command to have the following status: RECEIVED_BY_AGENT
        waitForUpdateCommand();
        
        // Wait for the version number to update.
        waitForVersionLabel(version);
    }
    
    /**
     * Refreshes every 15 seconds for up to 600 seconds until the top row's status is
     * RECEIVED_BY_AGENT.
     */
    public void waitForUpdateCommand() throws InterruptedException {
        
        CSPDebugHelper.debugPrint("Waiting for update command with the following status: RECEIVED_BY_AGENT");
        
        int timeout = 600;
        int refreshRate = 15;
        String timeoutMessage = "The update command with the following status did not appear: RECEIVED_BY_AGENT";
        
        CSPUIHelper.refreshAndPerform(timeout, refreshRate, timeoutMessage, () -> { // Refresh the browser.
            
            CSPTableRow row = getTable().getRows().get(0);
            WebDriverWait webDriverWait = new WebDriverWait(getWebDriver(), refreshRate);
            
            try {
                return webDriverWait.until((WebDriver d) -> {
                    return row.textForColumn(StatusColumnId).equals("RECEIVED_BY_AGENT");
                });
            } catch (NotFoundException | TimeoutException e) {
                return false;
            }

        }); // Refresh the browser.
    }
    
    public void waitForVersionLabel(String version) throws InterruptedException {
        
        CSPDebugHelper.debugPrint("Waiting for the updated agent version: " + version);
        
        int timeout = 600;
        int refreshRate = 15;
        String timeoutMessage = "Agent's version did not update to " + version;
        
        CSPUIHelper.refreshAndPerform(timeout, refreshRate, timeoutMessage, () -> {
            
            try {
                // Each attempt waits one refresh slot before the page is refreshed again.
                WebDriverWait webDriverWait = new WebDriverWait(getWebDriver(), refreshRate);
                return webDriverWait.until((WebDriver d) -> {
                    // Compares the input's value attribute exactly, so the version string passed
                    // in must match the shown text exactly.
                    return versionInput.getComponent().getWebElement().getAttribute("value").equals(version);
                });
            } catch (TimeoutException e) {
                return false;
            }
        });
    }
    
    /*
    This method clicks on the command with the provided command id.
     */
    public void clickCommand(String id) throws NotFoundException {
        
        CSPTableRow row = commandRowForId(id);
        row.clickColumn(CommandIdColumnId);
    }
}
