package ru.pelraro.mrgservice.internal;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;

/**
 * A module of the SDK as the start sees it: its name, version and initialisation. Initialize
 * answers false when the module could not start.
 */
public interface SslConfig {

    String getName();

    String getVersion();

    boolean initialize(MRGService service, MRGServiceParams params, MRGSExternalSDKParams externalParams);
}
