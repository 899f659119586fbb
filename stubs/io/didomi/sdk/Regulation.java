// Stand-in for the Didomi SDK's Regulation (consent service, not rebuilt): the law the user is under.
package io.didomi.sdk;

public enum Regulation {
    GDPR, CCPA, NONE
}
