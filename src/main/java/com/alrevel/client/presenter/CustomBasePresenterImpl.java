/*
 * Empty implementation of CustomBasePresenter; it adds no state or behaviour.
 */
package com.alrevel.client.presenter;

public class CustomBasePresenterImpl implements CustomBasePresenter{
}
