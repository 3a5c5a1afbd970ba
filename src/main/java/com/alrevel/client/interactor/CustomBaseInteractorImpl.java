/*
 * Empty implementation of CustomBaseInteractor; it adds no state or behaviour.
 */
package com.alrevel.client.interactor;

public class CustomBaseInteractorImpl implements CustomBaseInteractor{
}
