/*
 * Empty marker for an executable request; HttpCall implements it.
 */
package ru.pelraro.mrgservice.internal.api;

public interface Call {
}
