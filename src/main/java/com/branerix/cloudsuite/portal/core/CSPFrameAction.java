package com.branerix.cloudsuite.portal.core;

import com.branerix.cloudsuite.portal.core.views.CSPView;

/**
 * Run UI interactions for Views that do/don't require a different frame
 */
public final class CSPFrameAction {

	/**
	 * View may or may not have a frame
	 * @param view
	 * @param action
	 */
	public static void execute(CSPView view, Runnable action) {
        // The frame is checked again after the action, so the action must not change the view's
        // frame.
        if (view.getFrame() != null){
            view.getWebDriver().switchTo().frame(view.getFrame());
        }

        // The driver is switched back even if the action throws.
        try {
            action.run();
        } finally {
            if (view.getFrame() != null){
                view.getWebDriver().switchTo().defaultContent();
            }
        }
    }
}
