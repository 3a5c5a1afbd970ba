/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.alrevel.client.interactor;

public interface CustomBaseInteractor {
}
