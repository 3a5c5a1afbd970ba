/*
 * Declares the start screen's interaction layer, adding no methods to CustomBaseInteractor.
 */
package com.fennovo.qmpark.MVP.main.interactor;

import com.alrevel.client.interactor.CustomBaseInteractor;

public interface StartInteractor  extends CustomBaseInteractor
{
}
