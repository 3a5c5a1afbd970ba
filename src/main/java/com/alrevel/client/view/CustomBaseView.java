/*
 * Contract for views that can show and hide a progress indicator.
 */
package com.alrevel.client.view;

public interface CustomBaseView {
    void showProgress();
    void hideProgress();
}
