// Stand-in for the Facebook SDK's FacebookCallback (obfuscated name g).
package com.facebook;

public interface g<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
