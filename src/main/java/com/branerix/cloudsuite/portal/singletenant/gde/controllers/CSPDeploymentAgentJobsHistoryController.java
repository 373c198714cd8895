/*
 * Checks from the deployment agent job history grid that deployment jobs keep running on schedule,
 * by comparing the create times of the grid's top two rows. The constructor binds the view to the
 * CSPDeploymentAgentJobHistory component and registers the FormCollectionGrid table as a subview.
 * jobsHistory then reads that table's rows and, if fewer than two exist, waits and refreshes once.
 * It throws a RuntimeException when the gap between the two rows is too large or when rows are
 * still missing.
 */
package com.branerix.cloudsuite.portal.singletenant.gde.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPTable;
import com.branerix.cloudsuite.portal.core.views.CSPTableRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.openqa.selenium.By;

public class CSPDeploymentAgentJobsHistoryController extends CSPViewController {

	
	/**
	 * Column whose cell text holds a job's create time, in the format parsed in jobsHistory.
	 */
	public final static String CREATEDATE_COLUMN_ID = "CreateDateGridCol";

	private CSPTable deploymentJobsHistoryTable;
	
	public CSPTable getDeploymentJobsHistoryTable() { return deploymentJobsHistoryTable; }
	
	public CSPDeploymentAgentJobsHistoryController() {
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPDeploymentAgentJobHistory");
		deploymentJobsHistoryTable = new CSPTable(null, "FormCollectionGrid");
		getView().addSubview(deploymentJobsHistoryTable);
	}
	
	public void jobsHistory() {
		List<CSPTableRow> historyRows = deploymentJobsHistoryTable.getRows();
System.out.println(historyRows.size()+"rowSize");

		// With zero or one row there is no pair to compare, so the test waits 420000 ms (7
		// minutes), clicks the page's refresh button and reloads the table before reading the rows
		// again; this retry happens once only.
		if(historyRows.size() <= 1) {
			try {
				Thread.sleep(420000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			getWebDriver().findElement(By.xpath("//*[@data-mgcompname='refreshButton']")).click();
			deploymentJobsHistoryTable.reloadData();
			historyRows = deploymentJobsHistoryTable.getRows();
		}

		if(historyRows.size() > 1)
		{
		// Row 0 is taken as the newest job and row 1 as the one before it, so the check relies on
		// the grid listing newest first.
		CSPTableRow firstRow = historyRows.get(0);
		String latestJobTime = firstRow.textForColumn(CREATEDATE_COLUMN_ID);
System.out.println(latestJobTime +"latestJobTime");
		CSPTableRow secondRow = historyRows.get(1);
		String previousJobTime = secondRow.textForColumn(CREATEDATE_COLUMN_ID);
System.out.println(previousJobTime +"previousJobTime");
	
			/* Define Date format */		
			// Create dates must read like "05/01/2024 10:07:00"; that minus "05/01/2024 10:00:30"
			// gives 390000 ms, which is 6 whole minutes.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Date latestJobDate = null;
			Date previousJobDate = null;
			long diffMinutes = 0;
			try {
				latestJobDate = format.parse(latestJobTime);
				previousJobDate = format.parse(previousJobTime);
				long diff = latestJobDate.getTime() - previousJobDate.getTime();
				// Integer division drops the remainder, so a gap of 479000 ms (7 minutes 59
				// seconds) yields 7 and still passes, while 480000 ms yields 8 and throws.
				diffMinutes = diff / (60 * 1000);
System.out.println(diffMinutes+" minutes ");
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			if(diffMinutes <= 7)
			{
System.out.println("The deployment jobs are running as per cron schedule");
						
			}
			else
			{
			throw new RuntimeException("The Deployment jobs are not running as per schedule. Please check if the deployment jobs are disabled");
			}
		}
		else
		{
			// Reached only when the single refresh above still left fewer than two rows.
			throw new RuntimeException("The Deployment jobs are taking more time than expected cron schedule");
		}
		}
	
}
