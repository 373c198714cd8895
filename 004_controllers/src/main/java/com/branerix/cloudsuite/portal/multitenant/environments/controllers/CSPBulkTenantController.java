package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.services.CSPBrowser;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPCheckbox;
import com.branerix.cloudsuite.portal.core.views.CSPDropdown;
import com.branerix.cloudsuite.portal.core.views.CSPInput;
import com.branerix.cloudsuite.portal.core.views.CSPNavigationBar;

import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;

/**
 * View controller for the bulk tenant provisioning wizard, bound to the component named
 * CSPApplicationFarmInstances.
 */
public class CSPBulkTenantController extends CSPViewController {
	
	private CSPNavigationBar multitenant;
	private CSPNavigationBar appFarm;
	/**
	 * This input is created at field initialisation, unlike the other controls, which the
	 * constructor creates; it is still only attached to the view in the constructor.
	 */
	private CSPInput appfarmInput = new CSPInput(null, "SearchEdit");
	private CSPButton searchButton;
	private CSPButton provisionButton;
	private CSPInput customerInput;
	private CSPDropdown typeDropdown;
	private CSPButton nextButton;
	private CSPDropdown dbapiDropdown;
	private CSPDropdown tenantapiDropdown;
	private CSPCheckbox usemingletenantCheckbox;
	private CSPInput tenantEmailInput;
	private CSPButton finishButton;

	public CSPNavigationBar getMultitenant() {
		return multitenant;
	}


	public CSPNavigationBar getAppFarm() {
		return appFarm;
	}
		
	
	public CSPInput getAppfarmInput() {
		return appfarmInput;
	}


	public CSPButton getSearchButton() {
		return searchButton;
	}


	public CSPButton getProvisionButton() {
		return provisionButton;
	}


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


	public CSPInput getTenantEmailInput() {
		return tenantEmailInput;
	}


	public CSPButton getFinishButton() {
		return finishButton;
	}


	public CSPBulkTenantController() {
		// Every control below is identified by its component name and registered as a subview of
		// this controller's view.
		super(null, CSPMongooseConstants.componentNameAttribute, "CSPApplicationFarmInstances");
		
		getView().addSubview(appfarmInput);
		searchButton = new CSPButton(null, "SearchButton");
		getView().addSubview(searchButton);
		provisionButton = new CSPButton(null, "buttonProvision");
		getView().addSubview(provisionButton);
		customerInput = new CSPInput(null, "editCustomerName");
		getView().addSubview(customerInput);
		typeDropdown = new CSPDropdown(null, "editType");
		getView().addSubview(typeDropdown);
		nextButton = new CSPButton(null, "buttonNext");
		getView().addSubview(nextButton);
		dbapiDropdown = new CSPDropdown(null, "editDBEndPoint");
		getView().addSubview(dbapiDropdown);
		tenantapiDropdown = new CSPDropdown(null, "editTenantEndPoint");
		getView().addSubview(tenantapiDropdown);
		
		tenantEmailInput = new CSPInput(null, "TenantAdminEmailsEdit");
		getView().addSubview(tenantEmailInput);
		finishButton = new CSPButton(null, "buttonFinish");
		getView().addSubview(finishButton);
	}
	
	/**
	 * Drives the wizard in page order: search for the farm, open Provision, then fill each page
	 * before pressing Next or Finish. Setting a value after the click that leaves its page would
	 * target a control that is no longer shown.
	 */
	public void wizardProvisioning(String appFarm,String customerName,String type,String dbapiEndpoint,String tenantapiEndpoint,String email ) {

		new ChromeDriver();
		System.setProperty("webdriver.chrome.driver", "D:\\Applications\\RedwoodHQ\\public\\automationscripts\\CloudSuitePortal\\master.git\\bin\\chromedriver.exe");
		// Sign in to the portal
		getWebDriver().navigate().to("https://qa-portal.example/WSWebClient/WSWebForm.aspx#");
		getWebDriver().findElement(By.id("username")).sendKeys(new CharSequence[] { "testuser" });
		getWebDriver().findElement(By.id("password")).sendKeys(new CharSequence[] { "<password>" });
		getWebDriver().findElement(By.xpath("//a[@title='Sign Infor']")).click();
		
		CSPBrowser.getApplication();
		// This navigation bar reference is kept and reused for the second menu click below.
		CSPNavigationBar nBar = CSPApplication.getWindowController().getNavigationBar();
		nBar.click("Multi Tenant");
		
		CSPBrowser.getApplication();
		CSPApplication.getWindowController().getNavigationBar();
		nBar.click("Application Farms");
		
		// The farm is found by name through search before Provision is pressed.
		appfarmInput.setValue(appFarm);
		searchButton.click();
		provisionButton.click();

		customerInput.setValue(customerName);
		typeDropdown.setValue(type);
		nextButton.click();
		
		dbapiDropdown.setValue(dbapiEndpoint);
		tenantapiDropdown.setValue(tenantapiEndpoint);
		// The three Next clicks move past this page and two further pages where no fields are set
		// here. If the wizard gains or loses a page, this count must change with it.
		nextButton.click();
		nextButton.click();
		nextButton.click();
		
		
		// The admin email is on the final page, so it is set just before Finish.
		tenantEmailInput.setValue(email);
		finishButton.click();
	}

}
