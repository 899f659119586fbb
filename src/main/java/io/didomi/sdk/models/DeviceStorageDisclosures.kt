package io.didomi.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A class representing a list of storage disclosures
 */
@Keep
internal data class DeviceStorageDisclosures(
    @SerializedName("disclosures")
    private val internalDisclosures: List<DeviceStorageDisclosure?>?
) {

    /**
     * Returns the list of storage disclosures without null entries, sorted,
     * or null if there is no list of storage disclosures
     */
    fun getDisclosuresList(): List<DeviceStorageDisclosure>? {
        // Null entries are dropped before sorting; order is by name, with domain breaking ties.
        return internalDisclosures?.filterNotNull()?.sortedWith(compareBy({ it.name }, { it.domain }))
    }

    /**
     * Returns true if this is a valid list of storage disclosures
     * which means all its disclosures are valid
     */
    val isValid: Boolean
        get() {
            val disclosuresList = getDisclosuresList()
            // A missing or empty list counts as valid; a single invalid disclosure makes the whole
            // list invalid.
            if (!disclosuresList.isNullOrEmpty()) {
                for (storageDisclosure in disclosuresList) {
                    if (!storageDisclosure.isValid) {
                        return false
                    }
                }
            }
            return true
        }

}
