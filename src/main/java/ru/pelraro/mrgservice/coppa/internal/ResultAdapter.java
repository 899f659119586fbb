/*
 * Bridges the single boolean from CountryCheck to CoppaImpl's two-argument decision. True passes
 * UNKNOWN as the reason and leads to the dialog; false passes OUTSIDE_SCOPE_COPPA, which is sent
 * as the result.
 */
package ru.pelraro.mrgservice.coppa.internal;

import ru.pelraro.mrgservice.coppa.MRGSCOPPAShowResult;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class ResultAdapter implements Consumer<Boolean> {

    public final BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback;

    public ResultAdapter(BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Boolean shouldShow) {
        callback.accept(shouldShow,
                shouldShow ? MRGSCOPPAShowResult.Reason.UNKNOWN : MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA);
    }
}
