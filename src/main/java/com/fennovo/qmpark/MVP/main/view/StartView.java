/*
 * Lets the presenter show or hide progress on the start screen through the two calls declared
 * here.
 */
package com.fennovo.qmpark.MVP.main.view;

import com.alrevel.client.view.CustomBaseView;

public interface StartView extends  CustomBaseView
{
	 void  showProgress();
	 void  hideProgress();
}
