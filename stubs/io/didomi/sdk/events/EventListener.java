// Stand-in for the Didomi SDK's EventListener (consent service, not rebuilt): each event does
// nothing unless overridden.
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {}

    public void hideNotice(HideNoticeEvent event) {}

    public void hidePreferences(HidePreferencesEvent event) {}
}
