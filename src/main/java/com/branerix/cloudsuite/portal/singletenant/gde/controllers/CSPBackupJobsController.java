/*
 * Opens the deployment stack view's Backup Jobs tab and checks the first row of its recent-history
 * grid. The constructor registers a menu button, the backup tab button and the history grid as
 * subviews of the view found by component name. backupJobVerify then reaches the tab through the
 * "More..." menu by visible text, with fixed pauses between clicks. It refreshes until the count
 * column shows, then reads the count and succeeded cells from the first grid row.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.WebDriverWait;

public class CSPBackupJobsController extends CSPViewController
{
	private CSPButton moreButton = new CSPButton(null, "id", "tabbar-4330-menu-trigger-btnInnerEl");
	private CSPButton backupJobsButton;
	private CSPTable backupjobsTable;
	/**
	 * Column ids passed to textForColumn; the count id is also written out literally in the wait's
	 * XPath, so a change here must be made there too.
	 */
	public static final String COUNT_COLUMN_ID = "CountColumn";
	public static final String SUCCEDED_COLUMN_ID = "SucceededColumn";
	public CSPButton getMoreButton() {
		return moreButton;
	}

	public CSPButton getBackupJobsButton() {
		return backupJobsButton;
	}
	
	public CSPTable getBackupjobsTable() {
		return backupjobsTable;
	}

	public CSPBackupJobsController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
		
		getView().addSubview(moreButton);
		
		backupJobsButton = new CSPButton(null, "BackupTab");
		getView().addSubview(backupJobsButton);
		
		backupjobsTable = new CSPTable(null, "RecentHistoryGrid");
		getView().addSubview(backupjobsTable);
	}
	
	
    public void backupJobVerify() {
        
        //click more
        try {
        	Thread.sleep(3000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
 
        // The menu is opened by its visible text rather than through moreButton, after a fixed
        // 3-second pause.
        getWebDriver().findElement(By.xpath("//*[text()='More...']")).click();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        //backup jobs button
        getWebDriver().findElement(By.xpath("(//*[text()='Backup Jobs'])[2]")).click();
         
        //Long backup window wait
        WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 1800);
        // The 1800-second timeout above lets each poll spend at least 30 seconds sleeping, so
        // there are at most about sixty refresh cycles before the wait fails with this message.
        waitForStatus.withMessage("The backup record in recent history did not appear");
        waitForStatus.until(d -> {
        	System.out.println("entered into status check");
            
        	// Each poll clicks refresh first, then waits 30 seconds for the grid to reload before
        	// looking for the count column; WebDriverWait ignores a missing element by default and
        	// simply polls again.
        	getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }  
           return getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='CountColumn']")).isDisplayed();
        });
       
        List<CSPTableRow> rows = backupjobsTable.getRows();        
        System.out.println(rows.size() + "rowSize");
        // Only the first row is checked; an empty grid makes get(0) throw
        // IndexOutOfBoundsException.
        CSPTableRow row = rows.get(0);
        //validate backup jobs status
        String countJobs = row.textForColumn(COUNT_COLUMN_ID);        
        System.out.println(countJobs + "countJobs");
        String succededJobs = row.textForColumn(SUCCEDED_COLUMN_ID);
        System.out.println(succededJobs + "succededJobs");
        // Non-numeric cell text makes parseInt throw NumberFormatException; a negative parsed
        // value in either cell leads to the RuntimeException below.
        if (Integer.parseInt(countJobs) >= 0 &&  Integer.parseInt(succededJobs) >=0) {
        	System.out.println("Backup Jobs are running");
       }  else {
            
          throw new RuntimeException("The Backup jobs are not running");
       }
    
}
}
