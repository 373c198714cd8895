package com.branerix.cloudsuite.portal.core.helpers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConditions;
import com.branerix.cloudsuite.portal.core.views.CSPComponent;

import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The CSPUIHelper class contains helper functions for the UI.
 */
public final class CSPUIHelper {
	
	/**
	 * Allows custom actions to evaluate whether to break out of refresh loop
	 */
	public interface CSPEvaluatedAction{
		boolean evaluate();
	}
	
	/**
	 * Refreshes the page and performs an assertion operation to ensure that refresh is complete.
	 * @param timeout (seconds) The max amount of time for refresh to complete
	 * @param refreshRate (seconds) The amount of time between each refresh operation.
	 * @param timeoutMessage A custom failure message when timeout expires
	 * @param evaluatedAction An evaluation closure that validates whether the refresh operation is complete
	 */
	public static void refreshAndPerform(long timeout, long refreshRate, String timeoutMessage, CSPEvaluatedAction evaluatedAction) throws InterruptedException, TimeoutException
    {
		// setup variables
        long timeSpan = timeout;

		// Example: with a timeout of 10 and a rate of 3, the page refreshes at most 4 times, about
		// 3 seconds apart.
		while (timeSpan > 0) {
        	
			// refresh page
			CSPApplication.getWindowController().getToolbar().getRefreshButton().click();
			
			// make sure the refresh was complete
			WebDriverWait wait = new WebDriverWait(CSPApplication.getWebDriver(), 30);
			// Waits up to 30 seconds for the busy indicator to go away before evaluating.
			wait.until(CSPMongooseConditions.invisibilityOfBusyIndicator());

            // perform custom action
            boolean result = evaluatedAction.evaluate();
            if (result)
                break;
            
            // update time span
            timeSpan -= refreshRate;
            
            // pause until next refresh 
            Thread.sleep(refreshRate * 1000);
        }
        
        // Checks one last time without refreshing, so a result reached during the final sleep
        // still passes.
        if (timeSpan <= 0){
        	boolean result = evaluatedAction.evaluate();
        	if (result == false)
        		throw new TimeoutException(timeoutMessage);
        }
      }
	
	/**
	 * A failSafe block runs an action and checks for passing/failing conditions.
	 * 
	 * @param numberOfRetries	The total amount of retries that the action will run until it passes.
	 * @param action			The action (usually a block of component interactions) that will be executed.
	 * @throws Exception		The most recent occurrence of exception when exceeding the number of retries.
	 */
	public static void failSafe(int numberOfRetries, Runnable action){
		// validate arguments
		if (action == null)
			throw new NullPointerException("Action cannot be null.");
		
		int retryCount = 0;
		boolean didComplete = false;
		// Runs at most numberOfRetries + 1 times; a negative count retries until the action
		// succeeds.
		do{
			try{
				// run action
				action.run();
				
				// update state
				didComplete = true;
			}
			catch (Exception ex){
				// validate retry count
				if (retryCount == numberOfRetries)
					throw ex;
				
				// incremental retry count
				retryCount++;
			}
		}
		while(didComplete == false);
	}
	
	/**
	 * A failSafe block runs an action and checks for passing/failing conditions.
	 * 
	 * @param numberOfRetries	The total amount of retries that the action will run until it passes.
	 * @param condition			The condition that is also evaluated after running the action.
	 * @param action			The action (usually a block of component interactions) that will be executed.
	 */
	public static void failSafe(int numberOfRetries, CSPComponent.CSPComponentFailSafeCondition condition, Runnable action){
		// validate arguments
		if (condition == null)
			throw new NullPointerException("Condition cannot be null.");
		
		if (action == null)
			throw new NullPointerException("Action cannot be null.");
		
		int retryCount = 0;
		// Always runs at least once; a count of 0 or less means exactly one run.
		do {
			// run action
			action.run();
			// increment
			retryCount += 1;
		}
		while(condition.evaluate() == false && numberOfRetries > retryCount);
	}
}
