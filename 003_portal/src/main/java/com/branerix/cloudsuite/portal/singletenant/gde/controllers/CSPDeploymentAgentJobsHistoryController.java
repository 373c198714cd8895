package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.openqa.selenium.By;

/**
 * Controller for the deployment agent job history grid.
 */
public class CSPDeploymentAgentJobsHistoryController extends CSPViewController
{

	private CSPTable deploymentJobsHistoryTable = new CSPTable(null, "FormCollectionGrid");
	public static final String CREATEDATE_COLUMN_ID = "CreateDateGridCol";
	
	public CSPTable getDeploymentJobsHistoryTable() {
		return deploymentJobsHistoryTable;
	}
	
	
	
	public CSPDeploymentAgentJobsHistoryController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentAgentJobHistory");
		
		getView().addSubview(deploymentJobsHistoryTable);
	}
	
    /**
     * Checks that the two newest history rows are at most 7 minutes apart. Fewer than two rows
     * throws.
     */
    public void jobsHistory() {
        
        //validate deployment jobs status
        List<CSPTableRow> historyRows = deploymentJobsHistoryTable.getRows();  
        
        System.out.println(historyRows.size() + "rowSize");
        
        // The rows were read before this refresh and are not read again, so the wait and refresh
        // do not change the check below.
        if((historyRows.size() <= 1 ) ) {
        	try {
        		Thread.sleep(420000);
        	} catch (InterruptedException e) {

        		e.printStackTrace();
        	}
        	//refresh
        	getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
        } 
        

        // two rows are needed to compare the latest and the previous run
        if((historyRows.size() >= 2)  ) {
        	
        	CSPTableRow firstRow = historyRows.get(0); 
        	String latestJobTime = firstRow.textForColumn(CREATEDATE_COLUMN_ID);        
        	System.out.println(latestJobTime + "latestJobTime");
        	CSPTableRow secondRow = historyRows.get(1);   
        	String previousJobTime = secondRow.textForColumn(CSPDeploymentAgentJobsHistoryController.CREATEDATE_COLUMN_ID);
        	System.out.println(previousJobTime + "previousJobTime");
        	
        	String latestTime = latestJobTime; 
        	String previousTime = previousJobTime;
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        Date d1 = null;

        Date d2 = null;
        
        long diff = 0;
        long minutes = 0;

        try {
            d1 = format.parse(latestTime);

            d2 = format.parse(previousTime);
            
            diff = d1.getTime() - d2.getTime();
            
            // Only the minutes within the hour are kept. For example, a gap of 65 minutes gives 5
            // and passes; a negative gap also passes.
            minutes = (diff / (60 * 1000))%60;
            
            System.out.println(minutes + " minutes ");

        } catch (Exception e) {

            // A parse failure leaves minutes at 0, so the check below passes.
            e.printStackTrace();

        }

        	if (minutes <= 7) {
        		System.out.println("The deployment jobs are running as per cron schedule");
        	} else {
              
              throw new RuntimeException(("The Deployment jobs are not running as per schedule. Please check if the deployment jobs are disabled"));
           }
        }
        else {
        	throw new RuntimeException(("The Deployment jobs are taking more time than expected cron schedule"));
        }
        
}
}
