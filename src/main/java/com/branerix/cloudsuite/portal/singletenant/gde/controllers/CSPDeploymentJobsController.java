/*
 * Opens the deployment stack view's Deployment Jobs tab, checks that the first history row's job
 * count equals its succeeded count, and on success opens the job history. Navigation uses visible
 * text and fixed pauses; a polling wait clicks refresh until the count column appears. The
 * view-history button, table and tab button are subviews of the view found by component name. When
 * the counts match, a history controller is presented and its jobsHistory is run.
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

public class CSPDeploymentJobsController extends CSPViewController
{
	private CSPButton moreButton = new CSPButton(null, "id", "tabbar-4330-menu-trigger-btnInnerEl");
	private CSPButton deploymentJobsButton;
	private CSPTable deploymentJobsTable;
	private CSPButton viewHistoryButton;
	/**
	 * Column ids passed to textForColumn; the count id also appears literally in the wait's XPath,
	 * so a change here must be made there too.
	 */
	public static final String COUNT_COLUMN_ID = "CountDeploymentJobColumn";
	public static final String SUCCEDED_COLUMN_ID = "SucceededDeploymentJobColumn";
	public CSPButton getMoreButton() {
		return moreButton;
	}
	public CSPButton getDeploymentJobsButton() {
		return deploymentJobsButton;
	}
	public CSPTable getDeploymentJobsTable() {
		return deploymentJobsTable;
	}
	public CSPButton getViewHistoryButton() {
		return viewHistoryButton;
	}
	

	public CSPDeploymentJobsController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentStack");
		
		getView().addSubview(moreButton);
		
		deploymentJobsButton = new CSPButton(null,"DeploymentJobsTab");
		getView().addSubview(deploymentJobsButton);
		
		deploymentJobsTable = new CSPTable(null, "DeploymentJobsHistoryGrid");
		getView().addSubview(deploymentJobsTable);
		
		viewHistoryButton = new CSPButton(null,"btnDeploymentJobViewHistory");
		getView().addSubview(viewHistoryButton);
		
	
	}
    public void deploymentJobVerify() {
        
        //click more
        try {
        	Thread.sleep(3000);
        	} catch (InterruptedException e) {
            e.printStackTrace();
        }
        	// The menu is opened by its visible text after a fixed 3-second pause, not through
        	// moreButton.
        	getWebDriver().findElement(By.xpath("//*[text()='More...']")).click();
        try {
        	Thread.sleep(2000);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        }
        //deployment jobs button
        getWebDriver().findElement(By.xpath("(//*[text()='Deployment Jobs'])[2]")).click();
        
                 
        //wait for the deployment job record
        WebDriverWait waitForStatus = new WebDriverWait(getWebDriver(), 500);
        // The 500-second timeout set above allows about sixteen polls, since each one sleeps 30
        // seconds after clicking refresh.
        waitForStatus.withMessage("The Deployment Job record in recent history did not appear");
        waitForStatus.until(d -> {
        	System.out.println("entered into status check");
            
        	// Refresh is clicked on every poll, then a 30-second pause gives the grid time to
        	// reload; a missing column element is ignored by WebDriverWait by default and simply
        	// triggers another poll.
        	getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }  
           return getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='CountDeploymentJobColumn']")).isDisplayed();
        });
    
        
        List<CSPTableRow> rows = deploymentJobsTable.getRows();  
        
        System.out.println(rows.size() + "rowSize");
        // Only the first row is read; an empty grid makes get(0) throw IndexOutOfBoundsException.
        CSPTableRow row = rows.get(0);
        //validate deployment jobs status
        String countJobs = row.textForColumn(CSPDeploymentJobsController.COUNT_COLUMN_ID);        
        System.out.println(countJobs + "countJobs");
        String succededJobs = row.textForColumn(CSPDeploymentJobsController.SUCCEDED_COLUMN_ID);
        System.out.println(succededJobs + "succededJobs");
        // The counts must be equal: "5" and "5" passes, while "5" and "4" throws the
        // RuntimeException below; non-numeric text makes parseInt throw NumberFormatException.
        if (Integer.parseInt(countJobs) ==  Integer.parseInt(succededJobs)) {
        	System.out.println("Deployment Jobs are running");
        	
        	viewHistoryButton.click();
        	
        	
        	// The history view is presented from this controller before jobsHistory is called on
        	// it, after the view-history button has been clicked.
        	CSPDeploymentAgentJobsHistoryController deploymentAgentJobsHistoryController = new CSPDeploymentAgentJobsHistoryController();
        	this.present(deploymentAgentJobsHistoryController);
        	
        	deploymentAgentJobsHistoryController.jobsHistory();
        	
        	
        	
       }  else {
            
          throw new RuntimeException("The Deployment jobs are not running");
       }
    
}
}
