/* Stand-in for the MSA OAID SDK's listener interface, which MiitOdidImpl implements through a proxy. */
package com.bun.miitmdid.interfaces;

import com.bun.miitmdid.core.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
