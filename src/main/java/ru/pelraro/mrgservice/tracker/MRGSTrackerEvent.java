/*
 * Holds one analytics event tied to a non-empty endpoint, with two kinds of payload: fixed typed
 * slots (twenty strings, ten integers, ten floats and a level) set through setters, and a
 * free-form extraParams map filled by a constructor or by putParam/putParams. getEventParams turns
 * the typed slots into a new map keyed by the PARAM_ constants. toJson merges that map with the
 * extra map into one JSONObject, writing extras last. The object is mutable and has no
 * synchronization, so setters and reads on different threads need outside coordination.
 */
package ru.pelraro.mrgservice.tracker;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSTrackerEvent {
    /**
     * Wire keys for the typed slots; getEventParams, and through it toJson, emit exactly these
     * names. Renaming a constant changes the key sent for that slot, while the Java getter and
     * setter keep their names. An extra param with the same name as one of these keys overrides
     * the slot in toJson output.
     */
    public static final String PARAM_CUSTOM_STRING_1 = "customString_1";
    public static final String PARAM_CUSTOM_STRING_2 = "customString_2";
    public static final String PARAM_CUSTOM_STRING_3 = "customString_3";
    public static final String PARAM_CUSTOM_STRING_4 = "customString_4";
    public static final String PARAM_CUSTOM_STRING_5 = "customString_5";
    public static final String PARAM_CUSTOM_STRING_6 = "customString_6";
    public static final String PARAM_CUSTOM_STRING_7 = "customString_7";
    public static final String PARAM_CUSTOM_STRING_8 = "customString_8";
    public static final String PARAM_CUSTOM_STRING_9 = "customString_9";
    public static final String PARAM_CUSTOM_STRING_10 = "customString_10";
    public static final String PARAM_CUSTOM_STRING_11 = "customString_11";
    public static final String PARAM_CUSTOM_STRING_12 = "customString_12";
    public static final String PARAM_CUSTOM_STRING_13 = "customString_13";
    public static final String PARAM_CUSTOM_STRING_14 = "customString_14";
    public static final String PARAM_CUSTOM_STRING_15 = "customString_15";
    public static final String PARAM_CUSTOM_STRING_16 = "customString_16";
    public static final String PARAM_CUSTOM_STRING_17 = "customString_17";
    public static final String PARAM_CUSTOM_STRING_18 = "customString_18";
    public static final String PARAM_CUSTOM_STRING_19 = "customString_19";
    public static final String PARAM_CUSTOM_STRING_20 = "customString_20";
    public static final String PARAM_CUSTOM_INT_1 = "customInt_1";
    public static final String PARAM_CUSTOM_INT_2 = "customInt_2";
    public static final String PARAM_CUSTOM_INT_3 = "customInt_3";
    public static final String PARAM_CUSTOM_INT_4 = "customInt_4";
    public static final String PARAM_CUSTOM_INT_5 = "customInt_5";
    public static final String PARAM_CUSTOM_INT_6 = "customInt_6";
    public static final String PARAM_CUSTOM_INT_7 = "customInt_7";
    public static final String PARAM_CUSTOM_INT_8 = "customInt_8";
    public static final String PARAM_CUSTOM_INT_9 = "customInt_9";
    public static final String PARAM_CUSTOM_INT_10 = "customInt_10";
    public static final String PARAM_CUSTOM_FLOAT_1 = "customFloat_1";
    public static final String PARAM_CUSTOM_FLOAT_2 = "customFloat_2";
    public static final String PARAM_CUSTOM_FLOAT_3 = "customFloat_3";
    public static final String PARAM_CUSTOM_FLOAT_4 = "customFloat_4";
    public static final String PARAM_CUSTOM_FLOAT_5 = "customFloat_5";
    public static final String PARAM_CUSTOM_FLOAT_6 = "customFloat_6";
    public static final String PARAM_CUSTOM_FLOAT_7 = "customFloat_7";
    public static final String PARAM_CUSTOM_FLOAT_8 = "customFloat_8";
    public static final String PARAM_CUSTOM_FLOAT_9 = "customFloat_9";
    public static final String PARAM_CUSTOM_FLOAT_10 = "customFloat_10";
    /**
     * Key for the level slot. Unlike the custom slots it has no number suffix, and it shares a
     * namespace with the extra params, so putParam(PARAM_LEVEL, ...) with a non-null value
     * replaces the level in the JSON.
     */
    public static final String PARAM_LEVEL           = "level";

    /**
     * Set once by a constructor and never null or empty, because every constructor path reaches a
     * TextUtils.isEmpty check before assigning it. It is not part of getEventParams or toJson;
     * callers read it directly.
     */
    public final String endpoint;
    /**
     * Free-form parameters kept apart from the typed slots. The map is created here and never
     * replaced, so the reference returned by getExtraParams stays valid for the event's whole
     * life. HashMap accepts null values, and these can arrive through putAll in the map
     * constructor.
     */
    private final Map<String, Object> extraParams = new HashMap<>();

    /**
     * Typed slots, where null means unset. They start null, and passing null to a setter clears a
     * slot again.
     */
    private String  customString1;
    private String  customString2;
    private String  customString3;
    private String  customString4;
    private String  customString5;
    private String  customString6;
    private String  customString7;
    private String  customString8;
    private String  customString9;
    private String  customString10;
    private String  customString11;
    private String  customString12;
    private String  customString13;
    private String  customString14;
    private String  customString15;
    private String  customString16;
    private String  customString17;
    private String  customString18;
    private String  customString19;
    private String  customString20;
    private Integer customInt1;
    private Integer customInt2;
    private Integer customInt3;
    private Integer customInt4;
    private Integer customInt5;
    private Integer customInt6;
    private Integer customInt7;
    private Integer customInt8;
    private Integer customInt9;
    private Integer customInt10;
    private Float   customFloat1;
    private Float   customFloat2;
    private Float   customFloat3;
    private Float   customFloat4;
    private Float   customFloat5;
    private Float   customFloat6;
    private Float   customFloat7;
    private Float   customFloat8;
    private Float   customFloat9;
    private Float   customFloat10;
    private Integer level;

    /**
     * The cast selects the Map overload; a bare null literal would match both the String and Map
     * constructors and fail to compile as ambiguous. The event therefore starts with an empty
     * extra map.
     */
    public MRGSTrackerEvent(String endpoint) {
        this(endpoint, (Map<String, Object>) null);
    }

    /**
     * The endpoint check runs before any JSON is touched, so an empty endpoint throws before
     * parsing starts and no half-built object escapes.
     */
    public MRGSTrackerEvent(String endpoint, String json) {
        if (TextUtils.isEmpty(endpoint))
            throw new IllegalArgumentException("endpoint can't be null or empty");
        this.endpoint = endpoint;
        // The map is filled in place and is empty at this point, because field initializers run
        // before the constructor body.
        TrackerUtils.loadParamsFromJson(extraParams, json);
    }

    /**
     * Copies the given entries into the event's own map, so later changes to the caller's map do
     * not reach the event; mutable values inside it are still shared.
     */
    public MRGSTrackerEvent(String endpoint, Map<String, Object> params) {
        if (TextUtils.isEmpty(endpoint))
            throw new IllegalArgumentException("endpoint can't be null or empty");
        this.endpoint = endpoint;
        // Null or empty input leaves the extra map empty; the one-argument constructor also takes
        // this path.
        if (params == null || params.isEmpty()) return;
        // putAll copies every entry as is, without the per-entry TrackerUtils.putIfNotNull step
        // that putParams applies, so entries passed here skip whatever filtering that helper
        // performs.
        extraParams.putAll(params);
    }

    /**
     * Float getters return the stored wrapper, which is null when the slot was never set or was
     * cleared; unboxing that result straight into a float throws NullPointerException.
     */
    public Float getCustomFloat1() {
        return customFloat1;
    }

    public Float getCustomFloat10() {
        return customFloat10;
    }

    public Float getCustomFloat2() {
        return customFloat2;
    }

    public Float getCustomFloat3() {
        return customFloat3;
    }

    public Float getCustomFloat4() {
        return customFloat4;
    }

    public Float getCustomFloat5() {
        return customFloat5;
    }

    public Float getCustomFloat6() {
        return customFloat6;
    }

    public Float getCustomFloat7() {
        return customFloat7;
    }

    public Float getCustomFloat8() {
        return customFloat8;
    }

    public Float getCustomFloat9() {
        return customFloat9;
    }

    /**
     * Integer slots follow the same null-means-unset rule. Compare results with equals rather than
     * ==, since boxed values outside the small Integer cache range are distinct objects.
     */
    public Integer getCustomInt1() {
        return customInt1;
    }

    public Integer getCustomInt10() {
        return customInt10;
    }

    public Integer getCustomInt2() {
        return customInt2;
    }

    public Integer getCustomInt3() {
        return customInt3;
    }

    public Integer getCustomInt4() {
        return customInt4;
    }

    public Integer getCustomInt5() {
        return customInt5;
    }

    public Integer getCustomInt6() {
        return customInt6;
    }

    public Integer getCustomInt7() {
        return customInt7;
    }

    public Integer getCustomInt8() {
        return customInt8;
    }

    public Integer getCustomInt9() {
        return customInt9;
    }

    /**
     * String slots are returned as stored; an empty string stays distinct from null and is not
     * treated as unset here.
     */
    public String getCustomString1() {
        return customString1;
    }

    public String getCustomString10() {
        return customString10;
    }

    public String getCustomString11() {
        return customString11;
    }

    public String getCustomString12() {
        return customString12;
    }

    public String getCustomString13() {
        return customString13;
    }

    public String getCustomString14() {
        return customString14;
    }

    public String getCustomString15() {
        return customString15;
    }

    public String getCustomString16() {
        return customString16;
    }

    public String getCustomString17() {
        return customString17;
    }

    public String getCustomString18() {
        return customString18;
    }

    public String getCustomString19() {
        return customString19;
    }

    public String getCustomString2() {
        return customString2;
    }

    public String getCustomString20() {
        return customString20;
    }

    public String getCustomString3() {
        return customString3;
    }

    public String getCustomString4() {
        return customString4;
    }

    public String getCustomString5() {
        return customString5;
    }

    public String getCustomString6() {
        return customString6;
    }

    public String getCustomString7() {
        return customString7;
    }

    public String getCustomString8() {
        return customString8;
    }

    public String getCustomString9() {
        return customString9;
    }

    /**
     * Builds a new map on every call from the current slot values, so the result is a snapshot.
     * Editing it changes neither the event nor later calls, and setters called afterwards are not
     * reflected in it. At most 41 keys can appear: 20 strings, 10 integers, 10 floats and level.
     */
    public Map<String, Object> getEventParams() {
        Map<String, Object> params = new HashMap<>();
        // Each slot is offered to TrackerUtils.putIfNotNull under its own PARAM_ key. The order of
        // these calls is not kept, because HashMap iteration order is unspecified.
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_1, customString1);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_2, customString2);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_3, customString3);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_4, customString4);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_5, customString5);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_6, customString6);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_7, customString7);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_8, customString8);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_9, customString9);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_10, customString10);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_11, customString11);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_12, customString12);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_13, customString13);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_14, customString14);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_15, customString15);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_16, customString16);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_17, customString17);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_18, customString18);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_19, customString19);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_STRING_20, customString20);

        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_1, customInt1);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_2, customInt2);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_3, customInt3);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_4, customInt4);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_5, customInt5);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_6, customInt6);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_7, customInt7);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_8, customInt8);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_9, customInt9);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_INT_10, customInt10);

        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_1, customFloat1);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_2, customFloat2);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_3, customFloat3);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_4, customFloat4);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_5, customFloat5);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_6, customFloat6);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_7, customFloat7);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_8, customFloat8);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_9, customFloat9);
        TrackerUtils.putIfNotNull(params, PARAM_CUSTOM_FLOAT_10, customFloat10);
        // level is written last but has its own key, so it never collides with a custom slot
        // inside this map.
        TrackerUtils.putIfNotNull(params, PARAM_LEVEL, level);

        return params;
    }

    /**
     * Returns the live map, not a copy. Entries a caller adds or removes here go straight into the
     * event and into toJson, bypassing the putIfNotNull step that putParam uses.
     */
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }
    /**
     * level is a plain Integer with no range check; any value, negative included, is kept as
     * given.
     */
    public Integer getLevel() { return level; }

    /**
     * Routes one key and value through TrackerUtils.putIfNotNull into extraParams. Keys are free
     * text and may match a PARAM_ key; when the entry lands with a non-null value, toJson emits it
     * in place of the typed slot.
     */
    public void putParam(String key, Object value) {
        TrackerUtils.putIfNotNull(extraParams, key, value);
    }

    /**
     * Merges entries one at a time through the same helper as putParam, so each entry is treated
     * like a single putParam call. Existing keys that are absent from params are kept, and null or
     * empty input does nothing.
     */
    public void putParams(Map<String, Object>params) {
        if (params == null || params.isEmpty()) return;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            TrackerUtils.putIfNotNull(extraParams, entry.getKey(), entry.getValue());
        }
    }
    /**
     * Float setters store the argument unchecked. A NaN or infinite value is accepted here but
     * makes toJson throw JSONException later.
     */
    public void setCustomFloat1(Float customFloat1) {
        this.customFloat1 = customFloat1;
    }

    public void setCustomFloat10(Float customFloat10) {
        this.customFloat10 = customFloat10;
    }

    public void setCustomFloat2(Float customFloat2) {
        this.customFloat2 = customFloat2;
    }

    public void setCustomFloat3(Float customFloat3) {
        this.customFloat3 = customFloat3;
    }

    public void setCustomFloat4(Float customFloat4) {
        this.customFloat4 = customFloat4;
    }

    public void setCustomFloat5(Float customFloat5) {
        this.customFloat5 = customFloat5;
    }

    public void setCustomFloat6(Float customFloat6) {
        this.customFloat6 = customFloat6;
    }

    public void setCustomFloat7(Float customFloat7) {
        this.customFloat7 = customFloat7;
    }

    public void setCustomFloat8(Float customFloat8) {
        this.customFloat8 = customFloat8;
    }

    public void setCustomFloat9(Float customFloat9) {
        this.customFloat9 = customFloat9;
    }

    /**
     * Integer setters accept any value, and null clears the slot.
     */
    public void setCustomInt1(Integer customInt1) {
        this.customInt1 = customInt1;
    }

    public void setCustomInt10(Integer customInt10) {
        this.customInt10 = customInt10;
    }

    public void setCustomInt2(Integer customInt2) {
        this.customInt2 = customInt2;
    }

    public void setCustomInt3(Integer customInt3) {
        this.customInt3 = customInt3;
    }

    public void setCustomInt4(Integer customInt4) {
        this.customInt4 = customInt4;
    }

    public void setCustomInt5(Integer customInt5) {
        this.customInt5 = customInt5;
    }

    public void setCustomInt6(Integer customInt6) {
        this.customInt6 = customInt6;
    }

    public void setCustomInt7(Integer customInt7) {
        this.customInt7 = customInt7;
    }

    public void setCustomInt8(Integer customInt8) {
        this.customInt8 = customInt8;
    }

    public void setCustomInt9(Integer customInt9) {
        this.customInt9 = customInt9;
    }

    /**
     * String setters keep the reference as passed, with no trimming or length limit.
     */
    public void setCustomString1(String customString1) {
        this.customString1 = customString1;
    }

    public void setCustomString10(String customString10) {
        this.customString10 = customString10;
    }

    public void setCustomString11(String customString11) {
        this.customString11 = customString11;
    }

    public void setCustomString12(String customString12) {
        this.customString12 = customString12;
    }

    public void setCustomString13(String customString13) {
        this.customString13 = customString13;
    }

    public void setCustomString14(String customString14) {
        this.customString14 = customString14;
    }

    public void setCustomString15(String customString15) {
        this.customString15 = customString15;
    }

    public void setCustomString16(String customString16) {
        this.customString16 = customString16;
    }

    public void setCustomString17(String customString17) {
        this.customString17 = customString17;
    }

    public void setCustomString18(String customString18) {
        this.customString18 = customString18;
    }

    public void setCustomString19(String customString19) {
        this.customString19 = customString19;
    }

    public void setCustomString2(String customString2) {
        this.customString2 = customString2;
    }

    public void setCustomString20(String customString20) {
        this.customString20 = customString20;
    }

    public void setCustomString3(String customString3) {
        this.customString3 = customString3;
    }

    public void setCustomString4(String customString4) {
        this.customString4 = customString4;
    }

    public void setCustomString5(String customString5) {
        this.customString5 = customString5;
    }

    public void setCustomString6(String customString6) {
        this.customString6 = customString6;
    }

    public void setCustomString7(String customString7) {
        this.customString7 = customString7;
    }

    public void setCustomString8(String customString8) {
        this.customString8 = customString8;
    }

    public void setCustomString9(String customString9) {
        this.customString9 = customString9;
    }

    /**
     * Passing null clears the level. toJson then emits no level key unless an extra param supplies
     * one, because putOpt skips null values.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Typed values go in first and extras second, so on a shared key the extra wins. Example:
     * after setCustomInt3(5), setLevel(2) and putParam("level", 7), the result holds customInt_3 =
     * 5 and level = 7. putOpt skips null keys and values, so unset slots never appear.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : getEventParams().entrySet()) {
            // putOpt rejects non-finite numbers such as NaN with JSONException, which propagates
            // out of toJson; the partly filled object is then discarded.
            object.putOpt(entry.getKey(), entry.getValue());
        }
        // Extras are read through getExtraParams and written after the typed slots; this order
        // decides which value survives a key collision.
        for(Map.Entry<String, Object> entry : getExtraParams().entrySet()) {
            object.putOpt(entry.getKey(), entry.getValue());
        }
        return object;
    }

    @Override
    public String toString() {
        // String slots are quoted, so an unset slot prints as 'null' and cannot be told apart from
        // the text null. extraParams prints in HashMap order, which is unspecified.
        return "MRGSTrackerEvent{" +
                "customString1='" + customString1 + '\'' +
                ", customString2='" + customString2 + '\'' +
                ", customString3='" + customString3 + '\'' +
                ", customString4='" + customString4 + '\'' +
                ", customString5='" + customString5 + '\'' +
                ", customString6='" + customString6 + '\'' +
                ", customString7='" + customString7 + '\'' +
                ", customString8='" + customString8 + '\'' +
                ", customString9='" + customString9 + '\'' +
                ", customString10='" + customString10 + '\'' +
                ", customString11='" + customString11 + '\'' +
                ", customString12='" + customString12 + '\'' +
                ", customString13='" + customString13 + '\'' +
                ", customString14='" + customString14 + '\'' +
                ", customString15='" + customString15 + '\'' +
                ", customString16='" + customString16 + '\'' +
                ", customString17='" + customString17 + '\'' +
                ", customString18='" + customString18 + '\'' +
                ", customString19='" + customString19 + '\'' +
                ", customString20='" + customString20 + '\'' +
                ", customInt1=" + customInt1 +
                ", customInt2=" + customInt2 +
                ", customInt3=" + customInt3 +
                ", customInt4=" + customInt4 +
                ", customInt5=" + customInt5 +
                ", customInt6=" + customInt6 +
                ", customInt7=" + customInt7 +
                ", customInt8=" + customInt8 +
                ", customInt9=" + customInt9 +
                ", customInt10=" + customInt10 +
                ", customFloat1=" + customFloat1 +
                ", customFloat2=" + customFloat2 +
                ", customFloat3=" + customFloat3 +
                ", customFloat4=" + customFloat4 +
                ", customFloat5=" + customFloat5 +
                ", customFloat6=" + customFloat6 +
                ", customFloat7=" + customFloat7 +
                ", customFloat8=" + customFloat8 +
                ", customFloat9=" + customFloat9 +
                ", customFloat10=" + customFloat10 +
                ", level=" + level +
                ", endpoint='" + endpoint + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
