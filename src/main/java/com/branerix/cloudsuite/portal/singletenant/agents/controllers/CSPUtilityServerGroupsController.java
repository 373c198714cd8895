/*
 * Drives the utility server groups web form through Selenium and links it to the agent installed
 * on the local machine. The constructor registers every form widget on this controller's view and
 * picks a Linux or Windows agent service controller from the os.name property. Group creation
 * fills the form between the toolbar's New and Save buttons. The bootstrap download walks a
 * message box and a download dialog, then reads the request id from the newest downloaded file and
 * waits for that request's row to reach CREATED. The agent checks read the GUID from the local
 * agent config file and find the matching row in the agents grid, either polling its status or
 * comparing its heartbeat time with the current time.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPMessageBoxController;
import com.branerix.cloudsuite.portal.core.controllers.CSPToolbarController;
import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;
import com.branerix.cloudsuite.portal.singletenant.agents.models.CSPUtilityServerGroup;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPAgentServiceController;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPLinuxAgentServiceController;
import com.branerix.cloudsuite.portal.singletenant.agents.services.CSPWindowsAgentServiceController;
import com.branerix.cloudsuite.portal.singletenant.agents.views.CSPUtilityServerGroupsNotebook;

import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.NotFoundException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * This is the controller class that encapsulates some of the states that the CSPUtilityServerGroups component supports
 * on top of standard CRUD options.
 */
public class CSPUtilityServerGroupsController extends CSPToolbarController {

    private CSPInput nameInput;
    private CSPInput descriptionInput;
    private CSPDropdown regionDropdown;
    private CSPButton getAgentBootstrapButton;
    private CSPDropdown amazonCredentialsDropdown;
    private CSPTable table;
    private CSPUtilityServerGroupsNotebook notebook;
    /**
     * Reads local files such as the agent config and downloads; it is set only in the constructor.
     */
    private CSPAgentServiceController agentServiceController;

    /**
     * Agent verification exception thrown when a verification to determine if the agent subsystem is in the correct state
     * is deemed unsuccessful.
     */
    public class VerificationException extends Exception {
        /**
         * Thrown by verifyAgentHeartBeatIsLive when the last heartbeat is more than an hour old.
         */
        public VerificationException(String message){
            super(message);
        }
    }

    /**
     * Constructs the underlying view instances.
     */
    public CSPUtilityServerGroupsController() {

        super(null, CSPMongooseConstants.componentNameAttribute, "CSPUtilityServerGroups");

        // On any os.name containing neither "Windows" nor "Linux" the agent controller stays null,
        // so the bootstrap and agent methods need a Windows or Linux host.
        if (System.getProperty("os.name").contains("Windows")) {
            agentServiceController = new CSPWindowsAgentServiceController();
        }
        else if (System.getProperty("os.name").contains("Linux")) {
            agentServiceController = new CSPLinuxAgentServiceController();
        }

        table = new CSPTable(null, "FormCollectionGrid");
        getView().addSubview(this.table);

        notebook = new CSPUtilityServerGroupsNotebook();
        getView().addSubview(this.notebook);

        this.nameInput = new CSPInput(null, "NameEdit");
        getView().addSubview(this.nameInput);

        this.descriptionInput = new CSPInput(null, "DescriptionEdit");
        getView().addSubview(this.descriptionInput);

        this.regionDropdown = new CSPDropdown(null, "RegionDropList");
        getView().addSubview(this.regionDropdown);

        this.getAgentBootstrapButton = new CSPButton(null, "GetAgentBootStrapBtn");
        getView().addSubview(this.getAgentBootstrapButton);

        this.amazonCredentialsDropdown = new CSPDropdown(null, "AWSCredentialsDropList");
        getView().addSubview(this.amazonCredentialsDropdown);
    }

    /**
     * Creates a new CSPUtilityServerGroup.
     * @param group The specified group to create.
     */
    public void create(CSPUtilityServerGroup group) {

        // New must be clicked first so the inputs below belong to a fresh record before Save is
        // clicked.
        getToolbar().getNewButton().click();

        this.nameInput.setValue(group.name);
        this.amazonCredentialsDropdown.setValue(group.amazonCredentials);
        this.regionDropdown.setValue(group.region);
        this.descriptionInput.setValue(group.description);

        getToolbar().getSaveButton().click();
    }

    /**
     * Downloads an agent bootstrap for the selected group.
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     * @throws NotFoundException NotFoundException
     */
    public void downloadAgentBootstrap() throws IOException, InterruptedException, NotFoundException {

        CSPDebugHelper.debugPrint("Downloading agent bootstrap...");

        getAgentBootstrapButton.click();

        // Answers the message box opened by the bootstrap button and dismisses it before the
        // download dialog is presented.
        CSPMessageBoxController messageBox = new CSPMessageBoxController();
        present(messageBox);
        messageBox.click("0");
        messageBox.dismiss();

        CSPDownloadAgentBootstrapController downloadAgentBootstrapController = new CSPDownloadAgentBootstrapController();
        present(downloadAgentBootstrapController);
        // The click saves the bootstrap into the downloads directory, where bootstrapRequestId
        // later takes the most recently modified file as the bootstrap.
        downloadAgentBootstrapController.getDownloadButton().click();
        downloadAgentBootstrapController.close();
        downloadAgentBootstrapController.dismiss();

        // Refreshing the grid lets the new bootstrap request row be found by
        // waitForAgentBootstrapStatus.
        getToolbar().getRefreshButton().click();

        CSPDebugHelper.debugPrint("Waiting for agent bootstrap download request status: CREATED");

        // Wait for the download request status of the downloaded bootstrap to be CREATED
        waitForAgentBootstrapStatus(agentServiceController.bootstrapRequestId(), "CREATED");

        CSPDebugHelper.debugPrint("Agent bootstrap successfully downloaded!");
    }

