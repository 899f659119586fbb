/*
 * Holds a fixed client key and a client builder (an a_2) as constants. The static block builds an
 * Api from them and creates two zzt objects without keeping any of them. The private constructor
 * forbids instances.
 */
package com.google.android.gms.auth.api.accounttransfer;

import c.g.b.e.a.b.a.a_2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzt;
import com.google.android.gms.internal.auth.zzu;

public final class AccountTransfer
{
    public final static Api.ClientKey< zzu > CLIENT_KEY = new Api.ClientKey<>();
    public final static Api.AbstractClientBuilder< zzu, zzn > CLIENT_BUILDER = new a_2();

    static
    {
        new Api<>("AccountTransfer.ACCOUNT_TRANSFER_API", CLIENT_BUILDER, CLIENT_KEY);
        new zzt();
        new zzt();
    }
    
    private AccountTransfer() {}
}
