package ru.pelraro.mrgservice.internal;

/**
 * The lock the transfer queue's send state is read under.
 */
final class SendMonitor {
}
