/*
 * Declares the start-screen presenter type, adding nothing to CustomBasePresenter.
 */
package com.fennovo.qmpark.MVP.main.presenter;

import com.alrevel.client.presenter.CustomBasePresenter;

public interface StartPresenter  extends CustomBasePresenter
{
}
