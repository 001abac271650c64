/*
 * Fixes the running environment and project as compile-time constants, each taken from a nested
 * enum that also has INVALID.
 */
package gk.csinterface.config;

public class AppConfiguration
{
    public static final Environment _APPLICATION_ENVIRONMENT_ = Environment.PROD;
    public static final Project _APPLICATION_NAME_ = Project.GATEKEEPER;

    public enum Environment
    {
        PROD,
        UAT,
        QA,
        UT,
        DEV,
        INVALID
    }

    public enum Project
    {
        GATEKEEPER,
        INVALID
    }
}
