// Stand-in for the Didomi SDK's ConsentChangedEvent (consent service, not rebuilt): the user's consent changed.
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
