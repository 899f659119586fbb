/*
 * Mutable holder for the COPPA dialog settings: four page paths and one flag, where each getter
 * returns exactly what the matching setter stored. CoppaImpl reads all five when it builds the
 * dialog options and replaces a null or empty path with its bundled default, so leaving a path
 * null means the default page is used.
 */
package ru.pelraro.mrgservice.coppa.internal;

import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.coppa.MRGSCOPPAParameters;

public final class CoppaParams implements MRGSCOPPAParameters {

    public String emailFile;
    /**
     * Copied into the dialog options as it stands; false until setRestrictEnabled is called, with
     * no default substitution.
     */
    public boolean restrictEnabled;
    public String checkFile;
    public String birthdayFile;
    public String restrictFile;

    @Override
    public final boolean isRestrictEnabled() {
        return restrictEnabled;
    }

    @Nullable
    @Override
    public final String getRestrictFile() {
        return restrictFile;
    }

    @Nullable
    @Override
    public final String getCheckFile() {
        return checkFile;
    }

    @Nullable
    @Override
    public final String getEmailFile() {
        return emailFile;
    }

    @Nullable
    @Override
    public final String getBirthdayFile() {
        return birthdayFile;
    }

    @Override
    public final void setRestrictEnabled(boolean enabled) {
        restrictEnabled = enabled;
    }

    @Override
    public final void setBirthdayFile(String path) {
        birthdayFile = path;
    }

    @Override
    public final void setCheckFile(String path) {
        checkFile = path;
    }

    @Override
    public final void setEmailFile(String path) {
        emailFile = path;
    }

    @Override
    public final void setRestrictFile(String path) {
        restrictFile = path;
    }
}
