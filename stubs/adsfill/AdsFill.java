// Part of the ad service stand-ins (AdMob, AppLovin MAX, Unity Ads), no outside library: no ad
// network is reached, and an ad unit fills only when the run names it in the system property
// "ads.fill", a comma-separated list of ad unit ids, each optionally followed by
// ":rewardLabel:rewardAmount".
package adsfill;

public final class AdsFill {
    private AdsFill() {
    }

    /** The run's fill entry for the ad unit, split at ':', or null when it stays unfilled. */
    public static String[] of(String adUnitId) {
        for (String entry : System.getProperty("ads.fill", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts[0].equals(adUnitId)) {
                return parts;
            }
        }
        return null;
    }
}
