/*
 * Identifier source for the FACEBOOK_CLOUD platform that provides no id. It reports itself
 * unavailable, getId returns null, and fetchInfo returns one shared EmptyIdentifierInfo without
 * throwing.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FacebookCloudIdentifier implements IdentifierSource {

    public final EmptyIdentifierInfo info = new EmptyIdentifierInfo();

    @NonNull
    @Override
    public IdentifierInfo fetchInfo(Context context) throws Exception, NoClassDefFoundError {
        return info;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Nullable
    @Override
    public String getId() {
        return null;
    }
}
