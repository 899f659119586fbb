// Stand-in for the Didomi SDK's HidePreferencesEvent (consent service, not rebuilt): the preferences screen closed.
package io.didomi.sdk.events;

public class HidePreferencesEvent {
}
