package com.branerix.cloudsuite.portal.core.models;

import java.time.LocalDateTime;

/**
 * The abstract CSP model used as a base for other models.
 */
public abstract class CSPModel {
    /**
     * Set once at construction and never changed, so it records when the instance was created
     * rather than when it was saved.
     */
    private LocalDateTime creationDate;

    public CSPModel() {
        creationDate = LocalDateTime.now();
    }

    /**
     * Gets the creation date of the model.
     * @return The creation date as a LocalDateTime object.
     */
    public LocalDateTime getCreationDate() {
        return creationDate;
    }
}
