/*
 * Works the Customers component to create one customer. The constructor adds the new button, short
 * and full name inputs, and save button as subviews. createCustomer waits, clicks New, puts the
 * same name in both inputs, saves, waits again and closes the panel. The New, Save and Close Panel
 * clicks find their elements by visible text through the web driver.
 */
package com.branerix.cloudsuite.portal.multitenant.environments.controllers;

import com.branerix.cloudsuite.portal.core.controllers.CSPViewController;
import com.branerix.cloudsuite.portal.core.mongoose.CSPMongooseConstants;
import com.branerix.cloudsuite.portal.core.views.CSPButton;
import com.branerix.cloudsuite.portal.core.views.CSPInput;

import org.openqa.selenium.By;

public class CSPCreateCustomerController extends CSPViewController
{
    public CSPButton getCreateNewCustomerButton()
    {
        return createNewCustomerButton;
    }

    public CSPInput getCustomerShortNameInput()
    {
        return customerShortNameInput;
    }

    public CSPInput getCustomerFullNameInput()
    {
        return customerFullNameInput;
    }

    public CSPButton getSaveButton()
    {
        return saveButton;
    }

    private CSPButton createNewCustomerButton = new CSPButton(null, "newButton");
    private CSPInput customerShortNameInput;
    private CSPInput customerFullNameInput;
    private CSPButton saveButton;

    public CSPCreateCustomerController()
    {
        super(null, CSPMongooseConstants.componentNameAttribute, "CSPCustomers");

        getView().addSubview(createNewCustomerButton);

        customerShortNameInput = new CSPInput(null, "NameEdit");
        getView().addSubview(customerShortNameInput);

        customerFullNameInput = new CSPInput(null, "FullNameEdit");
        getView().addSubview(customerFullNameInput);

        saveButton = new CSPButton(null, "saveButton");
        getView().addSubview(saveButton);
    }


    /**
     * The fixed 5 second and 4 second pauses give the page time before New and after Save. An
     * interruption is only printed, and the steps continue.
     */
    public void createCustomer(String customer)
    {
        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // The XPath selects the button whose span text contains "New". findElement throws
        // NoSuchElementException if no such button is present.
        this.getWebDriver().findElement(By.xpath("//span[contains(text(),'New')]/parent::button")).click();
        this.customerShortNameInput.setValue(customer);
        this.customerFullNameInput.setValue(customer);
        this.getWebDriver().findElement(By.xpath("//span[contains(text(),'Save')]/parent::button")).click();
        //delay
        try
        {
            Thread.sleep(4000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // The matched text has a leading space, so the XPath matches only text that contains "
        // Close Panel" with that space before the word.
        this.getWebDriver().findElement(By.xpath("//*[contains(text(),' Close Panel')]")).click();
    }
}
