// Stand-in for Firebase Analytics' consent type enum (its obfuscated name as the code calls it).
package k3;

public enum b_2 {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
