/*
 * A flat user profile kept as a map from fixed key strings to boxed values and serialized to a
 * JSON object. It has numbered float, int and string slots, each with a getter and setter, plus
 * write-only userId and updateTime. A profile can be rebuilt from JSON text through
 * TrackerUtils.loadParamsFromJson. Getters return a value only when its stored type matches
 * exactly and never convert. A null stored by a numbered setter is left out of toJson.
 */
package ru.pelraro.mrgservice.tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSTrackerUserProfile {

    /**
     * Holds only keys that were set or loaded. Numbered setters may store null here, while userId
     * and updateTime are never stored as null.
     */
    private final Map<String, Object> params = new HashMap<>();

    /**
     * These strings are the JSON field names written by toJson and read back by the string
     * constructor, so renaming one breaks round trips with previously stored profiles. There are
     * ten float keys.
     */
    private static final String PARAM_PROFILE_FLOAT_1 = "profileFloat_1";
    private static final String PARAM_PROFILE_FLOAT_2 = "profileFloat_2";
    private static final String PARAM_PROFILE_FLOAT_3 = "profileFloat_3";
    private static final String PARAM_PROFILE_FLOAT_4 = "profileFloat_4";
    private static final String PARAM_PROFILE_FLOAT_5 = "profileFloat_5";
    private static final String PARAM_PROFILE_FLOAT_6 = "profileFloat_6";
    private static final String PARAM_PROFILE_FLOAT_7 = "profileFloat_7";
    private static final String PARAM_PROFILE_FLOAT_8 = "profileFloat_8";
    private static final String PARAM_PROFILE_FLOAT_9 = "profileFloat_9";
    private static final String PARAM_PROFILE_FLOAT_10 = "profileFloat_10";

    /**
     * Ten int keys, under the same naming rule as the float keys.
     */
    private static final String PARAM_PROFILE_INT_1 = "profileInt_1";
    private static final String PARAM_PROFILE_INT_2 = "profileInt_2";
    private static final String PARAM_PROFILE_INT_3 = "profileInt_3";
    private static final String PARAM_PROFILE_INT_4 = "profileInt_4";
    private static final String PARAM_PROFILE_INT_5 = "profileInt_5";
    private static final String PARAM_PROFILE_INT_6 = "profileInt_6";
    private static final String PARAM_PROFILE_INT_7 = "profileInt_7";
    private static final String PARAM_PROFILE_INT_8 = "profileInt_8";
    private static final String PARAM_PROFILE_INT_9 = "profileInt_9";
    private static final String PARAM_PROFILE_INT_10 = "profileInt_10";

    /**
     * Twenty string keys, under the same naming rule.
     */
    private static final String PARAM_PROFILE_STRING_1 = "profileString_1";
    private static final String PARAM_PROFILE_STRING_2 = "profileString_2";
    private static final String PARAM_PROFILE_STRING_3 = "profileString_3";
    private static final String PARAM_PROFILE_STRING_4 = "profileString_4";
    private static final String PARAM_PROFILE_STRING_5 = "profileString_5";
    private static final String PARAM_PROFILE_STRING_6 = "profileString_6";
    private static final String PARAM_PROFILE_STRING_7 = "profileString_7";
    private static final String PARAM_PROFILE_STRING_8 = "profileString_8";
    private static final String PARAM_PROFILE_STRING_9 = "profileString_9";
    private static final String PARAM_PROFILE_STRING_10 = "profileString_10";
    private static final String PARAM_PROFILE_STRING_11 = "profileString_11";
    private static final String PARAM_PROFILE_STRING_12 = "profileString_12";
    private static final String PARAM_PROFILE_STRING_13 = "profileString_13";
    private static final String PARAM_PROFILE_STRING_14 = "profileString_14";
    private static final String PARAM_PROFILE_STRING_15 = "profileString_15";
    private static final String PARAM_PROFILE_STRING_16 = "profileString_16";
    private static final String PARAM_PROFILE_STRING_17 = "profileString_17";
    private static final String PARAM_PROFILE_STRING_18 = "profileString_18";
    private static final String PARAM_PROFILE_STRING_19 = "profileString_19";
    private static final String PARAM_PROFILE_STRING_20 = "profileString_20";


    /**
     * These two keys are set only through putIfNotNull and have no getters.
     */
    private static final String PARAM_PROFILE_USER_ID = "userId";
    private static final String PARAM_PROFILE_UPDATE_TIME = "updateTime";


    /**
     * putOpt skips null values, so slots set to null are omitted. Example: setProfileInt1(5) and
     * setProfileString1(null) give {"profileInt_1":5}. Key order follows the HashMap and is not
     * defined.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet())
            result.putOpt(entry.getKey(), entry.getValue());

        return result;
    }

    /**
     * Empty or unparseable text gives an empty profile. JSON nulls are skipped, and each value
     * keeps the type org.json produced for it, which the typed getters then check exactly.
     */
    public MRGSTrackerUserProfile(String data) {
        TrackerUtils.loadParamsFromJson(params, data);
    }

    /**
     * Starts with an empty map, so toJson gives {} until a setter is called.
     */
    public MRGSTrackerUserProfile() {

    }

    /**
     * The value is returned only if it is stored as a Float. A Double or Integer under this key
     * gives null, the same as a missing key.
     */
    public Float getProfileFloat1() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_1);
    }

    /**
     * A missing slot and a wrongly typed slot both give null, so callers cannot tell them apart.
     */
    public Float getProfileFloat10() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_10);
    }

    public Float getProfileFloat2() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_2);
    }

    public Float getProfileFloat3() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_3);
    }

    public Float getProfileFloat4() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_4);
    }

    public Float getProfileFloat5() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_5);
    }

    public Float getProfileFloat6() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_6);
    }

    public Float getProfileFloat7() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_7);
    }

    public Float getProfileFloat8() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_8);
    }

    public Float getProfileFloat9() {
        return TrackerUtils.getFloat(params, PARAM_PROFILE_FLOAT_9);
    }

    /**
     * The value must be stored as an Integer. A Long or Double under the key gives null instead of
     * being narrowed.
     */
    public Integer getProfileInt1() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_1);
    }

    /**
     * Same exact-type lookup for the tenth int slot.
     */
    public Integer getProfileInt10() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_10);
    }

    public Integer getProfileInt2() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_2);
    }

    public Integer getProfileInt3() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_3);
    }

    public Integer getProfileInt4() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_4);
    }

    public Integer getProfileInt5() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_5);
    }

    public Integer getProfileInt6() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_6);
    }

    public Integer getProfileInt7() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_7);
    }

    public Integer getProfileInt8() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_8);
    }

    public Integer getProfileInt9() {
        return TrackerUtils.getInt(params, PARAM_PROFILE_INT_9);
    }

    /**
     * The value must be stored as a String. A number loaded from JSON text, such as 42, gives null
     * rather than "42".
     */
    public String getProfileString1() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_1);
    }

    /**
     * Same exact-type lookup for the tenth string slot.
     */
    public String getProfileString10() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_10);
    }

    public String getProfileString11() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_11);
    }

    public String getProfileString12() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_12);
    }

    public String getProfileString13() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_13);
    }

    public String getProfileString14() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_14);
    }

    public String getProfileString15() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_15);
    }

    public String getProfileString16() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_16);
    }

    public String getProfileString17() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_17);
    }

    public String getProfileString18() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_18);
    }

    public String getProfileString19() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_19);
    }

    public String getProfileString2() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_2);
    }

    public String getProfileString20() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_20);
    }

    public String getProfileString3() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_3);
    }

    public String getProfileString4() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_4);
    }

    public String getProfileString5() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_5);
    }

    public String getProfileString6() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_6);
    }

    public String getProfileString7() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_7);
    }

    public String getProfileString8() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_8);
    }

    public String getProfileString9() {
        return TrackerUtils.getString(params, PARAM_PROFILE_STRING_9);
    }

    /**
     * A null argument is stored as a null mapping, replacing any earlier value. The getter then
     * returns null and toJson leaves the key out.
     */
    public void setProfileFloat1(Float value) {
        params.put(PARAM_PROFILE_FLOAT_1, value);
    }

    /**
     * Same replace-or-clear behaviour as setProfileFloat1, for the tenth float slot.
     */
    public void setProfileFloat10(Float value) {
        params.put(PARAM_PROFILE_FLOAT_10, value);
    }

    public void setProfileFloat2(Float value) {
        params.put(PARAM_PROFILE_FLOAT_2, value);
    }

    public void setProfileFloat3(Float value) {
        params.put(PARAM_PROFILE_FLOAT_3, value);
    }

    public void setProfileFloat4(Float value) {
        params.put(PARAM_PROFILE_FLOAT_4, value);
    }

    public void setProfileFloat5(Float value) {
        params.put(PARAM_PROFILE_FLOAT_5, value);
    }

    public void setProfileFloat6(Float value) {
        params.put(PARAM_PROFILE_FLOAT_6, value);
    }

    public void setProfileFloat7(Float value) {
        params.put(PARAM_PROFILE_FLOAT_7, value);
    }

    public void setProfileFloat8(Float value) {
        params.put(PARAM_PROFILE_FLOAT_8, value);
    }

    public void setProfileFloat9(Float value) {
        params.put(PARAM_PROFILE_FLOAT_9, value);
    }

    /**
     * Unlike setUserId, passing null here clears the slot rather than keeping the old value.
     */
    public void setProfileInt1(Integer value) {
        params.put(PARAM_PROFILE_INT_1, value);
    }

    /**
     * Same replace-or-clear behaviour for the tenth int slot.
     */
    public void setProfileInt10(Integer value) {
        params.put(PARAM_PROFILE_INT_10, value);
    }

    public void setProfileInt2(Integer value) {
        params.put(PARAM_PROFILE_INT_2, value);
    }

    public void setProfileInt3(Integer value) {
        params.put(PARAM_PROFILE_INT_3, value);
    }

    public void setProfileInt4(Integer value) {
        params.put(PARAM_PROFILE_INT_4, value);
    }

    public void setProfileInt5(Integer value) {
        params.put(PARAM_PROFILE_INT_5, value);
    }

    public void setProfileInt6(Integer value) {
        params.put(PARAM_PROFILE_INT_6, value);
    }

    public void setProfileInt7(Integer value) {
        params.put(PARAM_PROFILE_INT_7, value);
    }

    public void setProfileInt8(Integer value) {
        params.put(PARAM_PROFILE_INT_8, value);
    }

    public void setProfileInt9(Integer value) {
        params.put(PARAM_PROFILE_INT_9, value);
    }

    /**
     * Passing null clears the slot; an empty string is stored as it is and serialized as "".
     */
    public void setProfileString1(String value) {
        params.put(PARAM_PROFILE_STRING_1, value);
    }

    /**
     * Same replace-or-clear behaviour for the tenth string slot.
     */
    public void setProfileString10(String value) {
        params.put(PARAM_PROFILE_STRING_10, value);
    }

    public void setProfileString11(String value) {
        params.put(PARAM_PROFILE_STRING_11, value);
    }

    public void setProfileString12(String value) {
        params.put(PARAM_PROFILE_STRING_12, value);
    }

    public void setProfileString13(String value) {
        params.put(PARAM_PROFILE_STRING_13, value);
    }

    public void setProfileString14(String value) {
        params.put(PARAM_PROFILE_STRING_14, value);
    }

    public void setProfileString15(String value) {
        params.put(PARAM_PROFILE_STRING_15, value);
    }

    public void setProfileString16(String value) {
        params.put(PARAM_PROFILE_STRING_16, value);
    }

    public void setProfileString17(String value) {
        params.put(PARAM_PROFILE_STRING_17, value);
    }

    public void setProfileString18(String value) {
        params.put(PARAM_PROFILE_STRING_18, value);
    }

    public void setProfileString19(String value) {
        params.put(PARAM_PROFILE_STRING_19, value);
    }

    public void setProfileString2(String value) {
        params.put(PARAM_PROFILE_STRING_2, value);
    }

    /**
     * Same replace-or-clear behaviour for the twentieth string slot.
     */
    public void setProfileString20(String value) {
        params.put(PARAM_PROFILE_STRING_20, value);
    }

    public void setProfileString3(String value) {
        params.put(PARAM_PROFILE_STRING_3, value);
    }

    public void setProfileString4(String value) {
        params.put(PARAM_PROFILE_STRING_4, value);
    }

    public void setProfileString5(String value) {
        params.put(PARAM_PROFILE_STRING_5, value);
    }

    public void setProfileString6(String value) {
        params.put(PARAM_PROFILE_STRING_6, value);
    }

    public void setProfileString7(String value) {
        params.put(PARAM_PROFILE_STRING_7, value);
    }

    public void setProfileString8(String value) {
        params.put(PARAM_PROFILE_STRING_8, value);
    }

    public void setProfileString9(String value) {
        params.put(PARAM_PROFILE_STRING_9, value);
    }

    /**
     * The int is autoboxed and is never null, so this always overwrites updateTime.
     */
    public void setUpdateTime(int value) {
        TrackerUtils.putIfNotNull(params, PARAM_PROFILE_UPDATE_TIME, value);
    }

    /**
     * A null id leaves any previous userId in place.
     */
    public void setUserId(String value) {
        TrackerUtils.putIfNotNull(params, PARAM_PROFILE_USER_ID, value);
    }

    @Override
    public String toString() {
        try {
            // Prints the JSON with two-space indentation straight after the class name, e.g.
            // MRGSTrackerUserProfile{ ... }.
            return "MRGSTrackerUserProfile" + toJson().toString(2);
        } catch (JSONException e) {
            // If serialization fails, the result is this fixed text instead of an exception.
            return "MRGSTrackerUserProfile{}";
        }
    }
}
