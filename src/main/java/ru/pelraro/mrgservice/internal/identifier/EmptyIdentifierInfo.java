/*
 * Identifier info that carries no id; getId always returns null.
 */
package ru.pelraro.mrgservice.internal.identifier;

import androidx.annotation.Nullable;

public final class EmptyIdentifierInfo implements IdentifierSource.IdentifierInfo {
    @Nullable
    @Override
    public String getId() {
        return null;
    }
}
