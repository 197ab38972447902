/*
 * Holds the server addresses, API paths and mail settings that other classes read as static
 * values.
 */
package com.zenrador.clocknlock.utils;

public class Config
{
    public final static String VERSION_NO = "0.1.1";
	
	public static String STAGING_URL = "http://staging-api.example";
	
	public static String PRODUCTION_URL = "http://api.example";
	
	public static String URL = PRODUCTION_URL;
	
	
    /**
     * These two paths are built once, when the class initializes, from URL. Reassigning URL later
     * leaves them unchanged.
     */
    public final static String API_LATEST_RELEASE = URL
            + "/triggerinn/restService/clockNLockService/getLatestReleasedVersion";

    public final static String API_REGISTER = URL
            + "/triggerinn/restService/clockNLockService/clockNLockInstalled";

    // mail server for the forgotten password; a run points it elsewhere with -Dsmtp.host and -Dsmtp.port
    public static String SMTP_HOST = System.getProperty("smtp.host", "smtp.mail.example");

    /**
     * Integer.getInteger falls back to 587 when the property is missing or not a number.
     */
    public static int SMTP_PORT = Integer.getInteger("smtp.port", 587);
}
