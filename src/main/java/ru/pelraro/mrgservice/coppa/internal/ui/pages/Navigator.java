/*
 * Marker interface with no methods; pages cast the navigator they receive to PagePresenter.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

public interface Navigator {
}
