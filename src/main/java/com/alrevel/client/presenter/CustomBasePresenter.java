/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.alrevel.client.presenter;

public interface CustomBasePresenter {
}
