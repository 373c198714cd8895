package com.branerix.cloudsuite.portal.singletenant.agents.models;

import com.branerix.cloudsuite.portal.core.models.CSPModel;

/**
 * This is a model class that stores information related to a utility server group.
 */
public class CSPUtilityServerGroup extends CSPModel {

    /**
     * Plain values typed into the matching form fields by CSPUtilityServerGroupsController.create.
     */
    public String name;
    public String region;
    public String description;
    public String amazonCredentials;
}
