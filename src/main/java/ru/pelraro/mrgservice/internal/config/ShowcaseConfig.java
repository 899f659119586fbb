/*
 * Parses the showcase sub-object of the remote config; hideHeader is true only when the value is
 * 1, and a missing key counts as 0.
 */
package ru.pelraro.mrgservice.internal.config;

import org.json.JSONObject;

public final class ShowcaseConfig {
    public final boolean hideHeader;

    public ShowcaseConfig(JSONObject showcase) {
        hideHeader = showcase.optInt("hideHeader", 0) == 1;
    }

    @Override
    public String toString() {
        return "ShowcaseConfig{" +
                "hideHeader=" + hideHeader +
                '}';
    }
}
