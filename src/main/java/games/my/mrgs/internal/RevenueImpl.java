/*
 * Holds one immutable purchase record and builds it through the nested BuilderImpl. The builder
 * takes the four required values in its constructor and the optional title and description through
 * setters. build() checks the required strings and passes itself to the private constructor, which
 * copies every field once. After that, the getters and toJson read the fields. Getters and toJson
 * turn a missing title or description into an empty string, while toString prints the raw fields.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSRevenue;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RevenueImpl extends MRGSRevenue {
    private static final String J_TRANSACTION_ID = "transactionId";
    /**
     * The product id is written under the JSON key "productId", the same name as the field it
     * serializes.
     */
    private static final String J_SKU = "productId";
    private static final String J_PRICE = "price";
    private static final String J_PRICE_CURRENCY = "currency";
    private static final String J_TITLE = "title";
    private static final String J_DESCRIPTION = "description";

    @NonNull
    private final String transactionId;

    @NonNull
    private final String productId;

    /**
     * The price is never validated, so zero, negative or non-finite values reach the built object
     * unchanged.
     */
    private final float price;

    @NonNull
    private final String priceCurrency;

    @Nullable
    private final String title;

    @Nullable
    private final String description;

    /**
     * Only reachable through BuilderImpl.build(), so every instance has passed the empty-string
     * checks on the required fields.
     */
    private RevenueImpl(@NonNull BuilderImpl builder) {
        transactionId = builder.transactionId;
        productId = builder.productId;
        price = builder.price;
        priceCurrency = builder.priceCurrency;
        title = builder.title;
        description = builder.description;
    }

    @NonNull
    @Override
    public String getDescription() {
        // A null description reads as "", so callers and toJson never see null here.
        return description != null ? description : "";
    }

    @Override
    public float getPrice() {
        return price;
    }

    @NonNull
    @Override
    public String getPriceCurrency() {
        return priceCurrency;
    }

    @NonNull
    @Override
    public String getProductId() {
        return productId;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title != null ? title : "";
    }

    @NonNull
    @Override
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Every one of the six keys is always written. Title and description go through their getters,
     * so an unset value appears as "" rather than being left out.
     */
    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(J_TRANSACTION_ID, transactionId);
        json.put(J_SKU, productId);
        // The float is widened to double for JSONObject.put, so a NaN or infinite price makes put
        // throw JSONException.
        json.put(J_PRICE, price);
        json.put(J_PRICE_CURRENCY, priceCurrency);
        json.put(J_TITLE, getTitle());
        json.put(J_DESCRIPTION, getDescription());
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MRGSRevenue{");
        sb.append("transactionId='").append(transactionId).append('\'');
        sb.append(", productId='").append(productId).append('\'');
        sb.append(", price='").append(price).append('\'');
        sb.append(", priceCurrency='").append(priceCurrency).append('\'');
        // Unlike getTitle, this prints null as the text "null" when no title was set.
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class BuilderImpl implements MRGSRevenue.Builder {
        /**
         * The four required values are final and set only in the constructor, so the setters can
         * change nothing but title and description.
         */
        private final String transactionId;
        private final String productId;
        private final float price;
        private final String priceCurrency;

        private String title;
        private String description;

        public BuilderImpl(@NonNull String transactionId, @NonNull String productId, float price, @NonNull String priceCurrency) {
            this.transactionId = transactionId;
            this.productId = productId;
            this.price = price;
            this.priceCurrency = priceCurrency;
        }

        /**
         * Each setter stores its value and returns the same builder for chaining. A null argument
         * just leaves that optional field unset.
         */
        @NonNull
        @Override
        public MRGSRevenue.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @NonNull
        @Override
        public MRGSRevenue.Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        @NonNull
        @Override
        public MRGSRevenue build() {
            // Later checks overwrite error, so when several values are empty only the last failing one
            // is reported. A null value throws NullPointerException at isEmpty instead.
            String error = null;
            if (transactionId.isEmpty()) {
                error = "transactionId is empty,this parameter is required";
            }
            if (productId.isEmpty()) {
                error = "productId is empty,this parameter is required";
            }
            if (priceCurrency.isEmpty()) {
                error = "priceCurrency is empty,this parameter is required";
            }
            // The check runs after all three tests, so the message names the last empty field. For
            // example, with empty productId and priceCurrency it reports priceCurrency.
            if (error != null) {
                throw new IllegalArgumentException(error);
            }
            return new RevenueImpl(this);
        }
    }
}
