package ru.pelraro.mrgservice.coppa;

/**
 * Custom asset paths of the COPPA pages and whether children are restricted instead of asked for
 * a parent's email.
 */
public interface MRGSCOPPAParameters {

    boolean isRestrictEnabled();

    String getRestrictFile();

    String getCheckFile();

    String getEmailFile();

    String getBirthdayFile();

    void setRestrictEnabled(boolean enabled);

    void setBirthdayFile(String path);

    void setCheckFile(String path);

    void setEmailFile(String path);

    void setRestrictFile(String path);
}
