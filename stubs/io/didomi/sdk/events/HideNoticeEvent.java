// Stand-in for the Didomi SDK's HideNoticeEvent (consent service, not rebuilt): the notice closed.
package io.didomi.sdk.events;

public class HideNoticeEvent {
}
