/*
 * Drives the agent command details view, whose two buttons start a log or a response download.
 * Each download action clicks its button, then blocks in waitForDownloadedFile. That method builds
 * the expected file name from the command id and the download type, then keeps checking the
 * configured downloads folder until a match appears. The folder is shared state, so other
 * downloads that finish during the wait change what is seen. The click must come before the wait.
 */
package com.branerix.cloudsuite.portal.singletenant.agents.controllers;

import com.branerix.cloudsuite.portal.core.CSPConfiguration;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.helpers.CSPDebugHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPAgentCommandDetailsController extends CSPViewController {
    
    private CSPButton downloadLogButton;
    private CSPButton downloadResponseButton;
    
    private CSPButton getDownloadLogButton() {
        return downloadLogButton;
    }
    
    public CSPButton getDownloadResponseButton() {
        return downloadResponseButton;
    }
    
    public CSPAgentCommandDetailsController() {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPAgentCommandDetails");
        
        downloadLogButton = new CSPButton(null, "hyperlinkButtonLogFile");
        getView().addSubview(downloadLogButton);
        
        downloadResponseButton = new CSPButton(null, "hyperlinkButtonOutFile");
        getView().addSubview(downloadResponseButton);
    }
    
    // Downloaded File
    //----------------------------------------------------------------------------------------------------------------
    
    private enum FileDownloadType {
        Log,
        Response
    }
    
    /**
     * Returns the newest regular file in the downloads folder when its name contains the given
     * text, or null when it does not. Only the single newest file is checked, so an unrelated
     * download that lands later hides the expected file.
     */
    private static File getDownloadedFile(String fileName) throws IOException {
        
        Path downloadsPath = Paths.get(CSPConfiguration.downloadsPath);
        Optional<Path> downloadedFilePath;
        try (Stream<Path> files = Files.list(downloadsPath)) {
            // The stream is closed by try-with-resources. An empty folder, or one holding only
            // directories, yields an empty Optional and so a null result.
            downloadedFilePath = files
                .filter(f -> !Files.isDirectory(f))
                .max(Comparator.comparingLong(f -> f.toFile().lastModified()))
                .filter(f -> f.getFileName().toString().contains(fileName));
        }
        
        if (!downloadedFilePath.isPresent()) {
            return null;
        }
        
        return downloadedFilePath.get().toFile();
    }
    private void waitForDownloadedFile(FileDownloadType type, String commandId) {
        
        CSPDebugHelper.debugPrint("Waiting for downloaded file...");
        
        String fileName = fileNameForDownload(type, commandId);
        
        // Polls for up to 300 seconds, a fixed limit that callers cannot change.
        WebDriverWait wait = new WebDriverWait(getWebDriver(), 300);
        // On timeout the error reads, for example, "The following Log file was not downloaded:
        // cmd_42.log".
        wait.withMessage("The following " + type + " file was not downloaded: " + fileName);
        wait.until((WebDriver d) -> {
            try {
                File fileInfo = getDownloadedFile(fileName);
                return (fileInfo != null && fileInfo.exists());
                
            } catch (NullPointerException | IOException e) {
                return false;
            }
        }); 
    }

    private String fileNameForDownload(FileDownloadType type, String commandId) {
        
        // Keeps only the digits of the id, so "CMD-0042" becomes "cmd_0042" with its leading zeros
        // kept. A null id throws a NullPointerException here.
        String fileName = "cmd_" + commandId.replaceAll("[^0-9]", "");
        
        // The type picks the extension: Log gives "cmd_0042.log" and Response gives
        // "cmd_0042.out".
        switch(type) {
            case Log:
                fileName = fileName + ".log";
                break;
            case Response:
                fileName = fileName + ".out";
                break;
        }
        
        return fileName;
    }
    
    // Actions
    //----------------------------------------------------------------------------------------------------------------
    
    public void downloadLogForCommand(String commandId) {
        
        CSPDebugHelper.debugPrint("Downloading log...");
        
        downloadLogButton.click();
        // The expected name comes from this same id, so an id that does not match the downloaded
        // file makes the wait run to its 300-second limit.
        waitForDownloadedFile(FileDownloadType.Log, commandId);
    }
    
    public void downloadResponseForCommand(String commandId) {
        
        CSPDebugHelper.debugPrint("Downloading response...");
        
        downloadResponseButton.click();
        waitForDownloadedFile(FileDownloadType.Response, commandId);
    }
}