    /**
     * Will wait for an agent bootstrap request record status to be set to a specified status.
     * @param id The agent bootstrap request ID.
     * @param status The status to wait for.
     * @throws NotFoundException NotFoundException
     */
    public void waitForAgentBootstrapStatus(String id, String status) throws NotFoundException {

        notebook.clickTab("BootstrapRequestNotebookTab");

        // The row is matched by exact request id and looked up once; the wait below only re-reads
        // that row's status cell.
        CSPTableRow row = notebook.getBootstrapRequestsNotebookPage().getTable().row(r ->
                r.textForColumn("ARRIdGridColumn").equals(id));

        By locator = row.locatorForColumn("ARRStatusGridColumn");

        // The condition is retried for up to 30 seconds, after which WebDriverWait throws its
        // TimeoutException.
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        // A contains match, so "CREATED" is also satisfied by any longer status text that includes
        // it.
        wait.until(d -> row.getWebElement().findElement(locator).getText().contains(status));
    }

    /**
     * Verifies that the agent is running.
     * @throws IOException IOException
     * @throws InterruptedException InterruptedException
     */
    public void verifyAgentIsRunning() throws IOException, InterruptedException {

        notebook.clickTab("AgentsNotebookTab");

        final String guid = agentServiceController.fetchGUID();
        CSPDebugHelper.debugPrint("Verifying agent with the following GUID is running: " + guid);

        // Used both as the refresh interval for refreshAndPerform and as the inner wait timeout,
        // so each attempt waits up to 15 seconds for the status.
        int refreshRate = 15;
        String timeoutMessage = "The agent is not running!";

        // 10 * 60 = 600 seconds in total; if no attempt returns true in that time the timeout
        // message is used.
        CSPUIHelper.refreshAndPerform(10 * 60, refreshRate, timeoutMessage, () -> {

            try {
                CSPTable table = notebook.getAgentsNotebookPage().getTable();

                // The row is looked up again on every attempt because each refresh can replace the
                // grid's elements.
                CSPTableRow row = table.row(r ->
                        r.textForColumn("subAgentsGUIDSubGridCol").equals(guid));

                WebDriverWait webDriverWait = new WebDriverWait(getWebDriver(), refreshRate);

                return webDriverWait.until(d -> row.textForColumn("subAgentsStatusSubGridCol").equals("Running"));

            } catch (NotFoundException | StaleElementReferenceException | TimeoutException e) {
                // A missing row, a stale element or an inner timeout counts as not running yet, so
                // the outer loop refreshes and tries again instead of failing.
                return false;
            }
        });

        CSPDebugHelper.debugPrint("The agent is running!");
    }

    /**
     * Will verify that the agent determined from the locally configured GUID is heart beating.
     * @throws NotFoundException NotFoundException
     * @throws IOException IOException
     * @throws ParseException ParseException
     */
    public void verifyAgentHeartBeatIsLive() throws NotFoundException, IOException, ParseException, VerificationException {

        String guid = agentServiceController.fetchGUID();

        CSPDebugHelper.debugPrint("Verifying agent with the following GUID is live: " + guid);

        getToolbar().getRefreshButton().click();

        WebDriverWait wait = new WebDriverWait(getWebDriver(), 30);
        // The grid is read only after the busy indicator disappears, so the refreshed heartbeat
        // values are the ones shown.
        wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

        notebook.clickTab("AgentsNotebookTab");

        CSPTable table = notebook.getAgentsNotebookPage().getTable();

        CSPTableRow row = table.row(r -> r.textForColumn("subAgentsGUIDSubGridCol").equals(guid));

        LocalDateTime currentDateTime = LocalDateTime.now();

        // Matches grid text with a month/day/year date, a 12-hour clock with seconds and an AM/PM
        // marker.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a");

        String lastHeartBeat = row.textForColumn("subAgentsHeartbeatSubGridCol");
        // Parsed without a zone, so the heartbeat is compared as though it were in the JVM's local
        // time.
        LocalDateTime lastHeartBeatDateTime = LocalDateTime.from(formatter.parse(lastHeartBeat));

        // Whole minutes, truncated, divided by 60 to give hours: 90 minutes gives 1.5 and throws;
        // 60 minutes gives exactly 1.0 and passes, since only values above 1 fail.
        float deltaTime = ChronoUnit.MINUTES.between(lastHeartBeatDateTime, currentDateTime) / 60f;

        if(deltaTime > 1){
            throw new VerificationException("Heart Beat is not live! Hours passed since last heart beat: " + deltaTime);
        }

        CSPDebugHelper.debugPrint("Agent is live! Last heart beat occurrence: " + lastHeartBeat);
    }

    /**
     * Selects the agent specified by the guid param.
     */
    public void clickAgent(String guid) throws NotFoundException {

        notebook.clickTab("AgentsNotebookTab");

        CSPTableRow row = notebook.getAgentsNotebookPage().getTable().row(r ->
                r.textForColumn("subAgentsGUIDSubGridCol").equals(guid));

        // Clicking the GUID cell selects that agent's row in the grid.
        row.clickColumn("subAgentsGUIDSubGridCol");
    }

}
