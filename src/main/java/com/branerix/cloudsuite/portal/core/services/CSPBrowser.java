/*
 * Opens a browser window with Selenium and records it as the current application. The to method
 * picks a driver from the browser type string, maximizes the window and navigates. Only then does
 * it replace the static application, so getApplication returns null until the first successful
 * launch and the most recent one after that. Earlier drivers are not closed here.
 */
package com.branerix.cloudsuite.portal.core.services;

import com.branerix.cloudsuite.portal.core.CSPApplication;
import com.branerix.cloudsuite.portal.core.CSPConfiguration;

import java.io.File;
import java.util.LinkedHashMap;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;

/**
 * Launches web browser instances and keeps the application of the most recently launched one.
 */
public final class CSPBrowser {
    /**
     * Shared by all callers; each call to the to method overwrites it.
     */
    private static CSPApplication application;

    /**
     * Gets the most recent {@link CSPApplication}.
     *
     * @return The current {@link CSPApplication}.
     */
    public static CSPApplication getApplication() {
        return application;
    }

    /**
     * Launches a browser with given URL and Browser Type.
     *
     * @param url         The URL of the site.
     * @param browserType The web browser driver type.
     */
    public static void to(String url, String browserType) {
        if (url == null) {
            throw new NullPointerException("URL cannot be null!");
        }

        if (browserType == null) {
            throw new NullPointerException("Browser type cannot be null!");
        }

        WebDriver driver;
        // The match is exact and case-sensitive. "Firefox" and "Chrome" pick their drivers, and
        // any other value, such as "firefox", falls through to Internet Explorer.
        if (browserType.equals("Firefox")) {
            driver = new FirefoxDriver();
        } else {
            if (browserType.equals("Chrome")) {
                // The Chrome driver binary is named by a relative path, so it must be in the
                // process working directory. On other systems no driver property is set here.
                if (System.getProperty("os.name").contains("Windows")) {
                    System.setProperty("webdriver.chrome.driver", "chromedriver.exe");
                } else if (System.getProperty("os.name").contains("Linux")) {
                    System.setProperty("webdriver.chrome.driver", "chromedriver");
                    File file = new File("chromedriver");
                    // setExecutable returns false when the file is missing or its permission
                    // cannot be changed, so a missing chromedriver fails here rather than when the
                    // driver starts.
                    if (!file.setExecutable(true)) {
                        throw new UnsupportedOperationException("Unable to set chromedriver as executable!");
                    }
                }

                // These Chrome preferences send downloads to the configured folder without a save
                // prompt.
                LinkedHashMap<String, Object> preferences = new LinkedHashMap<>();
                preferences.put("download.directory_upgrade", true);
                preferences.put("download.prompt_for_download", false);
                preferences.put("download.default_directory", CSPConfiguration.downloadsPath);
                ChromeOptions options = new ChromeOptions();
                options.setExperimentalOption("prefs", preferences);
                driver = new ChromeDriver(options);
            } else {
                driver = new InternetExplorerDriver();
            }
        }

        driver.
                manage().
                window().
                maximize();

        if (url.startsWith("http://") || url.startsWith("https://")) {
            driver.
                    navigate().
                    to(url);
        } else {
            driver.
                    navigate().
                    to("http://" + url);
        }

        // Assigned last, so if driver creation or navigation throws, the previous application
        // stays in place.
        application = new CSPApplication(driver);
    }
}
