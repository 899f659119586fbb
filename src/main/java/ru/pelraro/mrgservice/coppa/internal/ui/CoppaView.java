/*
 * Empty marker type; presenter code casts it to CoppaDialogFragment before calling anything.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

public interface CoppaView {
}
