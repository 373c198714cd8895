/*
 * Drives the tenant provisioning wizard page in a browser, filling it from a CSPWizard and
 * clicking through to finish. The constructor binds each input, dropdown, checkbox and button to
 * the page by its component name and adds it as a subview of the wizard view.
 * tenantProvisionWizard then uses them in a fixed order: customer and type, next, endpoints,
 * optional toggle changes, optional cloning, two next clicks, optional license upload, next, email
 * if finish is disabled, and finish. Fixed sleeps and one explicit wait pace the steps. The wizard
 * strings it reads with length, equalsIgnoreCase or regionMatches must be non-null.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.helpers.CSPUIHelper;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.multitenant.environments.models.CSPWizard;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

 public class CSPTenantProvisioningWizardController extends CSPViewController{

	
	// Create View objects and give them values for their WebAttributes bindings
	private CSPInput customerInput = new CSPInput(null, "editCustomerName");
	/**
	 * These fields stay null until the constructor creates and registers them; customerInput is
	 * the only view built at its declaration.
	 */
	private CSPDropdown typeDropdown ;                   
	private CSPButton nextButton;
	private CSPDropdown dbapiDropdown ;
	private CSPDropdown tenantapiDropdown ;
	private CSPCheckbox usemingletenantCheckbox ;
	private CSPCheckbox usePendoEnabledCheckbox ;
	private CSPCheckbox cloneFromExistingEnvironmentCheckbox ;
	private CSPButton selectCloneEnvironmentButton ;
	private CSPInput cloneEnvironmentInput ;
	private CSPButton searchButton ;
	private CSPInput tenantEmailInput;
	private CSPButton finishButton ;
	private CSPButton uploadButton ;
	
	//View objects getters
	
	public CSPInput getCustomerInput() {
			return customerInput;
	}
	public CSPDropdown getTypeDropdown() {
		return typeDropdown;
    }
	public CSPButton getNextButton() {
		return nextButton;
    }
	public CSPDropdown getDbapiDropdown() {
		return dbapiDropdown;
    }
	public CSPDropdown getTenantapiDropdown() {
			return tenantapiDropdown;
	}
	public CSPCheckbox getUsemingletenantCheckbox() {
			return usemingletenantCheckbox;
	}
	public CSPCheckbox getUsePendoEnabledCheckbox() {
		return usePendoEnabledCheckbox;
	}
	public CSPCheckbox getCloneFromExistingEnvironmentCheckbox() {
		return cloneFromExistingEnvironmentCheckbox;
	}
	public CSPButton getSelectCloneEnvironmentButton() {
		return selectCloneEnvironmentButton;
	}
	public CSPInput getCloneEnvironmentInput() {
		return cloneEnvironmentInput;
	}
	public CSPButton getSearchButton() {
		return searchButton;
	}
	public CSPInput getTenantEmailInput() {
		return tenantEmailInput;
	}
	public CSPButton getFinishButton() {
		return finishButton;
	}
	public CSPButton getUploadButton() {
		return uploadButton;
	}
	
	
	/**
	 * Each subview is built with a null parent and its component-name value, then added to the
	 * view that super sets up. The getters return these same instances, so callers work on the
	 * objects tenantProvisionWizard uses.
	 */
	public CSPTenantProvisioningWizardController () {
		
		//Call Super method with parentView set to null, searchby as component name and searchvalue for provision page
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPTenantProvisionWizard");
		
		//Add view objects
	getView().addSubview(customerInput);
	typeDropdown = new CSPDropdown(null, "editType");
	getView().addSubview(typeDropdown);
	nextButton = new CSPButton(null, "buttonNext");
	getView().addSubview(nextButton);
	
	
	dbapiDropdown = new CSPDropdown(null, "editDBEndPoint");
	getView().addSubview(dbapiDropdown);
	tenantapiDropdown = new CSPDropdown(null, "editTenantEndPoint");
	getView().addSubview(tenantapiDropdown);
	usemingletenantCheckbox = new CSPCheckbox(null, "UseMingleAdminsEdit");
	getView().addSubview(usemingletenantCheckbox);
	usePendoEnabledCheckbox = new CSPCheckbox(null, "PendoEnabledEdit");
	getView().addSubview(usePendoEnabledCheckbox);
	cloneFromExistingEnvironmentCheckbox = new CSPCheckbox(null, "CloneFromExistsEdit");
	getView().addSubview(cloneFromExistingEnvironmentCheckbox);
	selectCloneEnvironmentButton=new CSPButton(null,"btnSelectEnvironment");
	getView().addSubview(selectCloneEnvironmentButton);
	tenantEmailInput=new CSPInput(null,"TenantAdminEmailsEdit");
	getView().addSubview(tenantEmailInput);
	finishButton = new CSPButton(null, "buttonFinish");
	getView().addSubview(finishButton);
	uploadButton = new CSPButton(null, "UploadBtn");
	getView().addSubview(uploadButton);
		
	}
	
	// this method contains the actual provisioning UI automation script
	public void tenantProvisionWizard (CSPWizard wizard) 
	{
		
		// setting the "customer" field
		CSPUIHelper.failSafe(3,()->customerInput.setValue(wizard.customer) );
		
							
				// setting the environment type
		typeDropdown.setValue(wizard.type);
				
		//clicking on the next button
		nextButton.click();
		
		
		// changing the database api endpoint
		dbapiDropdown.setValue(wizard.dbapiEndpoint);
		
		// changing the tenant api endpoint
		tenantapiDropdown.setValue(wizard.tenantapiEndpoint);
		
		
		// checking if the Mingle tenant toggle is enabled or not
        boolean useMingleToggleChecked = getWebDriver().findElements(By.xpath("//*[@data-mgcompnamevalue='UseMingleAdminsEdit'][@aria-checked='true']")).stream().anyMatch(WebElement::isDisplayed);
        
        // The printed flag is true only when some displayed element with that component name has
        // aria-checked true; a missing or hidden element gives false.
        System.out.println("useMingleToggleChecked"+useMingleToggleChecked);
    			
		// changing the data on Use Mingle Tenant toggle 
        	if (useMingleToggleChecked) {
        		// Only a toggle that is on, with a wizard value of UnCheck in any case, gets
        		// flipped. A toggle that is off stays off whatever the value, and the value is
        		// only read inside this branch.
        		if(wizard.usemingletenantCheckbox.equalsIgnoreCase("UnCheck")) {
        			usemingletenantCheckbox.toggle();
        		}
        	  }
		
		// CSI Products only- changing the data on Use Pendo Enabled toggle
        if(wizard.product.regionMatches(true, 0, "CSI", 0, 3)) {
        	// regionMatches with ignoreCase true compares the first three characters of product to
        	// the literal, so a lowercase prefix also enters this branch; a product shorter than
        	// three characters gives false.
        	boolean usePendoToggleChecked = getWebDriver().findElements(By.xpath("//*[@data-mgcompnamevalue='PendoEnabledEdit'][@aria-checked='true']")).stream().anyMatch(WebElement::isDisplayed);
        	System.out.println("usePendoToggleChecked"+usePendoToggleChecked);
        	if (usePendoToggleChecked) {
        		// Same rule as the first toggle: only on plus UnCheck leads to a flip.
        		if(wizard.usePendoEnabledCheckbox.equalsIgnoreCase("UnCheck")) {
        			usePendoEnabledCheckbox .toggle();
        		}
        	  }
        }
	  // changing the data on Clone Environment toggle
		System.out.println("wizard.cloneEnvironment||"+wizard.cloneEnvironment+"||");
		// Any non-empty cloneEnvironment turns cloning on; the clone checkbox is toggled without
		// reading its current state first.
		if(wizard.cloneEnvironment.length()>0) {
		cloneFromExistingEnvironmentCheckbox.toggle();
		selectCloneEnvironmentButton.click();
		
		try {
			// A fixed 2-second pause comes between opening the selection and building the
			// controller that picks the named environment.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CSPAvailableEnvironmentsController controller = new CSPAvailableEnvironmentsController();
		controller.selectEnvironment(wizard.cloneEnvironment);
		}
		// clicking on Next button
		nextButton.click();
		
		nextButton.click();
		
		//wait for 5 seconds
		try {
			// Waits a fixed 5 seconds after the two next clicks; an interrupt only prints its
			// stack trace, and the script goes on.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
              
		//code will Not execute when license file is not provided in the scenario
		
		System.out.println("wizard.licenseFile||"+wizard.licenseFile+"||");
		// An empty licenseFile skips the whole upload sequence; only its length is checked, and
		// its text is not used here.
		if(wizard.licenseFile.length()>0) {
			uploadButton.click();
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		 // frame(2) selects by zero-based index, so the upload content must be in the third frame
		 // on the page.
		 getWebDriver().switchTo().frame(2);
		    
		  getWebDriver().findElement(By.linkText("Select File")).click();
		
		
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
       // Switching back to the top-level document comes before the btnUpload lookup, which
       // searches outside the frame.
       getWebDriver().switchTo().defaultContent(); 
       
       try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
      getWebDriver().findElement(By.xpath("//*[@data-mgcompnamevalue='btnUpload']")).click();
      
      // wait for next button to be visible
	  WebDriverWait wait = new WebDriverWait(getWebDriver(), 1000);
	  // Blocks until the next button is visible or the wait ends with a TimeoutException, then
	  // sleeps another 5 seconds.
	  wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath("//*[@data-mgcompnamevalue='buttonNext']")));
		
	  try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	  }
		//clicking on the next button
	  CSPUIHelper.failSafe(3,()->nextButton.click() );
		
		//check whether the finish button is disabled
		String finishButtonDisabledAttribute= getWebDriver().findElement(By.xpath("//*[@data-mgcompname='buttonFinish']")).getAttribute("aria-disabled");
        System.out.println("finishButtonDisabledAttribute"+finishButtonDisabledAttribute);
		
        // Only an aria-disabled value of true, in any case, sends the flow through the email step
        // and an extra next click. Any other value, such as false, goes straight to finish without
        // entering wizard.email.
        if(finishButtonDisabledAttribute.equalsIgnoreCase("true")) {
        //Fill Mail
        CSPUIHelper.failSafe(3,()->tenantEmailInput.setValue(wizard.email) );
        //Click next button
        nextButton.click();
        }
        //Click the finish button
        finishButton.click();
        			

      
} 
	
}
